/*
 * Shows an operator's plans: Prepaid opens it with the plan page's address in the "link" extra,
 * and the page is loaded in a WebView that keeps following its links. Back steps back through the
 * visited pages, then returns to Prepaid, which stays open underneath.
 */
package com.JaltaTix;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.JaltaTix.crash.CrashReporter;

public class ViewPlans extends AppCompatActivity {

    WebView planView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.viewplans);

        if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashReporter)) {
            Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(this));
        }
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.statusBarColor)));
        actionBar.setTitle(R.string.view_plans);

        planView = (WebView) findViewById(R.id.plan_webview);
        planView.getSettings().setJavaScriptEnabled(true);
        planView.setWebViewClient(new WebViewClient());
        planView.loadUrl(getIntent().getStringExtra("link"));
    }

    @Override
    public void onBackPressed() {
        if (planView.canGoBack()) {
            planView.goBack();
        } else {
            finish();
        }
    }
}
