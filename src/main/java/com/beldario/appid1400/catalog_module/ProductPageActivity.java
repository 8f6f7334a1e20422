/*
 * Shows a single product described by a JSON object. onCreate inflates the layout, and
 * downloadJSON starts a MyTaskGet for the intent's "url" extra. showProduct stores the object in
 * product, loads the picture and adds one ProductPageBottomButton per product_buttons entry to the
 * footer. It also fills the title and price fields. Those buttons call back into showSection and
 * addToCart, which read product and params, so showProduct must have run before either is used.
 * The cart check and insert both go through the Orders table in the database file named by
 * Settings.
 */
package com.beldario.appid1400.catalog_module;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1400.R;
import com.beldario.appid1400.database.DbManager;
import com.beldario.appid1400.database.Orders;
import com.beldario.appid1400.helper.ActivityInterface;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.MyActivity;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.Settings;
import com.beldario.appid1400.menu.BasketBadgeView;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Product screen: shows one product, a footer of action buttons and a toggled panel with
 * parameters or description. `product` is set in showProduct, and the button handlers read it.
 */
public class ProductPageActivity extends MyActivity implements ActivityInterface {
	final String logTag="ProductPageActivity";
	/**
	 * Panel shared by showProduct, which finds and hides it, and showSection, which refills it and
	 * toggles its visibility; it stays null until showProduct runs.
	 */
	LinearLayout params;
	/**
	 * Product JSON stored by showProduct; showSection and addToCart read their keys from it.
	 */
	JSONObject product;
	/**
	 * закачиваем JSON с заданным URLом, который получаем из intent
	 */
	@Override
	public void downloadJSON(){
        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        MyTaskGet myTask = new MyTaskGet(this,"ProductPageActivity");
        // Without a "url" extra no task is created or started for this screen.
        if(url!=null)myTask.execute(url);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d(logTag,"onResume");
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_page);
		downloadJSON();
	}

	public void showProduct(Object jobj){
		Log.d(logTag,"showProduct");
		// The cast requires a JSONObject; every lookup below reads keys from this stored object.
		product = (JSONObject)jobj;
		//инициализируем ImageView
		ImageView image = (ImageView) findViewById(R.id.product_page_image);
		ImageLoader imageLoader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton, so it is set up with default configuration only
		// on first use and reused afterwards.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(ProductPageActivity.this));
		}
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();

		//получаем URL картинки из JSON
		Object ob=product.get("product_pic");
		//загружаем картинку
		if(ob!=null){
			 imageLoader.displayImage(ob.toString(), image, options);
		}
		
		//инициализируем нижнюю панель , в которой хранятся кнопки
		LinearLayout footer = (LinearLayout)findViewById(R.id.product_page_bottom_footer);
		// Black at alpha 150 of 255, so the footer is about 59% opaque over the picture.
		footer.setBackgroundColor(Color.argb(150, 0, 0, 0));
		
		//если JSON содержит кнопки , заполняем их данными из JSON и отображаем
		JSONArray buttons= (JSONArray) product.get("product_buttons");
		// Each entry needs name, icon and type values, and buttons are appended in array order;
		// without product_buttons no button is added.
		if(buttons!=null){
			for(int i=0 ; i<buttons.size();i++){
				JSONObject buttonJson=(JSONObject) buttons.get(i);
				ProductPageBottomButton button = new ProductPageBottomButton(
						ProductPageActivity.this,buttonJson.get("name").toString(),buttonJson.get("icon").toString(),buttonJson.get("type").toString());
				footer.addView(button);
			}
		}
		
		//инициализируем контейнер,в котором хранится текст или таблица параметров
		params=(LinearLayout)findViewById(R.id.product_page_params);
		// The panel starts hidden and is shown only through showSection.
		params.setVisibility(View.GONE);
		params.setBackgroundColor(Color.argb(150, 0, 0, 0));
		
		//инициализируем название товара,цены,скидочной цены и текст под ценой
		TextView product_page_title = (TextView)findViewById(R.id.product_page_title);
		TextView product_page_price = (TextView)findViewById(R.id.product_page_price);
		TextView product_page_special_price = (TextView)findViewById(R.id.product_page_special_price);
		LinearLayout product_page_line = (LinearLayout)findViewById(R.id.product_page_line);
		
		//инициализируем фон
		ob=product.get("product_special_price");
		ColorsManager cm = new ColorsManager(ProductPageActivity.this);
		//заполняем поле ценой со скидкой
		if(ob==null || ob.toString().equals("")){
			product_page_line.setVisibility(View.GONE);
			product_page_special_price.setVisibility(View.GONE);
		}else{
			product_page_line.setBackgroundColor(Color.RED);
			product_page_special_price.setTextColor(Color.argb(125, 255, 255, 255));
			product_page_special_price.setBackgroundColor(cm.getTitleColor());
			product_page_special_price.setText(ob.toString());
		}
		//заполняем поле ценой и тексом под ценой
		ob=product.get("product_price");
		// Null and empty are treated alike: price stays "" when the key is absent, which hides the
		// field.
		String price="";
		if(ob!=null){
			price=ob.toString();
		}
		if(price.equals("")){
			product_page_price.setVisibility(View.GONE);
		}else{
			// White at alpha 125 of 255 (about 49% opaque) on the ColorsManager title color, the
			// same style used for the special price and the title.
			product_page_price.setTextColor(Color.argb(125, 255, 255, 255));
			product_page_price.setBackgroundColor(cm.getTitleColor());
			product_page_price.setText(price);
		}
		
		//заполняем поле названием товара
		product_page_title.setTextColor(Color.argb(125, 255, 255, 255));
		product_page_title.setBackgroundColor(cm.getTitleColor());
		ob=product.get("product_name");
		if(ob!=null)product_page_title.setText(ob.toString());
	}
	
	/**
	 * Refills params for "product_info" or "product_description" and then flips its visibility.
	 * The flip runs on every call, so pressing the same button twice hides the panel. From hidden,
	 * pressing info shows the parameters; pressing description next replaces them with the text,
	 * but the panel is hidden.
	 */
	public void showSection(String type){
		//если нажата кнопка Информация
		if(type.equals("product_info")){
			//очищаем контейнер от контента
			params.removeAllViews();
			
			//получаем массив с содержимым таблицы parameters
			JSONArray parameters = (JSONArray) product.get("product_parameters");
			// Each parameter's title becomes its own scrolling TextView stacked in params, and the
			// product_parameters array must be present.
			for(int i=0;i<parameters.size();i++){
				//инициализируем контейнер под текст и прокрутку
				ScrollView scrollView = new ScrollView(this);
				scrollView.setScrollbarFadingEnabled(false);
				//инициализируем контейнер под текст
				TextView textView = new TextView(this);
				JSONObject param= (JSONObject) parameters.get(i);
				textView.setText(param.get("title").toString());
				textView.setTextColor(Color.WHITE);
				// Horizontal padding is the converted value of 10 and vertical padding half of it,
				// e.g. 20 and 10 pixels if the conversion yields 20; integer division rounds an
				// odd value down.
				int padding=(int) Helper.dipToPixels(ProductPageActivity.this, 10);
				textView.setPadding(padding,padding/2,padding,padding/2);
				scrollView.addView(textView);
				
				params.addView(scrollView);
			}
			
		}
		//если нажата кнопка Описание
		if(type.equals("product_description")){
			//очищаем контейнер от контента
			params.removeAllViews();
			//инициализируем контейнер под текст и прокрутку
			ScrollView scrollView = new ScrollView(this);
			scrollView.setScrollbarFadingEnabled(false);
			//инициализируем контейнер под текст
			TextView textView = new TextView(this);
			textView.setText(product.get("product_text").toString());
			textView.setTextColor(Color.WHITE);
			int padding=(int) Helper.dipToPixels(ProductPageActivity.this, 10);
			// The description uses the full converted padding on all four sides, unlike the halved
			// vertical padding of parameter rows.
			textView.setPadding(padding,padding,padding,padding);
			scrollView.addView(textView);
			
			params.addView(scrollView);
		}
		
		if(params.getVisibility()==View.GONE){
			params.setVisibility(View.VISIBLE);
		}else{
			params.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Returns true when Orders holds at least one row whose product_id equals the given id.
	 */
	private boolean isInCart(String product_id){
		Orders orders=new Orders(ProductPageActivity.this,new Settings().getDbFileName(this));
		if(orders.select(new String[]{"product_id"},"product_id=?",new String[]{product_id}).size()>0)return true;
		return false;
	}
	
	/**
	 * Inserts the product once with amount 1 and sent 0, or shows a dialog when its id is already
	 * stored. product_id, product_name, product_price and product_pic must all be present, since
	 * each is converted with toString.
	 */
	public void addToCart(){
		if(!isInCart(product.get("product_id").toString())){
			//помещаем товар в корзину
			DbManager db=new Orders(ProductPageActivity.this,new Settings().getDbFileName(this));
			ContentValues values = new ContentValues();
			values.put("product_id", product.get("product_id").toString());
			values.put("product_name", product.get("product_name").toString());
			values.put("price", product.get("product_price").toString());
			values.put("amount", 1);
			values.put("sent", 0);
			values.put("icon_url", product.get("product_pic").toString());
			db.insert(values);
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(ProductPageActivity.this);
			builder.setMessage("Товар уже добавлен в корзину!");
			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int id) {
							
						}
					});
			builder.show();
		}
		//обновляем, чтобы отобразить кол-во позиций на значке корзины
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			BasketBadgeView.reloadCount(ProductPageActivity.this);
		}
	}
	
}
