/*
 * Builds a landscape-locked screen entirely in code: a RelativeLayout fills the window, a WebView
 * is stretched across it, and a progress spinner sits centred on top. onCreate hands off to
 * initLayout, which must run after super.onCreate and ends by installing the layout with
 * setContentView. The WebView and spinner stay in package-visible fields so subclasses can load
 * pages and toggle the spinner.
 */
package com.solrerio.android.unityplugin;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

/**
 * Activity with a WebView instance inside. Use this activity as the base for further
 * customizing the view.
 */
public class BaseWebviewActivity extends Activity {

    ProgressBar progress;
    WebView myWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initLayout();
    }

    private void initLayout() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        RelativeLayout layout = new RelativeLayout(this);
        layout.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        myWebView = new WebView(this);
        myWebView.setLayoutParams(new ViewGroup.LayoutParams
                (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        layout.addView(myWebView);

        progress = new ProgressBar(this);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Both centring rules are needed, since either one alone centres on only one axis; the
        // spinner is added after the WebView so it draws over it.
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        progress.setLayoutParams(params);
        layout.addView(progress);

        setContentView(layout);
    }

}
