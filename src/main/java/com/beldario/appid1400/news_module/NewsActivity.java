/*
 * Shows a list of news items. On creation the activity reads a URL from its launching intent and
 * downloads it with MyTaskGet, tagged with this activity's tag. showNews then takes the resulting
 * array and binds it to the list through NewsAdapter.
 */
package com.beldario.appid1400.news_module;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ActivityInterface;
import com.beldario.appid1400.helper.MyActivity;
import com.beldario.appid1400.helper.MyTaskGet;

import org.json.simple.JSONArray;

public class NewsActivity extends MyActivity implements ActivityInterface 
{  
	final String tag = "NewsActivity";
	
	/**
	 * The result must be a JSONArray or null; on null no adapter is set and the list stays empty.
	 */
	public void showNews(Object resultObject)
	{
		JSONArray result=(JSONArray) resultObject;
    	ListView listView=(ListView) findViewById(R.id.news_listview);    	
        if (result!=null)
        {
        	listView.setAdapter(new NewsAdapter(this, result));
        }
	}
	
	public void downloadJSON()
	{
		Intent intent = getIntent(); // We need to know from which url to download news
        String url=intent.getStringExtra("url");        
        MyTaskGet task = new MyTaskGet(this, tag);
        // Without a url extra nothing is downloaded and the list stays empty.
        if (url!=null) task.execute(url);
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.news); 
        downloadJSON();
    }

	@Override
	public void onResume() 
	{
		super.onResume();
		Log.d(tag, "onResume");
	}       
}
