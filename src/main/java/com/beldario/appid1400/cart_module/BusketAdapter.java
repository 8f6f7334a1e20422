/*
 * Binds each cart row from the orders table to a busket_item view that shows the icon, name,
 * amount and price, and lets the user change the amount in a dialog or remove the row. Rows are
 * HashMaps keyed by column name, held in a SparseArray indexed from 0 by list position. After an
 * amount edit, the adapter writes to the database, then asks the hosting BusketActivity for fresh
 * rows and totals and redraws. Deletion goes through DeleteButton, which refreshes the same
 * activity.
 */
package com.beldario.appid1400.cart_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.DbManager;
import com.beldario.appid1400.database.Orders;
import com.beldario.appid1400.helper.Settings;

import java.util.HashMap;

public class BusketAdapter extends BaseAdapter {

	final String logTag = "Busketadapter";
	Context context;
	/**
	 * Rows by list position 0..size-1, each with product_name, icon_url, amount, product_id and
	 * price as strings. reloadOrders replaces the whole array.
	 */
	SparseArray<HashMap<String, String>> orders;	

	public BusketAdapter(Context context, SparseArray<HashMap<String, String>> orders) {

		this.context = context;
		this.orders = orders;
	}

	/**
	 * The context must be a BusketActivity, or the cast fails. Every row is re-read from the
	 * database instead of patching the edited one, and the activity recomputes the totals before
	 * notifyDataSetChanged redraws the list.
	 */
	public void reloadOrders(){		
		BusketActivity act = (BusketActivity) context;
		orders = act.loadOrders();

		act.updateTotals(orders);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return orders.size();

	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(logTag, "getView");
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = convertView;
		if (view == null) {
			// A reused view keeps its old listeners, but every binding below sets new ones, so a
			// recycled row acts on its current product.
			view = inflater.inflate(R.layout.busket_item, null);
		}

		final HashMap<String, String> row = orders.get(position);

		ImageLoader imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so init runs only on the first bind and later
		// binds reuse it.
		if(!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration
					.createDefault(context));
		}

		DisplayImageOptions im = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();

		ImageView image = (ImageView) view.findViewById(R.id.busket_item_image);
		imageLoader.displayImage(row.get("icon_url"), image, im);

		TextView title = (TextView) view.findViewById(R.id.busket_item_title);
		title.setText(row.get("product_name"));

		TextView amount = (TextView) view.findViewById(R.id.busket_item_amount);
		amount.setText(row.get("amount"));

		amount.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);

				final EditText amountText = new EditText(context);
				// Only digits can be typed, as the amount is read as a whole number. The trimmed
				// text is written to the amount column as a string.
				amountText.setKeyListener(DigitsKeyListener.getInstance("0123456789"));

				builder.setView(amountText);	
				builder.setMessage("Введите количество:");						

				builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {

						final String amountS = amountText.getText().toString().trim();
						// An empty field keeps the amount as it was.
						if (amountS.equals("")) {
							return;
						}
						Settings mainSettings = new Settings();    	
						// This local orders is the database helper and shadows the adapter's list
						// of rows.
						DbManager orders = new Orders(context, mainSettings.getDbFileName(context));
						ContentValues cv = new ContentValues();
						cv.put("amount", amountS);
						// Every row with this product_id gets the new amount. reloadOrders then
						// pulls the stored values back, so the list and totals match the database.
						orders.update(cv, "product_id=?", new String[] { row.get("product_id") });
						reloadOrders();
					}
				});

				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {							
						dialog.cancel();
					}
				});

				builder.show();
			}
		});

		TextView price = (TextView) view.findViewById(R.id.busket_item_price);
		price.setText(row.get("price"));

		ImageView delete = (ImageView) view.findViewById(R.id.busket_item_remove);

		// The DeleteButton object is not kept. Its constructor only attaches a click listener that
		// captures this row's product_id.
		new DeleteButton(context, delete, row.get("product_id"));

		return view;
	}

}
