/*
 * Wires a cart row's remove image to delete every order with that product_id from the database,
 * then refreshes the basket badge and the list on the hosting BusketActivity.
 */
package com.beldario.appid1400.cart_module;

import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.beldario.appid1400.database.DbManager;
import com.beldario.appid1400.database.Orders;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.menu.BasketBadgeView;

public class DeleteButton {

	final String logTag = "DeleteButton";

	public DeleteButton(final Context context, ImageView v, final String product_id) { 

		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteItem(context, product_id);
			}
		});	
	}
	/**
	 * The context must be a BusketActivity, or the final cast fails after the row is already
	 * deleted. The badge reload is skipped below Honeycomb.
	 */
	final void deleteItem(Context context, String product_id){

		Log.d(logTag, "try to delete "+ product_id);
		Settings mainSettings = new Settings();    
		DbManager orders = new Orders(context, mainSettings.getDbFileName(context));

		orders.delete("product_id=?", new String[] { product_id });

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			BasketBadgeView.reloadCount(context);
		}

		((BusketActivity) context).refreshList();
	}

}
