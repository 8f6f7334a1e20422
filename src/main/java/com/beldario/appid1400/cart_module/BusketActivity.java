/*
 * Shows the cart screen. It inflates the cart layout into the SubActivity drawer container, loads
 * order rows from the Orders table of the main database, binds them to a BusketAdapter and writes
 * one summary line with item count and total price. A button is added under the list, given the
 * string "goToDeliveryType". checkNotEmpty reads the database again and shows a dialog when the
 * cart holds no rows.
 */
package com.beldario.appid1400.cart_module;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.Orders;
import com.beldario.appid1400.helper.ActivityInterface;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.menu.EasyButton;

import java.util.HashMap;

public class BusketActivity extends SubActivity implements ActivityInterface {

    final String tag = "BusketActivity";
    BusketAdapter adapter;
    ListView listView;

    @Override
    public void downloadJSON() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a root and inserted at index 0 of mDrawer. findViewById
        // below can only find its views after this insertion.
        View layout = inflater.inflate(R.layout.busket, null, false);
        mDrawer.addView(layout, 0);
        listView = (ListView) findViewById(R.id.busket_listview);

        SparseArray<HashMap<String, String>> orders = loadOrders();
        adapter = new BusketAdapter(this, orders);
        listView.setAdapter(adapter);
        updateTotals(orders);

        LinearLayout linearLayout = (LinearLayout) findViewById(R.id.busket_zakaz);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1);

        ColorsManager colorsManager = new ColorsManager(this);
        EasyButton button = new EasyButton(this, "Оформить", colorsManager.getTitleColor(), "goToDeliveryType", null);
        linearLayout.addView(button, layoutParams);

    }

    public SparseArray<HashMap<String, String>> loadOrders() {
        Orders dao = new Orders(this, mainDbFileName);
        // computeTotals reads the "price" and "amount" keys, so both columns must stay in this
        // selection.
        return dao.select(new String[]{"product_name", "icon_url", "amount", "product_id", "price"});
    }

    private HashMap<String, Integer> computeTotals(SparseArray<HashMap<String, String>> orders) {
        HashMap<String, Integer> totals = new HashMap<String, Integer>();
        int totalPrice = 0;
        int totalAmount = 0;
        // The loop reads keys 0..size-1 with get(i), which matches the rows only if the
        // SparseArray keys are exactly those indexes. get of an absent key returns null.
        for (int i = 0; i < orders.size(); i++) {
            HashMap<String, String> order = orders.get(i);
            String priceText = order.get("price");
            int price = 0;
            try {
                // Every run of non-digits is stripped before parsing, so "1 250 руб." becomes
                // 1250. A null price, or one with no digits, is caught and counts as 0, while its
                // amount still adds to the count.
                price = Integer.valueOf(priceText.replaceAll("\\D+", ""));
            } catch (Exception e) {
            }
            // amount is parsed without a guard, so a non-numeric amount throws out of
            // computeTotals.
            int amount = Integer.valueOf(order.get("amount"));
            // Example: price 1250 with amount 2 adds 2500 to the total and 2 to the count.
            totalPrice += price * amount;
            totalAmount += amount;
        }
        totals.put("total_price", totalPrice);
        totals.put("total_amount", totalAmount);
        return totals;
    }

    public void updateTotals(SparseArray<HashMap<String, String>> orders) {
        TextView textView = (TextView) findViewById(R.id.busket_total);
        ColorsManager colPrefs = new ColorsManager(this);
        textView.setTextColor(colPrefs.getTitleColor());
        // computeTotals runs twice here, once per value, scanning the orders each time with the
        // same result.
        String text = "Всего заказов - " + computeTotals(orders).get("total_amount") + " , на сумму - " + computeTotals(orders).get("total_price") + " руб.";
        textView.setText(text);
    }

    public boolean checkNotEmpty(){
        boolean answer = true;
        // This reads the database again instead of using the adapter's rows, so it reflects
        // changes made since onCreate.
        SparseArray<HashMap<String, String>> orders = loadOrders();
        if (orders.size()==0){
            answer = false;
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("Добавьте хотя бы один товар в Корзину!");
            alertDialog.setPositiveButton("\u041e\u041a", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                }
            });
            alertDialog.show();
        }
        return answer;
    }

    public void refreshList(){
        // Only the adapter reloads; the totals line keeps the text it had.
        adapter.reloadOrders();
    }

    @Override
    public void setActionBarTitle() {
    }

    @Override
    public void onResume(){
        super.onResume();
        Log.d(tag, "onResume");
    }
}
