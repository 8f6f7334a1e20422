/*
 * Binds a JSON array of products to list rows. getCount reports the array size, and getView fills
 * a recycled or newly inflated row with title, prices, picture and a pressed/focused background. A
 * tap on the row passes the item's item_url to IntentChooser. Each element must be a JSONObject
 * with the special_price, price, title, pic_url and item_url keys present.
 */
package com.beldario.appid1400.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.IntentChooser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class ProductsAdapter extends BaseAdapter {

	// Declare Variables
	final String logTag="CategoriesAdapter";
	Context context;
	/**
	 * The array given to the constructor; its size and order define the rows.
	 */
	JSONArray items;
	private View rowView;
	ImageView image;
	
	public ProductsAdapter(Context context, JSONArray items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		Log.d(logTag,"array.size()= "+items.size());
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		Log.d(logTag, "getView");
		rowView = convertView;

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Rows are reused, so only a null convertView inflates a new layout, and that layout is
		// not attached to the parent.
		if (rowView == null) {
			rowView = inflater.inflate(R.layout.products_listview_item, null);
		}
		//containers
		// Locate the TextViews
		TextView title = (TextView) rowView.findViewById(R.id.products_listview_title);
		 image = (ImageView) rowView.findViewById(R.id.products_listview_image);
		 //контейнер в всей ячейкой
		RelativeLayout main = (RelativeLayout) rowView.findViewById(R.id.products_listview_main);
		//контейнер под ценой
		TextView price = (TextView) rowView.findViewById(R.id.products_listview_price);
		//контейнер под скидочной ценой
		TextView special_price = (TextView) rowView.findViewById(R.id.products_listview_special_price);
		//тонкая полоска под скидочной ценой
		LinearLayout line = (LinearLayout) rowView.findViewById(R.id.products_listview_line);
		
		//задаем цвет выбранной ячейки
		StateListDrawable states = new StateListDrawable();
		// Each row gets a fresh selector. States are matched in the order added, so the empty
		// default set comes last and shows gray, while pressed or focused shows dark gray.
		ShapeDrawable rect_pressed = new ShapeDrawable(new RectShape());
		rect_pressed.getPaint().setColor(Color.DKGRAY);
		states.addState(new int[] { android.R.attr.state_pressed },
				rect_pressed);
		ShapeDrawable rect_focused = new ShapeDrawable(new RectShape());
		rect_focused.getPaint().setColor(Color.DKGRAY);
		states.addState(new int[] { android.R.attr.state_focused },
				rect_focused);
		ShapeDrawable rect = new ShapeDrawable(new RectShape());
		rect.getPaint().setColor(Color.GRAY);
		states.addState(new int[] {}, rect);
		main.setBackgroundDrawable(states);
		
		final JSONObject item=(JSONObject) items.get(i);
		
		//инициализируем цвета под текст
		ColorsManager cm = new ColorsManager(context);
		//заполняем поле скидочной ценой
		if(item.get("special_price").toString().equals("")){
			line.setVisibility(View.GONE);
			special_price.setVisibility(View.GONE);
		}else{
			line.setVisibility(View.VISIBLE);
			special_price.setVisibility(View.VISIBLE);
			line.setBackgroundColor(Color.RED);
			// White at alpha 125 of 255, about 49% opaque, over the ColorsManager title color; the
			// price and title use the same style.
			special_price.setTextColor(Color.argb(125, 255, 255, 255));
			special_price.setBackgroundColor(cm.getTitleColor());
			special_price.setText(item.get("special_price").toString());
		}
		//заполняем поле ценой
		String price_text=item.get("price").toString();
		if(price_text.equals("")){
			price.setVisibility(View.GONE);
		}else{
			price.setVisibility(View.VISIBLE);
			price.setTextColor(Color.argb(125, 255, 255, 255));
			price.setBackgroundColor(cm.getTitleColor());
			price.setText(price_text);
		}
		//заполняем поле названием товара
		title.setTextColor(Color.argb(125, 255, 255, 255));
		title.setBackgroundColor(cm.getTitleColor());
		title.setText(item.get("title").toString());
		
		//создаем imageLoader для получения картинки по Url (внешний загрузчик картинок по сети)
		ImageLoader imageLoader = ImageLoader.getInstance();
		// Shared singleton loader, initialized with default configuration only the first time any
		// row is bound.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		
		DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).build();
		//loader's listener
		SimpleImageLoadingListener listener = new SimpleImageLoadingListener() {
		};
		// Pictures here are cached in memory only, and the listener overrides no callback.
		imageLoader.displayImage(item.get("pic_url").toString(), image, options, listener);
		
		// The listener captures this call's item, so a recycled row opens the product it currently
		// shows.
		main.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new IntentChooser(context,"product_page",item.get("item_url").toString(),"");
			}
		});

		return rowView;
	}
	
}
