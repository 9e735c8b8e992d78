/*
 * Reads url and title from the launching Intent in initial, after setContentView so that
 * findViewById can find the WebView. It shows the title with an Up arrow and loads the url with
 * JavaScript enabled. Up and Back both start HomeActivity and finish this screen.
 */
package com.pridalia.akura.android.Activity.Webview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.pridalia.akura.android.Activity.HomeActivity;
import com.pridalia.akura.android.R;

/**
 * Shows the page of the "url" extra under the "title" extra. Its callers finish themselves, so Up
 * and Back go explicitly to HomeActivity.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initial();
    }

    private void initial() {
        // getStringExtra returns null when the caller did not put that extra.
        String url = getIntent().getStringExtra("url");
        String title = getIntent().getStringExtra("title");

        ActionBar actionBar = getSupportActionBar();
        // Without an action bar the title and Up arrow are skipped, but the page still loads.
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(title);
        }

        WebView webView = (WebView) findViewById(R.id.webView);
        // Pages that need scripts render only because JavaScript is switched on here.
        webView.getSettings().setJavaScriptEnabled(true);
        // Pages and their links open inside this view instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(url);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only Up is handled; any other item goes to the default handling.
        if (item.getItemId() == android.R.id.home) {
            Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
            overridePendingTransition(R.anim.right_in, R.anim.left_out);
            startActivity(intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is skipped, so Back never simply returns to the previous screen.
        Intent intent = new Intent(getApplicationContext(), HomeActivity.class);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
        startActivity(intent);
        finish();
    }
}
