/*
 * Adapts a JSON array of news entries to list rows. Each row is inflated fresh and given a gray
 * pressed or focused background and a small dot in the title color. It is filled from the entry's
 * "value" object with a title, a cite and an optional image loaded through Universal Image Loader.
 * Clicking a row opens the entry's url through IntentChooser.
 */
package com.beldario.appid1400.news_module;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ColorsManager;
import com.beldario.appid1400.helper.Helper;
import com.beldario.appid1400.helper.IntentChooser;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class NewsAdapter extends BaseAdapter 
{  
	final String tag = "NewsAdapter";
	JSONArray newsList;
	android.content.Context context;
	
	public NewsAdapter(Context parent, JSONArray _newsList) 
	{ 
		context = parent;
		newsList = _newsList;
	}
	
	/**
	 * The row count is the array size, so the array must not be null.
	 */
	public int getCount() 
	{ 
		// Число элементов
		return (newsList.size()); 
	}
	
	public Object getItem(int position) 
	{ 
		// Элемент
		return (null); 
	}
	
	public long getItemId(int position) 
	{ 
		// id элемента
		return (0); 
	}
  
	/**
	 * Builds a new row on every call without reusing convertView, so each call reinflates the
	 * layout and rebuilds all its drawables.
	 */
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = vi.inflate(R.layout.news_listview_item, null);
		
		// Цвет при нажатии на ячейку
		StateListDrawable states=new StateListDrawable(); 
		// Pressed and focused states get dark gray. The empty state set matches any state and
		// gives plain gray, so it must stay after the specific states or it would shadow them.
		ShapeDrawable drawableOnClick=new ShapeDrawable(new RectShape());
		drawableOnClick.getPaint().setColor(Color.DKGRAY);
		states.addState(new int[] { android.R.attr.state_pressed }, drawableOnClick);
		ShapeDrawable drawableOnFocus=new ShapeDrawable(new RectShape());
		drawableOnFocus.getPaint().setColor(Color.DKGRAY);
		states.addState(new int[] { android.R.attr.state_focused }, drawableOnFocus);
		ShapeDrawable drawableOffClick=new ShapeDrawable(new RectShape());
		drawableOffClick.getPaint().setColor(Color.GRAY);
		states.addState(new int[] { }, drawableOffClick);
		view.setBackgroundDrawable(states);
		
		// Кружочек это ImageView
		ImageView image=(ImageView) view.findViewById(R.id.news_listview_icon); 
		// The dot is 5 dp square, converted to pixels, and drawn as an oval in the title color
		// with padding of the same size on each side.
		int size=(int) Helper.dipToPixels(context, 5);
        ShapeDrawable sd = new ShapeDrawable(new OvalShape());
        sd.setIntrinsicHeight(size);
        sd.setIntrinsicWidth(size);
        sd.setBounds(new Rect(0, 0, size, size));
        sd.getPaint().setColor(new ColorsManager(context).getTitleColor());
        sd.setPadding(size, size, size, size);
        Drawable[] drArray = { sd };
        LayerDrawable ld = new LayerDrawable(drArray);
        
        image.setBackgroundDrawable(ld);
		
		TextView title=(TextView) view.findViewById(R.id.news_listview_title);
		TextView cite=(TextView) view.findViewById(R.id.news_listview_cite);
		ImageView image2=(ImageView) view.findViewById(R.id.news_listview_image);
		
		// Each array element must be an object whose "value" key holds the news fields. The title,
		// cite, news_image and url keys must all be present, because each is read with toString.
		final JSONObject item= (JSONObject) ((JSONObject)newsList.get(position)).get("value");		
	
		title.setText(item.get("title").toString());
		title.setTextColor(new ColorsManager(context).getTitleColor());
		cite.setText(item.get("cite").toString());
				
		String url=item.get("news_image").toString();
		// An empty image URL hides the image view entirely instead of leaving blank space.
		if (!url.equals(""))
		{
			// Load and display the image
			ImageLoader imageLoader = ImageLoader.getInstance();			
			// The shared ImageLoader singleton is initialised with defaults only on first use.
			// displayImage caches the picture both in memory and on disk.
			if (!imageLoader.isInited()) imageLoader.init(ImageLoaderConfiguration.createDefault(context)); 
			imageLoader.displayImage(url, image2, new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build());
		}
		else
		{
			image2.setVisibility(View.GONE);
		}
		
		view.setOnClickListener(new OnClickListener() 
		{			
			@Override 
			public void onClick(View v) 
			{
            	// item is final so this listener can capture it, and the entry's url is passed
            	// with the "static" type.
            	new IntentChooser(context, "static", item.get("url").toString(), "");
			}		
			
		});
		
		return view;
	}  
  
}
