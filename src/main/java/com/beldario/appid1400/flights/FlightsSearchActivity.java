/*
 * Collects a flight search (origin and destination airports, departure and optional return date,
 * passenger counts and cabin class), checks it, and passes it to FlightsRequestHelper. When a
 * reply carrying a search id arrives, it opens FlightsResultActivity. Airports come back from
 * FlightsCityChooserActivity through onActivityResult. Dates come from a CalendarView dialog or a
 * DatePickerDialog, and both are saved to preferences and reloaded in onCreate. The client's
 * public IP address is fetched through the SpiceManager before any search; if it is still missing,
 * startSearch goes through requestIpThenSearch, and onIpSearchResponse later calls startSearch
 * again. Every date dialog, label update and date check reuses the shared calendar field, so each
 * path resets or reloads it before reading it.
 */
package com.beldario.appid1400.flights;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.network.JsonSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.simple.SimpleTextRequest;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import org.json.simple.JSONObject;

public class FlightsSearchActivity extends SubActivity {

    /**
     * Created in the constructor, started in onStart and told to stop in onStop, so IP requests
     * are tied to the activity's visible lifetime.
     */
    protected SpiceManager spiceManager;
    /**
     * One request object serves both IP paths. Both execute it under the cache key "ipRequest"
     * with a 60000 ms cache expiry, so a second lookup within a minute can be answered from cache.
     */
    private SimpleTextRequest ipRequest;
    /**
     * Both callbacks are given this activity. ipSearchCallback is the one used when a search is
     * waiting for the address, and ipCallback is used for the prefetch in onCreate.
     */
    final FlightsIpCallback ipCallback = new FlightsIpCallback(this);
    final FlightsIpSearchCallback ipSearchCallback = new FlightsIpSearchCallback(this);
    /**
     * Shared scratch calendar that the date dialogs, both label updaters and startSearch all
     * overwrite. Its value only means something right after the step that set it.
     */
    Calendar calendar;
    /**
     * Filled in onCreate in the same order as typeSpinner's adapter, so the spinner position
     * indexes it directly. The label text itself is what goes into the search request.
     */
    String[] cabinTypes;
    final String tag = "FlightsSearchActivity";
    /**
     * Date buttons and selected dates
     */
    TextView departureDateButton;
    /**
     * Holds "yyyy-MM-dd" or the empty string, which every check in this class treats as "not
     * chosen yet".
     */
    String departureDate = "";
    TextView returnDateButton;
    /**
     * Same format and empty-string rule as departureDate. It is only required and sent when
     * oneWayTrip is false.
     */
    String returnDate = "";
    /**
     * Buttons
     */
    TextView startPointButton;
    /**
     * Each airport is kept as a name/code pair. Only the code is validated and sent to the search,
     * while the name appears only in the button label as "name (code)".
     */
    String startCityName = "";
    String startCityCode = "";
    TextView endPointButton;
    String endCityName = "";
    String endCityCode = "";
    TextView generateRouteButton;
    /**
     * Spinners
     */
    Spinner adultSpinner;
    Spinner childrenSpinner;
    Spinner infantsSpinner;
    Spinner typeSpinner;
    /**
     * CheckBox - one way trip
     */
    CheckBox oneWayCheckBox;
    /**
     * ProgressBar
     */
    ProgressBar progressBar;
    /**
     * True while the form should be shown. startSearch clears it once a request is sent, so
     * onResume does not re-show the form mid-search. handleError and a successful search response
     * set it back to true.
     */
    boolean controlsVisible;
    /**
     * Title view
     */
    TextView titleView;
    /**
     * Layouts
     */
    LinearLayout controlLayout;
    LinearLayout controlLayout2;
    MyPreferencesManager preferences;
    /**
     * Empty until an IP reply is stored. startSearch checks for emptiness to decide whether it
     * must fetch the address before validating anything.
     */
    String ipAddress = "";
    EasyTracker tracker;

    /**
     * The SpiceManager and the request are built here rather than in onCreate so that onStart,
     * which runs after onCreate, always finds a manager to start.
     */
    public FlightsSearchActivity() {
        this.controlsVisible = true;
        spiceManager = new SpiceManager(JsonSpiceService.class);
        ipRequest = new SimpleTextRequest("http://api.ipify.org/?format=json");
    }

    /**
     * Spinner position n maps to the text "n", so a position is both an index into this array and
     * the passenger count itself. The adult spinner is set to position 1, so one adult is the
     * default.
     */
    final String[] passengerCounts = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Mirrors the check box. It decides whether the return button is visible, whether a return
     * date is required, and whether returnDate or null is sent.
     */
    boolean oneWayTrip = false;

    /**
     * Loads returnDate into calendar and shows it as day, long month name in the default locale,
     * and year; for example a date ending "-09-07" shows as "7 September" plus the year in an
     * English locale. If returnDate is empty, calendar is left as it was and the label shows
     * whatever it already held.
     */
    final void updateReturnDateLabel() {

        setCalendarFromDate(returnDate);
        String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        returnDateButton.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + monthName + " " + calendar.get(Calendar.YEAR));
    }

    /**
     * The month arrives 0-based, as Calendar and DatePicker use it, so 1 is added. Month and day
     * are then zero-padded to two digits so the string matches the yyyy-MM-dd pattern that
     * setCalendarFromDate and startSearch parse. For example, month 8 and day 7 give a string
     * ending in "-09-07".
     */
    final void setDepartureDate(int year, int month, int date) {

        String monthText = String.valueOf(month + 1);
        if (monthText.length() == 1) {
            monthText = "0" + monthText;
        }
        String dayText = String.valueOf(date);
        if (dayText.length() == 1) {
            // A char followed by a String concatenates as text, so a day of 7 becomes "07".
            dayText = '0' + dayText;
        }

        this.departureDate = year + "-" + monthText + "-" + dayText;
    }

    /**
     * An empty string leaves calendar unchanged. A string that fails to parse also leaves calendar
     * unchanged, but calls handleError, which shows the form again.
     */
    private void setCalendarFromDate(String dateString) {

        if (!dateString.equals("")) {

            DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date;
            try {
                date = formatter.parse(dateString);
                calendar.setTime(date);
            } catch (ParseException e) {
                handleError();
            }
        }
    }

    /**
     * Mirrors updateReturnDateLabel for the departure button, with the same empty-date behaviour.
     */
    final void updateDepartureDateLabel() {

        setCalendarFromDate(departureDate);
        String monthName = calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault());
        departureDateButton.setText(calendar.get(Calendar.DAY_OF_MONTH) + " " + monthName + " " + calendar.get(Calendar.YEAR));
    }

    /**
     * Same 0-based month conversion and two-digit padding as setDepartureDate, written to
     * returnDate instead.
     */
    final void setReturnDate(int year, int month, int date) {

        String monthText = String.valueOf(month + 1);
        if (monthText.length() == 1) {
            monthText = "0" + monthText;
        }
        String dayText = String.valueOf(date);
        if (dayText.length() == 1) {
            dayText = '0' + dayText;
        }

        this.returnDate = year + "-" + monthText + "-" + dayText;
    }

    /**
     * Prefetch started from onCreate. It stores the address without starting a search and does
     * nothing if spiceManager is null.
     */
    final void requestIpAddress() {

        if (spiceManager != null) {
            spiceManager.execute(ipRequest, "ipRequest", 60000L, ipCallback);
        }
    }

    /**
     * Hides the form first so a second search cannot be started while the address is pending. The
     * form comes back through onIpSearchResponse's showControls or through handleError.
     */
    final void requestIpThenSearch() {

        hideControls();
        if (spiceManager != null) {
            spiceManager.execute(ipRequest, "ipRequest", 60000L, ipSearchCallback);
        }
    }

    /**
     * The checks run in a fixed order: address, origin, destination, departure date, return date
     * (round trip only), departure not before today, and return not before departure. Each failure
     * shows one alert and returns before anything is sent or tracked.
     */
    final void startSearch() {

        // With no address yet, validation is deferred. requestIpThenSearch fetches the address,
        // and onIpSearchResponse re-enters this method with ipAddress set, so all the checks below
        // still run.
        if (ipAddress == null || ipAddress.equals("")) {
            requestIpThenSearch();
            return;
        }

        if (startCityCode == null || startCityCode.equals("")) {
            // The alert's OK listener is empty, so pressing it only dismisses the dialog, and the
            // form stays as the user left it.
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("\"" + getString(R.string.routing_from) + "\" - " + getString(R.string.field_is_required));
            alert.setPositiveButton(getString(R.string.default_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alert.show();
            return;
        }

        if (endCityCode == null || endCityCode.equals("")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("\"" + getString(R.string.routing_to) + "\" - " + getString(R.string.field_is_required));
            alert.setPositiveButton(getString(R.string.default_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alert.show();
            return;
        }

        if (departureDate == null || departureDate.equals("")) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("\"" + getString(R.string.departure_date) + "\" - " + getString(R.string.field_is_required));
            alert.setPositiveButton(getString(R.string.default_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alert.show();
            return;
        }

        // Return date
        if (!oneWayTrip && (returnDate == null || returnDate.equals(""))) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("\"" + getString(R.string.return_date) + "\" - " + getString(R.string.field_is_required));
            alert.setPositiveButton(getString(R.string.default_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alert.show();
            return;
        }

        calendar = Calendar.getInstance();

        Calendar depCalendar = Calendar.getInstance();
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Date date;
        try {
            date = formatter.parse(departureDate);
            depCalendar.setTime(date);
            calendar.setTime(formatter.parse(formatter.format(calendar.getTime())));
        } catch (ParseException e) {
            handleError();
            return;
        }

        // Both values are midnight-based milliseconds, so comparing them compares whole days.
        long nowInMillis = calendar.getTimeInMillis();
        long depInMillis = depCalendar.getTimeInMillis();

        // Departure date must not be in the past
        if (nowInMillis > depInMillis) {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setMessage("Invalid date!");
            alert.setPositiveButton(getString(R.string.default_ok),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            alert.show();
            return;
        }

        // The return date is parsed only for round trips, because returnDate may be empty or stale
        // when oneWayTrip is true.
        if (!oneWayTrip) {
            Calendar retCalendar = Calendar.getInstance();
            DateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            Date date1;
            try {
                date1 = formatter1.parse(returnDate);
                retCalendar.setTime(date1);
            } catch (ParseException e) {
                handleError();
                return;
            }

            long retInMillis = retCalendar.getTimeInMillis();

            // Return date must not be before the departure date
            if (depInMillis > retInMillis) {
                AlertDialog.Builder alert = new AlertDialog.Builder(this);
                alert.setMessage("Invalid date!");
                alert.setPositiveButton(getString(R.string.default_ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                alert.show();
                return;
            }
        }

        // The helper receives this activity and the fetched address along with the search fields
        // below.
        FlightsRequestHelper helper = new FlightsRequestHelper(this, ipAddress);


        // The form is hidden and flagged hidden before the request is sent, so onResume will not
        // bring it back while results are pending. The progress bar is handed to the helper.
        hideControls();
        controlsVisible = false;
        // The two branches differ only in the return date. A round trip tracks and sends
        // returnDate, while a one-way trip leaves it out of the event and passes null. Spinner
        // positions index straight into passengerCounts and cabinTypes.
        if (!oneWayTrip) {
            tracker.send(MapBuilder.createEvent("flights", "start search", "From " +
                    startCityCode + " to " + endCityCode +
                    ", at " + departureDate + " and " + returnDate + ". Adults = "
                    + passengerCounts[adultSpinner.getSelectedItemPosition()], null).build()
            );
            helper.sendSearchRequest(startCityCode, endCityCode, departureDate, returnDate,
                    cabinTypes[typeSpinner.getSelectedItemPosition()],
                    passengerCounts[adultSpinner.getSelectedItemPosition()],
                    passengerCounts[childrenSpinner.getSelectedItemPosition()],
                    passengerCounts[infantsSpinner.getSelectedItemPosition()],
                    progressBar);
        } else {
            tracker.send(MapBuilder.createEvent("flights", "start search", "From " +
                    startCityCode + " to " + endCityCode +
                    ", at " + departureDate + ". Adults = "
                    + passengerCounts[adultSpinner.getSelectedItemPosition()], null).build()
            );
            helper.sendSearchRequest(startCityCode, endCityCode, departureDate, null,
                    cabinTypes[typeSpinner.getSelectedItemPosition()],
                    passengerCounts[adultSpinner.getSelectedItemPosition()],
                    passengerCounts[childrenSpinner.getSelectedItemPosition()],
                    passengerCounts[infantsSpinner.getSelectedItemPosition()],
                    progressBar);
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the button's space in the layout, so the other controls do
     * not move when the check box is toggled.
     */
    final void updateReturnDateVisibility() {

        if (oneWayTrip) {
            returnDateButton.setVisibility(View.INVISIBLE);
        } else {
            returnDateButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Common recovery for IP, parse and search failures. It re-shows the form and marks it visible
     * so onResume keeps it.
     */
    private void handleError() {
        showControls();
        controlsVisible = true;
    }

    /**
     * Hides every input, the title and both control layouts while a request is outstanding.
     * INVISIBLE keeps the layout from reflowing when they come back.
     */
    private void hideControls() {

        startPointButton.setVisibility(View.INVISIBLE);
        endPointButton.setVisibility(View.INVISIBLE);
        departureDateButton.setVisibility(View.INVISIBLE);
        returnDateButton.setVisibility(View.INVISIBLE);
        generateRouteButton.setVisibility(View.INVISIBLE);
        oneWayCheckBox.setVisibility(View.INVISIBLE);
        titleView.setVisibility(View.INVISIBLE);
        controlLayout.setVisibility(View.INVISIBLE);
        controlLayout2.setVisibility(View.INVISIBLE);
    }

    /**
     * The return button is handled through oneWayTrip, both in updateReturnDateVisibility and in
     * the check below, so on a one-way trip it stays hidden while everything else reappears.
     */
    private void showControls() {

        updateReturnDateVisibility();
        startPointButton.setVisibility(View.VISIBLE);
        endPointButton.setVisibility(View.VISIBLE);
        departureDateButton.setVisibility(View.VISIBLE);
        if (!oneWayTrip) {
            returnDateButton.setVisibility(View.VISIBLE);
        }
        generateRouteButton.setVisibility(View.VISIBLE);
        oneWayCheckBox.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        controlLayout.setVisibility(View.VISIBLE);
        controlLayout2.setVisibility(View.VISIBLE);
    }

    /**
     * Expects the reply as a JSONObject with an "ip" entry. The address is stored for a later
     * search and no search is started. A null reply falls through to handleError.
     */
    public void onIpResponse(Object response) {

        JSONObject ip = (JSONObject) response;
        if (ip != null) {
            ipAddress = ip.get("ip").toString();
            Log.d(tag, "ipAddress= " + ipAddress);
        } else {
            handleError();
        }
    }

    /**
     * The form is shown again before startSearch runs. If validation then fails, the alert appears
     * over a usable form; if it passes, startSearch hides the form again.
     */
    public void onIpSearchResponse(Object response) {

        JSONObject ip = (JSONObject) response;
        if (ip != null) {
            ipAddress = ip.get("ip").toString();
            Log.d(tag, "ipAddressAndStart= " + ipAddress);
            showControls();
            startSearch();
        } else {
            handleError();
        }
    }

    /**
     * Only a non-null JSONObject containing "search_id" counts as success. The id and the one-way
     * flag are passed to FlightsResultActivity, which opens without a transition animation. Any
     * other reply leads to handleError.
     */
    protected void onSearchResponse(Object response) {

        if (response != null) {
            JSONObject result = (JSONObject) response;
            if (result != null) {
                Object searchId = result.get("search_id");
                if (searchId != null) {
                    Intent myIntent = new Intent(FlightsSearchActivity.this, FlightsResultActivity.class);
                    myIntent.putExtra("is_this_one_way_trip", oneWayTrip);
                    myIntent.putExtra("search_id", searchId.toString());
                    myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    // Set before leaving, so that when the user comes back, onResume re-shows the
                    // form instead of leaving it hidden.
                    controlsVisible = true;
                    FlightsSearchActivity.this.startActivity(myIntent);
                    return;
                }
            }
        }
        handleError();
    }

    /**
     * Request codes 7345 and 4156 match the origin and destination startActivityForResult calls in
     * onCreate. Any other code, or a result other than RESULT_OK, is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        Log.d(tag, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Start airport is selected
        if (requestCode == 7345 && resultCode == RESULT_OK) {
            // The chooser returns "city_name" and "city_code" extras. They update the field, the
            // label and the tracker, and are saved so onCreate can restore the choice next time.
            startCityName = data.getStringExtra("city_name");
            startCityCode = data.getStringExtra("city_code");
            startPointButton.setText(startCityName + " (" + startCityCode + ")");
            tracker.send(MapBuilder.createEvent("flights", "search activity start",
                    startCityName + " (" + startCityCode + ")", null).build());
            preferences.saveStringPreferences("flights_search_start_city_name", startCityName);
            preferences.saveStringPreferences("flights_search_start_city_code", startCityCode);
        }
        // Finish airport is selected
        if (requestCode == 4156 && resultCode == RESULT_OK) {
            // Same handling as the origin branch, using the destination fields and preference
            // keys.
            endCityName = data.getStringExtra("city_name");
            endCityCode = data.getStringExtra("city_code");
            endPointButton.setText(endCityName + " (" + endCityCode + ")");
            tracker.send(MapBuilder.createEvent("flights", "search activity end",
                    endCityName + " (" + endCityCode + ")", null).build());
            preferences.saveStringPreferences("flights_search_end_city_name", endCityName);
            preferences.saveStringPreferences("flights_search_end_city_code", endCityCode);
        }
    }

    /**
     * Views are looked up and their listeners attached before the saved values are read, because
     * the label updates at the end need the buttons and the calendar to exist already.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.flights, null, false);
        // The inflated layout is put at index 0 of mDrawer, which is inherited from SubActivity.
        mDrawer.addView(view, 0);

        tracker = EasyTracker.getInstance(this);
        tracker.send(MapBuilder.createEvent("flights", "search activity", "loads", null).build());

        preferences = new MyPreferencesManager(this);

        // Must be created before any label update or date dialog, since those read and write it.
        calendar = Calendar.getInstance();

        controlLayout = (LinearLayout) findViewById(R.id.flights_control);
        controlLayout2 = (LinearLayout) findViewById(R.id.flights_control_2);
        ColorsManager cm = new ColorsManager(this);
        int titleColor = cm.getTitleColor();

        progressBar = (ProgressBar) findViewById(R.id.flights_loader);

        // Title
        titleView = (TextView) findViewById(R.id.flights_title);

        // Start point button
        startPointButton = (Button) findViewById(R.id.flights_start_point);
        startPointButton.setBackgroundColor(titleColor);
        startPointButton.setText(getString(R.string.routing_from));
        startPointButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FlightsSearchActivity.this, FlightsCityChooserActivity.class);
                startActivityForResult(intent, 7345);
            }
        });

        // End point button
        endPointButton = (Button) findViewById(R.id.flights_end_point);
        endPointButton.setBackgroundColor(titleColor);
        endPointButton.setText(getString(R.string.routing_to));
        endPointButton.setOnClickListener(new View.OnClickListener() {

            // Not read anywhere in the code shown.
            private int index = 1;

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(FlightsSearchActivity.this, FlightsCityChooserActivity.class);
                startActivityForResult(intent, 4156);
            }
        });

        // Departure button + listener
        departureDateButton = (Button) findViewById(R.id.flights_dates_departure_button);
        departureDateButton.setBackgroundColor(titleColor);
        View.OnClickListener departureDateListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each time it opens, the dialog starts from today, or from the saved departure
                // date if there is one.
                calendar = Calendar.getInstance();

                Log.d(tag, "calendar =" + calendar.getTimeInMillis());

                // previously selected date
                if (!departureDate.equals("")) {
                    setCalendarFromDate(departureDate);
                }

                DatePickerDialog.OnDateSetListener departureDatePickerListener =
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int selectedYear,
                                                  int selectedMonth, int selectedDay) {

                                setDepartureDate(selectedYear, selectedMonth, selectedDay);
                                preferences.saveStringPreferences("flights_search_start_date", departureDate);

                                updateDepartureDateLabel();
                            }
                        };

                // On API 17 and later, the picker is a CalendarView inside an AlertDialog; older
                // versions use DatePickerDialog. Both paths go through setDepartureDate, save the
                // result and refresh the label.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    FrameLayout rowContainer = (FrameLayout) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.calendar_dialog, null, false);
                    final CalendarView cv = (CalendarView) rowContainer.findViewById(R.id.calendar);
                    cv.setDate(calendar.getTimeInMillis());

                    AlertDialog.Builder builder = new AlertDialog.Builder(FlightsSearchActivity.this);
                    builder.setView(rowContainer);
                    builder.setPositiveButton(getResources().getString(R.string.default_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // getDate returns the selected day in milliseconds. It is
                                    // turned back into year, 0-based month and day through
                                    // calendar, so setDepartureDate receives the same kind of
                                    // values the DatePickerDialog path provides.
                                    long currentDate = cv.getDate();
                                    Log.d(tag, "currentDate =" + currentDate);
                                    calendar.setTimeInMillis(currentDate);
                                    Log.d(tag, "calendar.get(Calendar.DAY_OF_MONTH) =" + calendar.get(Calendar.DAY_OF_MONTH));
                                    setDepartureDate(calendar.get(Calendar.YEAR),
                                            calendar.get(Calendar.MONTH),
                                            calendar.get(Calendar.DAY_OF_MONTH));
                                    Log.d(tag, "Start date= " + departureDate);
                                    preferences.saveStringPreferences("flights_search_start_date", departureDate);
                                    updateDepartureDateLabel();
                                }
                            });
                    builder.show();
                } else {

                    new DatePickerDialog(FlightsSearchActivity.this, departureDatePickerListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        };
        departureDateButton.setOnClickListener(departureDateListener);

        // Return button + listener
        returnDateButton = (Button) findViewById(R.id.flights_dates_return_button);
        returnDateButton.setBackgroundColor(titleColor);
        View.OnClickListener returnDateListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With no saved return date, the dialog opens one month after today.
                calendar = Calendar.getInstance();
                //next month
                calendar.add(Calendar.MONTH, 1);

                // previously selected date
                if (!returnDate.equals("")) {
                    setCalendarFromDate(returnDate);
                }

                DatePickerDialog.OnDateSetListener returnDatePickerListener =
                        new DatePickerDialog.OnDateSetListener() {

                            @Override
                            public void onDateSet(DatePicker view, int selectedYear,
                                                  int selectedMonth, int selectedDay) {

                                setReturnDate(selectedYear, selectedMonth, selectedDay);
                                preferences.saveStringPreferences("flights_search_return_date", returnDate);

                                updateReturnDateLabel();
                            }
                        };

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

                    FrameLayout rowContainer = (FrameLayout) ((LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.calendar_dialog, null, false);
                    final CalendarView cv = (CalendarView) rowContainer.findViewById(R.id.calendar);
                    cv.setDate(calendar.getTimeInMillis());

                    AlertDialog.Builder builder = new AlertDialog.Builder(FlightsSearchActivity.this);
                    builder.setView(rowContainer);
                    builder.setPositiveButton(getResources().getString(R.string.default_ok),
                            new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {

                                    // Same millisecond-to-fields conversion as the departure
                                    // dialog, written through setReturnDate.
                                    long currentDate = cv.getDate();
                                    calendar.setTimeInMillis(currentDate);
                                    setReturnDate(calendar.get(Calendar.YEAR),
                                            calendar.get(Calendar.MONTH),
                                            calendar.get(Calendar.DAY_OF_MONTH));
                                    Log.d(tag, "End date= " + returnDate);
                                    preferences.saveStringPreferences("flights_search_return_date", returnDate);
                                    updateReturnDateLabel();
                                }
                            });
                    builder.show();
                } else {

                    new DatePickerDialog(FlightsSearchActivity.this, returnDatePickerListener,
                            calendar.get(Calendar.YEAR),
                            calendar.get(Calendar.MONTH),
                            calendar.get(Calendar.DAY_OF_MONTH)).show();
                }
            }
        };
        returnDateButton.setOnClickListener(returnDateListener);
        // Applies the check box's initial state, which is unchecked because oneWayTrip starts
        // false, so the return button is visible.
        updateReturnDateVisibility();

        // Generate route button
        generateRouteButton = (Button) findViewById(R.id.flights_generate_route);
        generateRouteButton.setBackgroundColor(titleColor);
        generateRouteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                startSearch();
            }
        });

        // CheckBox
        oneWayCheckBox = (CheckBox) findViewById(R.id.flights_checkBox);
        // On API 17 and later, the check box padding is reset to zero.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {

            Helper.dipToPixels(this, 10.0F);
            oneWayCheckBox.setPadding(0, 0, 0, 0);
        }
        oneWayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Only the flag and the return button's visibility change here; a returnDate
                // chosen earlier is kept and reused if the box is unchecked again.
                oneWayTrip = isChecked;
                updateReturnDateVisibility();
            }
        });

        adultSpinner = (Spinner) findViewById(R.id.flights_spinner_adult);
        // One adapter backs all three passenger spinners. Adults default to position 1, while
        // children and infants keep the default first position, which means zero.
        ArrayAdapter<String> adapterPassengers = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, passengerCounts);
        adultSpinner.setAdapter(adapterPassengers);
        adultSpinner.setSelection(1);

        childrenSpinner = (Spinner) findViewById(R.id.flights_spinner_children);
        childrenSpinner.setAdapter(adapterPassengers);

        infantsSpinner = (Spinner) findViewById(R.id.flights_spinner_infants);
        infantsSpinner.setAdapter(adapterPassengers);

        typeSpinner = (Spinner) findViewById(R.id.flights_spinner_type);
        // This order must match the order in which the request helper expects cabin labels,
        // because typeSpinner's position picks the text that is sent.
        cabinTypes = new String[]{
                getResources().getString(R.string.economy),
                getResources().getString(R.string.business)
        };
        ArrayAdapter<String> adapterTypes = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, cabinTypes);
        typeSpinner.setAdapter(adapterTypes);

        // Fetches the address in advance so that a search started later does not have to wait for
        // it.
        requestIpAddress();

        // Read data from shared preferences
        startCityName = preferences.loadStringPreferences("flights_search_start_city_name");
        startCityCode = preferences.loadStringPreferences("flights_search_start_city_code");
        endCityName = preferences.loadStringPreferences("flights_search_end_city_name");
        endCityCode = preferences.loadStringPreferences("flights_search_end_city_code");

        departureDate = preferences.loadStringPreferences("flights_search_start_date");
        returnDate = preferences.loadStringPreferences("flights_search_return_date");

        // Update UI
        if (!departureDate.equals("")) {
            updateDepartureDateLabel();
        }
        if (!returnDate.equals("")) {
            updateReturnDateLabel();
        }
        if (!startCityName.equals("") && !startCityCode.equals("")) {
            startPointButton.setText(startCityName + " (" + startCityCode + ")");
        }
        if (!endCityName.equals("") && !endCityCode.equals("")) {
            endPointButton.setText(endCityName + " (" + endCityCode + ")");
        }
    }

    /**
     * An empty override, so this screen sets no action bar title through this hook.
     */
    @Override
    public void setActionBarTitle() {
    }

    @Override
    public void onPause() {

        super.onPause();
        Log.d(tag, "onPause");
    }

    @Override
    public void onResume() {

        super.onResume();
        // Skipped while a search is outstanding, so returning to the activity mid-search does not
        // show the form over the progress bar.
        if (controlsVisible) {
            showControls();
        }
    }

    @Override
    public void onStart() {

        // start the spice manager
        spiceManager.start(this);
        super.onStart();
    }

    @Override
    public void onStop() {

        // stop the spice manager
        spiceManager.shouldStop();
        super.onStop();
    }
}
