/*
 * Reads and writes single values in the app's default SharedPreferences. Each load returns a fixed
 * fallback for a missing key (0, 0f, false, "" or a null set). Each save puts the value and
 * commits it at once through one editor shared by all saves of the instance.
 */
package com.beldario.appid1400.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Set;

public class MyPreferencesManager{
	
	Context context;
	SharedPreferences settings;
	SharedPreferences.Editor editor;
	
	
	public MyPreferencesManager(Context context){
		this.context=context;
		settings = PreferenceManager.getDefaultSharedPreferences(this.context);
		// One editor serves every save method; commit writes synchronously on the calling thread
		// and its boolean result is dropped.
		editor = settings.edit();
	}
	
	public int loadIntPreferences(String key){
		return settings.getInt(key, 0);
	}
	
	public float loadFloatPreferences(String key){
		return settings.getFloat(key, 0);
	}
	
	public boolean loadBooleanPreferences(String key){
		return settings.getBoolean(key, false);
	}
	
	public Set<String> loadStringSet(String key){
		// Unlike the other loaders, a missing key yields null here, so callers must check before
		// iterating.
		return settings.getStringSet(key, null);
	}


	public String loadStringPreferences(String key){
		return settings.getString(key, "");
	}

	public long loadLongPreferences(String key){
		return settings.getLong(key, 0);
	}

	public void saveIntPreferences(String key, int value){
		editor.putInt(key, value);
		editor.commit();
	}

	public void saveLongPreferences(String key, long value){
		editor.putLong(key, value);
		editor.commit();
	}

	public void saveFloatPreferences(String key, float value){
		editor.putFloat(key, value);
		editor.commit();
	}
	
	public void saveBooleanPreferences(String key, boolean value){
		editor.putBoolean(key, value);
		editor.commit();
	}

	public void saveStringPreferences(String key, String value){
		editor.putString(key, value);
		editor.commit();
	}

	public void saveStringSet(String key, Set<String> stringSet){
		editor.putStringSet(key, stringSet);
		editor.commit();
	}

}
