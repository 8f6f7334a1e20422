/*
 * Collects the delivery address and the delivery type for checkout. onCreate starts an async
 * download of the delivery types, reads the orders to print a totals line and wires the button
 * area. A tap on it checks that all five address fields are filled, packs them as POST pairs (plus
 * the selected delivery type when one is known), hands them to CartUserDataActivity through a
 * static setter and starts that screen. populateDeliveryTypes takes the parsed delivery-type JSON,
 * builds the spinner and registers this class for selections, which show the chosen type's
 * description. deliverySpinner and deliveryTypes stay null until populateDeliveryTypes runs.
 */
package com.beldario.appid1400.cart_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.Orders;
import com.beldario.appid1400.helper.ActivityInterface;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.menu.EasyLabel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class CartDeliveryTypeActivity extends SubActivity implements AdapterView.OnItemSelectedListener, ActivityInterface {

    EditText indexInput, cityInput, streetInput, houseInput, flatInput;
    Spinner deliverySpinner;

    /**
     * Spinner positions index into this array directly, which the click handler and onItemSelected
     * both rely on.
     */
    JSONArray deliveryTypes ;

    final String tag = "CartDeliveryActivity";

    private SparseArray<HashMap<String, String>> orders;
    private TextView deliveryInfo;

    @Override
    public void downloadJSON() {
        Settings settings = new Settings();
        String url = settings.getDeliveryTypeUrl(this);
        MyTaskGet task = new MyTaskGet(this, "CartDeliveryTypeActivity");
        // No request starts when the settings return no URL.
        if (url != null) {
            task.execute(url);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.cart_delivery_type, null, false);
        mDrawer.addView(layout, 0);

        downloadJSON();

        orders = loadOrders();
        updateTotals(orders);


        indexInput = (EditText) findViewById(R.id.cart_delivery_type_index);
        cityInput = (EditText) findViewById(R.id.cart_delivery_type_city);
        streetInput = (EditText) findViewById(R.id.cart_delivery_type_street);
        houseInput = (EditText) findViewById(R.id.cart_delivery_type_house);
        flatInput = (EditText) findViewById(R.id.cart_delivery_type_flat);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.cart_delivery_type_button);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        ColorsManager colorsManager = new ColorsManager(this);
        EasyLabel label = new EasyLabel(this, "Далее", colorsManager.getTitleColor(), 16);
        linearLayout.addView(label, layoutParams);
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String index = indexInput.getText().toString();
                String city = cityInput.getText().toString();
                String street = streetInput.getText().toString();
                String house = houseInput.getText().toString();
                String flat = flatInput.getText().toString();

                // Each of the five fields must be non-empty; text made only of spaces still
                // passes.
                if (index.equals("") || city.equals("") || street.equals("") || house.equals("") || flat.equals("")) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(CartDeliveryTypeActivity.this);
                    alertDialog.setMessage(getResources().getString(R.string.cart_delivery_type_note));
                    alertDialog.setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                        }
                    });
                    alertDialog.show();
                } else {
                    List<NameValuePair> postParams = new ArrayList<NameValuePair>();

                    //___________choose delivery type____________

                    if (deliveryTypes != null && deliverySpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION) {
                        // deliveryTypes is checked before the spinner is touched. It is only set
                        // inside populateDeliveryTypes, after deliverySpinner, so a non-null array
                        // means the spinner exists.
                        JSONObject jo = (JSONObject) deliveryTypes.get(deliverySpinner.getSelectedItemPosition());
                        Object temp = jo.get("type");
                        // A type without a "type" field is left out of the POST pairs rather than
                        // stopping submission.
                        if (temp != null) {
                            postParams.add(new BasicNameValuePair("delivery_type", temp.toString()));
                            Log.d(tag, "spinner= " + temp.toString());
                        }
                    }

                    // The pairs go in a fixed order: delivery_type when present, then index, city,
                    // street, house and flat.
                    postParams.add(new BasicNameValuePair("index", index));
                    postParams.add(new BasicNameValuePair("city", city));
                    postParams.add(new BasicNameValuePair("street", street));
                    postParams.add(new BasicNameValuePair("house", house));
                    postParams.add(new BasicNameValuePair("flat", flat));

                    // The parameters travel through a static setter called before the intent
                    // starts, not as intent extras.
                    CartUserDataActivity.setPostParams(postParams);
                    Intent intent = new Intent(CartDeliveryTypeActivity.this, CartUserDataActivity.class);
                    CartDeliveryTypeActivity.this.startActivity(intent);
                }
            }
        });

        deliveryInfo = (TextView) findViewById(R.id.cart_delivery_type_delivery_info);

    }

    private HashMap<String, Integer> computeTotals(SparseArray<HashMap<String, String>> orders) {
        HashMap<String, Integer> totals = new HashMap<String, Integer>();
        int totalPrice = 0;
        int totalAmount = 0;
        for (int i = 0; i < orders.size(); i++) {
            HashMap<String, String> order = orders.get(i);
            String priceText = order.get("price");
            // Unlike the cart screen, a row with a null or empty price is skipped whole, so its
            // amount is not counted either. Example: (price "500", amount 2) and (price "", amount
            // 3) give total 1000 and count 2.
            if (priceText != null && !priceText.equals("")) {
                // A price with text but no digits is stripped to "", and Integer.valueOf then
                // throws NumberFormatException.
                int price = Integer.valueOf(priceText.replaceAll("\\D+", ""));

                int amount = Integer.valueOf(order.get("amount"));
                totalAmount += amount;
                totalPrice += price * amount;
            }
        }
        totals.put("total_price", totalPrice);
        totals.put("total_amount", totalAmount);
        return totals;
    }

    public SparseArray<HashMap<String, String>> loadOrders() {
        Orders dao = new Orders(this, mainDbFileName);
        return dao.select(new String[]{"product_name", "icon_url", "amount", "product_id", "price"});
    }

    public void updateTotals(SparseArray<HashMap<String, String>> orders) {
        TextView textView = (TextView) findViewById(R.id.cart_delivery_type_total);
        ColorsManager colPrefs = new ColorsManager(this);
        textView.setTextColor(colPrefs.getTitleColor());
        // computeTotals runs twice here, once for the count and once for the sum.
        String text = "Всего заказов - " + computeTotals(orders).get("total_amount") + " , на сумму - " + computeTotals(orders).get("total_price") + " руб., без учета стоимости доставки";
        textView.setText(text);
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(tag, "onResume");
    }

    public void populateDeliveryTypes(Object data) {
        // Casting null yields null, so a null argument still produces a spinner, only an empty
        // one.
        JSONObject jobj = (JSONObject) data;

        // The spinner is looked up here rather than in onCreate, so it stays null until this
        // method runs.
        deliverySpinner = (Spinner) findViewById(R.id.cart_delivery_type_spinner);
        ArrayList<String> spinnerArray = new ArrayList<String>();

        if (jobj != null){
            // If the response lacks "delivery_types", deliveryTypes becomes null and the removeAll
            // call just below throws.
            deliveryTypes = (JSONArray) jobj.get("delivery_types");
            // Null entries are dropped from the list too, so a spinner position stays its index.
            deliveryTypes.removeAll(Collections.singleton(null));

            for (JSONObject dtype : (Iterable<JSONObject>) deliveryTypes){
                if (dtype ==null) continue;
                // Names are added in array order, so spinner position i shows deliveryTypes entry
                // i. An entry without "name" throws NullPointerException.
                spinnerArray.add(dtype.get("name").toString());
            }
        }

        ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, spinnerArray);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deliverySpinner.setAdapter(spinnerArrayAdapter);
        // Spinner normally reports its initial selection once laid out, so the first type's
        // description appears without any user action.
        deliverySpinner.setOnItemSelectedListener(this);
    }

    @Override
    public void setActionBarTitle() {
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        if (deliveryTypes != null) {
            // Position i is used as the array index directly, which holds because null entries
            // were removed when the spinner was filled.
            JSONObject dtype = (JSONObject) deliveryTypes.get(i);
            Object desc = dtype.get("description");
            // A type without "description" leaves the previously shown text in place.
            if (desc != null) {
                deliveryInfo.setText(desc.toString());
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
