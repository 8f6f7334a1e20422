/*
 * Drives page loading for one WebView. When each page starts, it lays a LinearLayout holding a
 * centred spinner over the view; it removes it when the page finishes or fails. Links load in the
 * same view. The other callbacks only write their name to the log.
 */
package com.beldario.appid1400.web_module;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Build;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;

public class WebPageClient extends WebViewClient {
    /**
     * Overlay calls use this view, not the callback's view argument, so each client serves only
     * the view it was built with.
     */
    WebView webView;
    Context context;
    final String tag = "MyWebViewClient";
    ProgressBar progressBar;
    boolean loaded;
    /**
     * Only the latest overlay is held. Each new start removes it before making another, so no more
     * than one is left on the view.
     */
    LinearLayout overlay;

    public WebPageClient (Context ctx, WebView view) {
        context = ctx;
        webView = view;
    }

    /**
     * Only logs; the WebViewClient defaults are not called.
     */
    @Override public void doUpdateVisitedHistory (WebView view, String url,
                                        boolean isReload) {
        Log.d(tag, "doUpdateVisitedHistory");
    }

    @Override public void onFormResubmission (WebView view, Message dontResend,
                                    Message resend) {
        Log.d(tag, "onFormResubmission");
    }

    @Override public void onLoadResource (WebView view, String url) {
        Log.d(tag, "onLoadResource");
    }

    @Override public void onPageFinished (WebView view, String url) {
        Log.d(tag, "Finish Load");
        // This removes the overlay added in onPageStarted. The "loaded" field is false while a
        // page loads and true once it has finished or failed.
        webView.removeView(overlay);
        loaded = true;
    }

    // Covers the web view with an overlay holding a progress bar while the page loads
    @Override public void onPageStarted (WebView view, String url, Bitmap favicon) {
        Log.d(tag, "onPageStarted");
        // A page started again before it finished (a redirect) takes the earlier overlay down.
        webView.removeView(overlay);
        loaded = false;
        overlay = new LinearLayout(context);
        LayoutParams overlayParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, 1);
        overlay.setBackgroundColor(Color.BLACK);
        overlay.getBackground().setAlpha(-255);
        progressBar = new ProgressBar(context);
        LayoutParams progressBarParams = null;
        // The weighted progress bar parameters are used only on API 12 and later; older versions
        // use unweighted ones. Both are centred below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            progressBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT, 1);
        }
        else
            progressBarParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
        progressBarParams.gravity = Gravity.CENTER;
        overlay.addView(progressBar, progressBarParams);
        // A WebView is a ViewGroup, so the overlay is added as a child drawn over the page.
        webView.addView(overlay, overlayParams);
    }

    @Override public void onReceivedError (WebView view, int errorCode,
                                 String description, String failingUrl) {
        Log.d(tag, "Error Load");
        // A failed load takes the overlay down too; otherwise the spinner would stay up, since
        // onPageFinished is not relied on here.
        webView.removeView(overlay);
        loaded = true;
    }

    @Override public void onReceivedHttpAuthRequest (WebView view,
                                                    HttpAuthHandler handler, String host, String realm) {
        Log.d(tag, "onReceivedHttpAuthRequest");

    }

    /**
     * Loading the link here and returning true keeps navigation in this view instead of handing
     * the URL to another app.
     */
    @Override public boolean shouldOverrideUrlLoading (WebView view, String url) {
        Log.d(tag,"Start Load");
        view.loadUrl(url);
        return true;
    }

    @Override public void onReceivedLoginRequest (WebView view, String realm,
                                                 String account, String args) {
        Log.d(tag, "onReceivedLoginRequest");

    }

    @Override public void onReceivedSslError (WebView view,
                                             SslErrorHandler handler, SslError error) {
        Log.d(tag, "onReceivedSslError");
    }

    @Override public void onTooManyRedirects (WebView view,
                                             Message cancelMsg, Message continueMsg) {
        Log.d(tag, "onTooManyRedirects");
    }
}
