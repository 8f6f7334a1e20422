package com.beldario.appid1400.binder_module;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.MyTaskGet;
import com.beldario.appid1400.helper.SubActivity;

public class BindActivity  extends SubActivity {
    ListView listView;
    BinderListAdapter adapter;

    public void loadBinderUrl(){

        Intent intent = getIntent();

        String url = intent.getStringExtra("url");
        MyTaskGet myTaskGet = new MyTaskGet(this,"BindActivity");
        if (url!=null) {
            myTaskGet.execute(url);
        }

    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.binder);
        super.loadLeftMenu();
        loadBinderUrl();

    }



    public void onStop() {
        super.onStop();
        listView = null;
        adapter = null;
    }

    public void setActionBarTitle() {
    }
}
