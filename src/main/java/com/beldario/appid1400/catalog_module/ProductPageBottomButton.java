/*
 * Builds one footer button for the product screen: a vertical 85 by 50 box, with sizes converted
 * by Helper.dipToPixels, holding an icon above a white caption. The icon is loaded from icon_url
 * through the shared image loader with memory and disk caching. When the URL is null or empty, a
 * built-in drawable is chosen by type instead. A click dispatches on the same type string to the
 * hosting ProductPageActivity or to IntentChooser.
 */
package com.beldario.appid1400.catalog_module;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.IntentChooser;

public class ProductPageBottomButton extends LinearLayout {
	final String logTag="ProductPageBottomButton";

	public ProductPageBottomButton(final Context context, String title, String icon_url, final String type) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);
		LayoutParams lParams=new LayoutParams((int) Helper.dipToPixels(context, 85), (int) Helper.dipToPixels(context, 50));
		setLayoutParams(lParams);
		ImageView icon= new ImageView(context);
		// A remote icon always wins; the type-based drawables apply only when no URL is given.
		if(icon_url != null && !icon_url.equals("")){
			icon.setScaleType(ImageView.ScaleType.FIT_CENTER);
			ImageLoader imageLoader = ImageLoader.getInstance();
			if (!imageLoader.isInited()) {
				imageLoader.init(ImageLoaderConfiguration.createDefault(context));
			}
			
			DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
			imageLoader.displayImage(icon_url, icon, options);
		}else{
			// Only four type strings have a fallback drawable; any other type leaves the icon
			// empty.
			if(type.equals("product_info")){
				icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_storage));
		    }
			if(type.equals("product_description")){
				icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_about_white));
			}
			if(type.equals("make_call")){
				icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_action_call));
			}
			if(type.equals("busket")){
				icon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_shopping_cart));
			}
		}
		//добавляем изображение
		int button_image_size=(int) Helper.dipToPixels(context, 40);
		// The icon is a 40-unit square with weight 1, which gives it whatever height the caption
		// leaves free inside the 50-unit box.
		LinearLayout.LayoutParams icon_params = new LinearLayout.LayoutParams(button_image_size,button_image_size, 1.0f);
		addView(icon,icon_params);
		
		//добавляем TextView под изображением
		TextView text = new TextView(context);
		text.setGravity(Gravity.CENTER);
		text.setText(title);
		text.setTextSize(12.0f);
		text.setTextColor(Color.WHITE);
		addView(text);
		
		setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// These casts require context to be a ProductPageActivity, while "make_call" needs
				// only a Context.
				if(type.equals("product_info")){
					((ProductPageActivity)context).showSection(type);
			    }
				if(type.equals("product_description")){
					((ProductPageActivity)context).showSection(type);
				}
				if(type.equals("make_call")){
					new IntentChooser(context,"call",null,"");
				}
				if(type.equals("busket")){
					((ProductPageActivity)context).addToCart();
				}
				Log.d(logTag,"type= "+type);
			}
		});
		
	}

	
	

}
