/*
 * Shows the page given in the "url" extra inside a WebView, with JavaScript on, beneath
 * SubActivity's drawer and the web action bar buttons.
 */
package com.beldario.appid1400.web_module;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.beldario.appid1400.R;
import com.beldario.appid1400.helper.SubActivity;

public class WebActivity extends SubActivity {
    WebView webView;
    String url;

    @Override public void setActionBarTitle() {
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Into the drawer SubActivity built, as the other SubActivity screens do; setContentView
        // would drop the side menu.
        mDrawer.addView(getLayoutInflater().inflate(R.layout.web, mDrawer, false), 0);
        webView = (WebView) findViewById(R.id.web_webView);
        // The client keeps link navigation inside this view and covers it with a loading overlay
        // while each page loads.
        WebPageClient client=new WebPageClient(this,webView);
        webView.setWebViewClient(client);
        webView.getSettings().setJavaScriptEnabled(true);
        url = getIntent().getStringExtra("url");
        // A missing or empty URL leaves the view blank.
        if (url != null && !url.equals("")) {
            webView.loadUrl(url);
        }
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Adds the web action bar buttons before SubActivity adds its own menu items.
        inflater.inflate(R.menu.web_action_bar_buttons, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        item.getItemId();
        return super.onOptionsItemSelected(item);
    }

}
