/*
 * Shows a list of linked apps fetched from the address in the "url" extra. onCreate sets the
 * layout and the left menu, then loadBinderUrl starts a MyTaskGet tagged "BindActivity".
 * onBindLoaded takes the parsed reply and builds the list and its adapter, and onStop drops them
 * again.
 */
package com.beldario.appid1400.binder_module;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.SubActivity;
import org.json.simple.JSONArray;

public class NewBindActivity  extends SubActivity {
    ListView listView;
    BinderListAdapter adapter;

    public void loadBinderUrl(){

        Intent intent = getIntent();

        String url = intent.getStringExtra("url");
        MyTaskGet myTaskGet = new MyTaskGet(this,"BindActivity");
        // Without a "url" extra no request is sent, so the list stays empty.
        if (url!=null) {
            myTaskGet.execute(url);
        }

    }

    /**
     * Shows the linked apps of the reply, a list of objects with "name" and "package"; a tap
     * opens the app when it is installed and its store page otherwise (BinderListAdapter). A
     * failed request (null) or a reply that is not a list leaves the list empty.
     */
    public void onBindLoaded(Object obj) {
        if (!(obj instanceof JSONArray)) {
            return;
        }
        listView = (ListView) findViewById(R.id.binder_listview);
        adapter = new BinderListAdapter();
        adapter.context = this;
        adapter.items = (JSONArray) obj;
        listView.setAdapter(adapter);
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.binder);
        super.loadLeftMenu();
        loadBinderUrl();

    }



    public void onStop() {
        super.onStop();
        // The references are cleared on stop; a later onBindLoaded looks the list up again and
        // builds a new adapter.
        listView = null;
        adapter = null;
    }

    /**
     * This override is empty, so the action bar title is left as it is.
     */
    public void setActionBarTitle() {
    }
}
