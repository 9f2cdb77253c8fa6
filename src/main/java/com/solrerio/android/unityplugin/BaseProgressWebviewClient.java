/*
 * Shows the given view when a WebView page starts loading and removes it from the layout when the
 * page finishes, so any subclass that calls super keeps the indicator in step with each page load.
 */
package com.solrerio.android.unityplugin;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * WebViewClient that shows a progress view while a page is loading.
 */
public class BaseProgressWebviewClient extends WebViewClient {

    /**
     * Set once by the constructor and used by both callbacks, so a null view here makes either
     * callback throw.
     */
    private View progress;

    public BaseProgressWebviewClient(View progress) {
        this.progress = progress;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        progress.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // GONE rather than INVISIBLE, so the hidden indicator takes no layout space.
        progress.setVisibility(View.GONE);
    }
}
