/*
 * Shows one web page in a WebView, chosen by the WebSite launch extra, under a toolbar whose title
 * matches the page. onCreate maps the extra to a title resource and a URL and sets the toolbar's
 * navigation icon to finish the activity. It then attaches WebProgressChromeClient and
 * WebViewStateClient, which share the circular progress bar, and loads the URL.
 */
package com.dorlatia.insite.eprocom;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.dorlatia.insite.eprocom.model.CircleProgressBar;

public class WebViewActivity extends Activity {

    private Toolbar toolbar;
    WebView webView;
    private LinearLayout webViewLayout;
    /**
     * Static, so all instances share it and it keeps the last URL chosen.
     */
    static String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        int titleId = R.string.title_webview_empty;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String webSite = bundle.getString("WebSite");
            // A bundle without the WebSite key closes the screen and skips all setup.
            if (webSite == null) {
                WebViewActivity.this.finish();
                return;
            }
            if (webSite.equals("userprofil")) {
                titleId = R.string.title_webview_userprofil;
                url = "https://notify-portal.example" + "/InSite?page=userprofil";
            } else if (webSite.equals("userexperience")) {
                titleId = R.string.title_webview_userexperience;
                url = "https://notify-portal.example" + "/InSite?page=userexperience";
            } else if (webSite.equals("conditions")) {
                titleId = R.string.title_webview_conditions;
                url = "https://notify-portal.example" + "/InSite?page=conditions";
            } else if (webSite.equals("siteclient")) {
                titleId = R.string.title_webview_demandetest;
                url = "https://notify-portal.example" + "/InSite?page=siteclient";
            } else {
                // Any unrecognised value loads the base page under the empty title.
                url = "https://notify-portal.example" + "/InSite";
            }
        } else {
            WebViewActivity.this.finish();
            titleId = R.string.title_webview_empty;
        }

        toolbar = (Toolbar) findViewById(R.id.action_bar);

        toolbar.setNavigationIcon(R.mipmap.logo);

        toolbar.setTitle(titleId);

        toolbar.setNavigationOnClickListener(new WebViewBackClickListener(this));

        webView = (WebView) findViewById(R.id.webView);
        CircleProgressBar progressBar = (CircleProgressBar) findViewById(R.id.circle_progressBar);
        webViewLayout = (LinearLayout) findViewById(R.id.LinearWebView);
        webView.setWebChromeClient(new WebProgressChromeClient(this, progressBar));
        webView.setWebViewClient(new WebViewStateClient(this, progressBar));
        // JavaScript is enabled for every page this view loads.
        webView.getSettings().setJavaScriptEnabled(true);
        // loadUrl returns at once; the two clients report progress and completion later.
        webView.loadUrl(url);

        // Progress runs from 0 to 100 to match the WebView's progress scale; 10 shows a small arc
        // before the first update arrives.
        progressBar.setProgress(10);
        progressBar.setMax(100);
        progressBar.setColor(Color.parseColor("#ef9a1a"));


    }
}
