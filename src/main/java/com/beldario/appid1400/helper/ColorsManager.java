package com.beldario.appid1400.helper;

import android.content.Context;
import android.graphics.Color;

import org.json.simple.JSONArray;

public class ColorsManager {

	static final String LOG_TAG="ColorsManager";
	
	int titleColor=0;
	
	Context context;
	
	public ColorsManager(Context context){
		this.context=context;
	}
	
	/**
	 * Reads elements 0, 1 and 2 of the JSONArray as red, green and blue, and each must parse as an int.
	 * Example: 255, 0, 0 with alpha 128 gives half-transparent red.
	 */
	public static int getColorByArray(Object object, int background_alpha) {
		JSONArray array = (JSONArray) object;
		int r = Integer.valueOf(array.get(0).toString());
		int g = Integer.valueOf(array.get(1).toString());
		int b = Integer.valueOf(array.get(2).toString());
		return Color.argb(background_alpha, r, g, b);
	}
	
	public static int getDarkColorWithAlpha(int alpha){
		return Color.argb(alpha, 0, 0, 0);
	}
	
	/**
	 * 0 marks "not loaded". A stored 0 falls back to blue without caching, so preferences are read
	 * again on the next call.
	 */
	public int getTitleColor(){
		if(titleColor!=0)return titleColor;
		
		titleColor=new MyPreferencesManager(context).loadIntPreferences("titleColor");
				
		return titleColor==0 ? Color.BLUE : titleColor;
	}

	public void setTitleColor(int color){
		titleColor=color;
		new MyPreferencesManager(context).saveIntPreferences("titleColor", titleColor);
	}
	
}
