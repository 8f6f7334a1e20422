/*
 * A map-module activity that shows the contactslist layout with its loader. It fetches data by
 * POST when downloadJSON is called and offers a menu action that opens the map. downloadJSON
 * relies on onCreate having found progressBar, and a drawer toggle, when one is set, sees menu
 * presses before the map action does.
 */
package com.beldario.appid1400.map_module.contact_page;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.ActivityInterface;
import com.beldario.appid1400.helper.IntentChooser;
import com.beldario.appid1400.helper.MyTaskPost;
import com.beldario.appid1400.map_module.ExMapActivity;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.simple.JSONObject;

public class ContactActivity extends ExMapActivity implements ActivityInterface {

    private JSONObject extras;
    private final String TAG = "ContactActivity";
    public ProgressBar progressBar;
    private ActionBarDrawerToggle actionHelper;

    private List<NameValuePair> postParams;

    public ContactActivity() {
    }

    @Override
    public void downloadJSON() {
        // progressBar is null until onCreate inflates the layout, hence the check; the task is
        // also given the bar.
        if(progressBar!=null)
            progressBar.setVisibility(View.VISIBLE);
        // The target comes from the "url" extra. Without it the task is built but never run.
        String url=getIntent().getStringExtra("url");
        MyTaskPost myTask = new MyTaskPost(this,"MyCurrentLocationListener", postParams, progressBar);
        if(url!=null)
            myTask.execute(new String[]{url});
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contactslist);
        progressBar = (ProgressBar) findViewById(R.id.contactlist_loader);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.map_menu_action_bar_map, menu);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Log.d(TAG, "press!");
        // The drawer toggle is consulted only on Honeycomb and later, and a press it consumes ends
        // here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            if(actionHelper!=null && actionHelper.onOptionsItemSelected(item))
                {
                return true;
                }
        }
        switch (item.getItemId()) {
        case R.id.map_action_show_map:
            // The chooser object is not kept, so all of the "map" action happens in the
            // IntentChooser constructor. Without a "map_url" extra the map shows all points.
            String map_url = getIntent().getStringExtra("map_url");
            new IntentChooser(this,"map", map_url, "");
            return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume");
    }
}
