/*
 * Shows the number of items and the sum of the cart, collects name, telephone and email, and posts
 * the order. Orders are read from the database once in onCreate and reused for both the totals
 * line and the request. On send, the static postParams set through setPostParams are copied, and
 * the contact fields, the app id, the action name and one product_id-to-amount pair per row are
 * appended before MyTaskPost sends them. Without postParams the user is pointed to MapActivity,
 * and with any field empty a note is shown instead.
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.database.DbManager;
import com.beldario.appid1400.database.Orders;
import com.beldario.appid1400.helper.ActivityInterface;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.MyTaskPost;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.helper.SubActivity;
import com.beldario.appid1400.map_module.MapActivity;
import com.beldario.appid1400.menu.EasyLabel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class CartUserDataActivity extends SubActivity implements ActivityInterface{
	/**
	 * Static, so it has to be set through setPostParams before the send button is tapped. While it
	 * is null, the button only shows an error that leads to MapActivity. Each send posts a copy of
	 * the given list with the form's fields added.
	 */
	static List<NameValuePair> postParams;
	final String logTag = "CartUserDataActivity";
	SparseArray<HashMap<String, String>> orders; 
	
	
	
	public static void setPostParams(List<NameValuePair> array){
		postParams = array;
	}
	
	/**
	 * Sums price times amount, and amount alone, over rows 0..size-1, skipping rows with no price.
	 * Example: price "1,200" and amount "3" become 1200 and 3, adding 3600 to total_price and 3 to
	 * total_amount. An amount that is not a whole number makes Integer.valueOf throw.
	 */
	private HashMap<String, Integer> calculateTotals(SparseArray<HashMap<String, String>> orders){
		int total_price = 0;
		int total_amount = 0;
		
		HashMap<String, String> order;
		int orderPrice; 
		int orderAmount;
		
		HashMap<String, Integer> result = new HashMap<String, Integer>();
		
		for (int i = 0; i < orders.size(); i++) {
			order = orders.get(i);
			// A row with a null or empty price is left out, as on the delivery screen.
			if (order.get("price") == null || order.get("price").equals("")) {
				continue;
			}
			// keep only the digits of the price text
			orderPrice = Integer.valueOf(order.get("price").replaceAll("\\D+",""));
			orderAmount = Integer.valueOf(order.get("amount"));
			total_price = total_price + (orderPrice * orderAmount);

			total_amount = total_amount + orderAmount;
		}
		result.put("total_price", total_price);
		result.put("total_amount", total_amount);
		
		return result;
	}
	
	/**
	 * Reads the same five columns the cart list uses, from the database named by the inherited
	 * mainDbFileName.
	 */
	public SparseArray<HashMap<String, String>> loadOrders(){
		DbManager orders = new Orders(this, mainDbFileName);    
		return orders.select(new String[] { "product_name", "icon_url", "amount", "product_id", "price"});
	}
	
	/**
	 * Colours the line with the title colour and fills in the count and sum from calculateTotals.
	 * Delivery cost is not included.
	 */
	public void showTotals(SparseArray<HashMap<String, String>> orders){
	    TextView total = (TextView) findViewById(R.id.busket_userdata_total);

	    total.setTextColor((new ColorsManager(this)).getTitleColor());

	    total.setText("Всего заказов - " 
				+ calculateTotals(orders).get("total_amount") 
				+ " , на сумму - " 
				+ calculateTotals(orders).get("total_price") 
				+ " руб., без учета стоимости доставки" );	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		

	    LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflated without a parent and added as the first child of mDrawer, so the findViewById
	    // calls below find its views only after that.
	    View view = inflater.inflate(R.layout.cart_user_data, null, false);  
	          
	    mDrawer.addView(view,0); 
	    
	    // This is the only load of the orders, and the send handler uses this same snapshot.
	    orders = loadOrders();
	    showTotals(orders);
		
		
		LinearLayout button_layout = (LinearLayout) findViewById(R.id.busket_userdata_button);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		
		ColorsManager colorManager = new ColorsManager(this);
		int titleColor = colorManager.getTitleColor();
		EasyLabel send = new EasyLabel(this, "Отправить", 
				titleColor, 
				16);
		button_layout.addView(send,params);
		
		final EditText name = (EditText) findViewById(R.id.busket_userdata_name);
		final EditText telephone = (EditText) findViewById(R.id.busket_userdata_telephone);
		final EditText email = (EditText) findViewById(R.id.busket_userdata_email);
		
	    // The listener is on the whole button layout, so a tap anywhere in it sends, not only a
	    // tap on the label.
	    button_layout.setOnClickListener(new View.OnClickListener(){
	    	
	    	 @Override
	    	        public void onClick(View v) {
	    		 
	    		 if(postParams!=null){
		    		 final String nameS = name.getText().toString();
		    		 final String telephoneS = telephone.getText().toString();
		    		 final String emailS = email.getText().toString();
		    		 // Fields are checked as typed, without trimming, so only a truly empty field
		    		 // stops the send.
		    		 if(!nameS.equals("")&& !telephoneS.equals("")&& !emailS.equals("")){
		    			 // A copy of the delivery step's fields, so a second send does not add these again.
		    			 List<NameValuePair> sendParams = new ArrayList<NameValuePair>(postParams);
		    			 sendParams.add(new BasicNameValuePair("name", nameS));
		    			 sendParams.add(new BasicNameValuePair("telephone", telephoneS));
		    			 sendParams.add(new BasicNameValuePair("email", emailS));
		    			 Settings ss = new Settings();
		            	sendParams.add(new BasicNameValuePair("app_id", ss.getAppId(CartUserDataActivity.this)));
		            	sendParams.add(new BasicNameValuePair("action", "send_offer"));
		            	
		    			for (int i = 0; i < orders.size(); i++) {
		    				HashMap<String, String> row = orders.get(i);
		    				// Each product is sent with its product_id as the parameter name and
		    				// its amount as the value. For example, a row with product_id "17" and
		    				// amount "2" adds the pair 17=2.
		    				sendParams.add(new BasicNameValuePair(row.get("product_id"), row.get("amount")));

		    				Log.d(logTag, "product_id= "+row.get("product_id"));
		    				Log.d(logTag, "amount= "+row.get("amount"));
		    			}	
		                	
		                	MyTaskPost mPost = new MyTaskPost(CartUserDataActivity.this, "cart", sendParams, null);
		            	    Log.d(logTag, "Отправка заказа");
		            
		                	mPost.execute("https://shop.example/map/api/saveDataFromApp");
		    		 }else{
		    			 AlertDialog.Builder builder = new AlertDialog.Builder(CartUserDataActivity.this);

		    				builder.setMessage(getResources().getString(R.string.cart_delivery_type_note));  
		    				builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
		    			         @Override
		    			         public void onClick(DialogInterface dialog, int id) {
		    			        	 
		    			         }
		    		        });
		    			 
		    				 builder.show();
		    		 }
	    		 }else{
	    			 // Reached when setPostParams was never called or was given null. Confirming
	    			 // the dialog opens MapActivity.
	    			 AlertDialog.Builder builder = new AlertDialog.Builder(CartUserDataActivity.this);

		    			builder.setMessage(getResources().getString(R.string.info_error));  
		    			builder.setPositiveButton("ОК", new DialogInterface.OnClickListener() {
		    		         @Override
		    		         public void onClick(DialogInterface dialog, int id) {
		    		        	 startActivity(new Intent(CartUserDataActivity.this, MapActivity.class));
		    		         }
		    		     });
		    			
		    			 builder.show();
	    		 }
	    	 }
	    	

		});
	}
	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag, "onResume");
	}
	/**
	 * Both overrides are required by ActivityInterface and do nothing on this screen.
	 */
	@Override
	public void setActionBarTitle() {
		
	}
	@Override
	public void downloadJSON() {
		
	}
}
