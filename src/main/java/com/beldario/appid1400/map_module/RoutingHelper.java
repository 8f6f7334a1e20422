/*
 * Lets the user choose a route's start and end points and then hands them to routing. The
 * constructor wires three buttons. Start and end each open a three-choice dialog (my location,
 * search, favorite), and the route button runs startRouting. My location fills the coordinates at
 * once, or uses the stored map centre when the fix lies outside the stored map borders. Search and
 * favorite open another activity for result, with request code 464 for the start and 741 for the
 * end, and the public setters fill a point and its label afterwards. startRouting checks both
 * points, then returns them or draws the route.
 */
package com.beldario.appid1400.map_module;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyPreferencesManager;
import com.beldario.appid1400.map_module.easymap.EasyMapActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import java.math.BigDecimal;

public class RoutingHelper {
    Context context;
    Button startButton;
    Button endButton;
    MyPreferencesManager prefs;
    /**
     * The fix passed at construction. Nothing in this class refreshes it, so the my-location
     * choice always uses this value.
     */
    Location location;
    Button routeButton;
    /**
     * Zero marks a point as unset. startRouting refuses to route while any of these four is
     * exactly 0, so a real coordinate of 0 also counts as missing.
     */
    double startLat = 0;
    double startLng = 0;
    double endLat = 0;
    double endLng = 0;
    /**
     * Initial travel mode from the constructor. startRouting replaces it with the car radio
     * button's state when the screen has one.
     */
    boolean useCar;
    /**
     * The most recently shown point dialog, start or end. Both dialogs share this field so the
     * item listener can dismiss whichever one is open.
     */
    AlertDialog dialog;
    EasyTracker tracker;
    final String logTag = "RoutingHelper";


    /**
     * The three buttons must be non-null, since their listeners are set here at once. The context
     * must be an Activity, because the dialogs start activities for result and startRouting finds
     * views through a cast.
     */
    public RoutingHelper(Context context, EasyTracker tracker, MyPreferencesManager prefs, Location location, boolean useCar, Button startButton, Button endButton,
                         Button routeButton) {
        this.context = context;
        this.tracker = tracker;
        this.startButton = startButton;
        this.endButton = endButton;
        this.prefs = prefs;
        this.location = location;
        this.useCar = useCar;
        this.routeButton = routeButton;

        bindStartButton();
        bindEndButton();
        bindRouteButton();
    }


    /**
     * Rounds to scale decimal places, half up, for button labels only; the stored coordinates keep
     * full precision. Example: 52.123456 with scale 4 gives 52.1235, and -0.00005 gives -0.0001.
     */
    private float formatCoordinate(double coordinate, int scale) {
        BigDecimal bd;
        bd = new BigDecimal(Double.toString(coordinate));
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    private void bindEndButton() {
        endButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showEndPointDialog();
            }
        });
    }

    /**
     * Reads the four borders from preferences as strings, and a missing, empty or unparsable
     * border stays 0.0. The test is strict on every side, so a point exactly on a border is
     * outside. Example: left 10, right 20, bottom 40, top 50 accepts longitude 15, latitude 45 but
     * rejects longitude 20. With no borders stored every border is 0, 0 < longitude < 0 cannot
     * hold, and every location counts as outside.
     */
    private boolean isWithinMap(Location location) {
        if (location == null) {
            return false;
        }
        String left = prefs.loadStringPreferences("map_border_left");
        String bottom = prefs.loadStringPreferences("map_border_bottom");
        String right = prefs.loadStringPreferences("map_border_right");
        String top = prefs.loadStringPreferences("map_border_top");
        double borderLeft = 0.0;
        double borderBottom = 0.0;
        double borderRight = 0.0;
        double borderTop = 0.0;

        if (left != null && !left.equals("")) {
            try {
                borderLeft = Double.parseDouble(left);
            } catch (NumberFormatException e) {
            }
        }

        if (bottom != null && !bottom.equals("")) {
            try {
                borderBottom = Double.parseDouble(bottom);
            } catch (NumberFormatException e) {
            }
        }

        if (right != null && !right.equals("")) {
            try {
                borderRight = Double.parseDouble(right);
            } catch (NumberFormatException e) {
            }
        }

        if (top != null && !top.equals("")) {
            try {
                borderTop = Double.parseDouble(top);
            } catch (NumberFormatException e) {
            }
        }

        return (borderLeft < location.getLongitude() && location.getLongitude() < borderRight && location.getLatitude() > borderBottom && location.getLatitude() < borderTop);
    }


    private void bindStartButton() {
        startButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                showStartPointDialog();
            }
        });
    }

    private void bindRouteButton() {
        routeButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                startRouting();
            }
        });
    }

    /**
     * Each missing point gets its own OK-only alert naming the field, and nothing else happens.
     * The start is checked first, so with both missing only the start alert shows.
     */
    final void startRouting() {
        if (startLat == 0 || startLng == 0) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
            dlgAlert.setMessage("\"" + context.getString(R.string.routing_from) + "\" - " + context.getString(R.string
                    .field_is_required));
            dlgAlert.setPositiveButton(context.getString(R.string.default_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dlgAlert.show();
            return;
        } else if (endLat == 0 || endLng == 0) {
            AlertDialog.Builder dlgAlert = new AlertDialog.Builder(context);
            dlgAlert.setMessage("\"" + context.getString(R.string.routing_to) + "\" - " + context.getString(R.string
                    .field_is_required));
            dlgAlert.setPositiveButton(context.getString(R.string.default_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            dlgAlert.show();
            return;
        }


        // The four coordinates and the mode travel as extras. This intent is only used when the
        // context is a RoutingActivity.
        Intent goURL = new Intent();
        goURL.putExtra("startLat", startLat);
        goURL.putExtra("startLng", startLng);
        goURL.putExtra("endLat", endLat);
        goURL.putExtra("endLng", endLng);
        // The travel mode is the one checked now on the screen's radio buttons, if it has them.
        RadioButton carRadio = (RadioButton) ((Activity) context).findViewById(R.id.routing_car_radio);
        if (carRadio != null) {
            useCar = carRadio.isChecked();
        }
        // The same mode string goes into the analytics event and the extra, so the receiver sees
        // exactly "car" or "foot".
        String routingType;
        if (useCar) {
            routingType = "car";
            tracker.send(MapBuilder.createEvent("routing", "generate", "car", null).build());
        } else {
            routingType = "foot";
            tracker.send(MapBuilder.createEvent("routing", "generate", "foot", null).build());
        }
        goURL.putExtra("routingType", routingType);
        // A RoutingActivity passes the points back as its activity result and closes. An
        // EasyMapActivity draws the route itself and closes its right-hand drawer. Any other
        // context gets only the analytics event.
        if (context instanceof RoutingActivity) {
            RoutingActivity activity = (RoutingActivity) context;
            activity.setResult(Activity.RESULT_OK, goURL);
            activity.finish();
        } else if (context instanceof EasyMapActivity) {
            EasyMapActivity activity = (EasyMapActivity) context;
            activity.showRoute(routingType, startLat, startLng, endLat, endLng);
            activity.mDrawer.closeDrawer(Gravity.RIGHT);

        }
    }

    /**
     * Item indices follow the options array: 0 is my location, 1 is search, and anything else is
     * favorite, while -1 preselects nothing. Picking an item in a single-choice list does not
     * close the dialog on its own, so the listener dismisses the dialog stored in the field. Its
     * own dialog parameter shadows that field, hence RoutingHelper.this.
     */
    final void showStartPointDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String options[] = {context.getString(R.string.routing_my_location), context.getString(R.string
                .default_search), context.getString(R.string.default_favorite)};
        builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Sent for every choice, ahead of the event for the particular choice.
                tracker.send(MapBuilder.createEvent("routing", "start point", "loads", null).build());
                if (item == 1) {
                    tracker.send(MapBuilder.createEvent("routing", "start point", "by search", null).build());
                    // The search screen is told it serves routing. Request code 464 lets its
                    // result be told apart from the end point's 741.
                    Intent intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("master_type", "routing");
                    ((Activity) context).startActivityForResult(intent, 464);
                } else if (item == 0) {
                    tracker.send(MapBuilder.createEvent("routing", "start point", "my location", null).build());
                    if (location != null) {
                        // Outside the map, the start falls back to the stored centre. With no
                        // centre stored that gives 0, 0, which startRouting then reports as a
                        // missing start.
                        if (!isWithinMap(location)) {
                            startLat = getCenterLatitude();
                            startLng = getCenterLongitude();
                            Toast.makeText(context, context.getString(R.string.location_outside_the_map), Toast
                                    .LENGTH_LONG).show();
                        } else {

                            startLat = location.getLatitude();
                            startLng = location.getLongitude();
                        }

                        startButton.setText(formatCoordinate(startLat, 4) + ", " + formatCoordinate(startLng, 4));

                    } else {
                        // Without a fix, the previous start point and its label stay as they were.
                        tracker.send(MapBuilder.createEvent("routing", "start point", "my location not found", null).build());
                        Toast.makeText(context, context.getString(R.string.map_my_position_not_found), Toast
                                .LENGTH_SHORT).show();
                    }
                } else {
                    tracker.send(MapBuilder.createEvent("routing", "start point", "favorite", null).build());
                    // Favorites reuse request code 464, so a start-point result carries the same
                    // code whether it came from search or favorites.
                    Intent intent = new Intent(context, FavoriteListActivity.class);
                    ((Activity) context).startActivityForResult(intent, 464);
                }
                if (RoutingHelper.this.dialog != null) {
                    RoutingHelper.this.dialog.dismiss();
                }
            }
        });
        dialog = builder.show();
    }

    /**
     * Mirror of showStartPointDialog for the end point. It writes endLat, endLng and endButton and
     * uses request code 741 for search and favorites.
     */
    final void showEndPointDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final String options[] = {context.getString(R.string.routing_my_location), context.getString(R.string
                .default_search), context.getString(R.string.default_favorite)};
        builder.setSingleChoiceItems(options, -1, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                tracker.send(MapBuilder.createEvent("routing", "end point", "loads", null).build());
                if (item == 1) {
                    tracker.send(MapBuilder.createEvent("routing", "end point", "by search", null).build());
                    Intent intent = new Intent(context, SearchActivity.class);
                    intent.putExtra("master_type", "routing");
                    ((Activity) context).startActivityForResult(intent, 741);
                } else if (item == 0) {
                    tracker.send(MapBuilder.createEvent("routing", "end point", "my location", null).build());
                    if (location != null) {
                        // Same fallback as for the start: the centre from preferences, or 0, 0 if
                        // none is stored.
                        if (!isWithinMap(location)) {
                            endLat = getCenterLatitude();
                            endLng = getCenterLongitude();
                            Toast.makeText(context, context.getString(R.string.location_outside_the_map), Toast
                                    .LENGTH_LONG).show();
                        } else {

                            endLat = location.getLatitude();
                            endLng = location.getLongitude();
                        }
                        endButton.setText(formatCoordinate(endLat, 4) + ", " + formatCoordinate(endLng, 4));
                    } else {
                        tracker.send(MapBuilder.createEvent("routing", "end point", "my location not found", null).build());
                        Toast.makeText(context, context.getString(R.string.map_my_position_not_found), Toast
                                .LENGTH_SHORT).show();
                    }
                } else {
                    tracker.send(MapBuilder.createEvent("routing", "end point", "favorite", null).build());
                    Intent intent = new Intent(context, FavoriteListActivity.class);
                    ((Activity) context).startActivityForResult(intent, 741);
                }
                if (RoutingHelper.this.dialog != null) {
                    RoutingHelper.this.dialog.dismiss();
                }
            }
        });
        dialog = builder.show();
    }

    /**
     * An empty preference yields 0, the unset marker for startRouting. Any other text must parse
     * as a double, or Double.valueOf throws.
     */
    final double getCenterLatitude() {
        String centerLatitudeString = prefs.loadStringPreferences("latitude_center");
        Log.d(logTag, "centerLatitudeString= " + centerLatitudeString);
        if (!centerLatitudeString.equals(""))
            return Double.valueOf(centerLatitudeString).doubleValue();
        else
            return 0;
    }

    /**
     * Same as getCenterLatitude, for the longitude_center preference.
     */
    final double getCenterLongitude() {
        String centerLongitudeString = prefs.loadStringPreferences("longitude_center");
        Log.d(logTag, "centerLongitudeString= " + centerLongitudeString);
        if (!centerLongitudeString.equals(""))
            return Double.valueOf(centerLongitudeString).doubleValue();
        else
            return 0;
    }

    /**
     * Stores the point and leaves the label alone. setStartText with empty text formats whatever
     * is stored, so call this first.
     */
    public void setStartCoordinates(double lat, double lng) {
        startLat = lat;
        startLng = lng;
    }

    /**
     * Non-empty text, such as a place name, is shown as given. Null or empty text falls back to
     * the rounded coordinates.
     */
    public void setStartText(String text) {
        if (text != null && !text.equals("")) {
            startButton.setText(text);
        } else {
            startButton.setText(formatCoordinate(startLat, 4) + ", " + formatCoordinate(startLng, 4));
        }
    }

    /**
     * End-point counterpart of setStartCoordinates, with the same ordering relative to setEndText.
     */
    public void setEndCoordinates(double lat, double lng) {
        endLat = lat;
        endLng = lng;
    }

    /**
     * Non-empty text is shown as given. Otherwise the stored end coordinates are shown at four
     * decimals.
     */
    public void setEndText(String text) {
        if (text != null && !text.equals("")) {
            endButton.setText(text);
        } else {
            endButton.setText(formatCoordinate(endLat, 4) + ", " + formatCoordinate(endLng, 4));
        }
    }

}
