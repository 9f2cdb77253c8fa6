/*
 * Overlays a WebView and a spinner on the parent activity's existing content, although the class
 * does not extend Activity. init reads the URL and rectangle from a Bundle, then on the UI thread
 * rebuilds the overlay, attaches a client and loads the page with no-cache headers. The overlay
 * FrameLayout is static, so every instance shares it, and closeWebview tears it down. The nested
 * client keeps navigation inside the starting domain, hands other links to external apps, and
 * reports each finished page to Unity.
 */
package com.solrerio.android.unityplugin;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

/**
 * Displays a webview on top of the content of the parent activity.
 */
public class WebviewActivity {

    private static final String TAG = WebviewActivity.class.getSimpleName();

    public static final String EXTRA_URL = "com.solrerio.android.unityplugin.EXTRA_URL";
    public static final String EXTRA_RECT_X = "com.solrerio.android.unityplugin.EXTRA_RECT_X";
    public static final String EXTRA_RECT_Y = "com.solrerio.android.unityplugin.EXTRA_RECT_Y";
    public static final String EXTRA_RECT_W = "com.solrerio.android.unityplugin.EXTRA_RECT_W";
    public static final String EXTRA_RECT_H = "com.solrerio.android.unityplugin.EXTRA_RECT_H";

    ProgressBar progress;
    WebView myWebView;

    /**
     * Static so that a new instance's initLayout and any instance's closeWebview act on the one
     * overlay currently shown.
     */
    private static FrameLayout layout = null;
    private Activity parentActivity;


    public WebviewActivity(Activity parentActivity) {
        this.parentActivity = parentActivity;
    }

    /**
     * Missing rectangle keys read as 0, which selects the full-screen layout.
     */
    public void init(final Bundle extras) {
        final int x = extras.getInt(EXTRA_RECT_X);
        final int y = extras.getInt(EXTRA_RECT_Y);
        final int w = extras.getInt(EXTRA_RECT_W);
        final int h = extras.getInt(EXTRA_RECT_H);
        // Views must be created and attached on the UI thread, so all building and loading happens
        // inside this Runnable.
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initLayout(x, y, w, h);

                final String noCache = "no-cache";
                Map<String, String> noCacheHeaders = new HashMap<>();
                noCacheHeaders.put("Pragma", noCache);
                noCacheHeaders.put("Cache-Control", noCache);

                String url = extras.getString(EXTRA_URL);
                myWebView.setWebViewClient(new ShowDomainInWebViewClient(url, progress));

                WebSettings settings = myWebView.getSettings();
                settings.setJavaScriptEnabled(true);

                myWebView.loadUrl(url, noCacheHeaders);
            }
        });
    }

    private void initLayout(int x, int y, int w, int h) {
        // This runs on the UI thread, where runOnUiThread executes at once, so any old overlay is
        // removed before the static layout is replaced.
        closeWebview();

        layout = new FrameLayout(parentActivity);
        layout.setFocusable(true);
        layout.setFocusableInTouchMode(true);

        myWebView = new WebView(parentActivity);

        // The WebView must stay child 0, because closeWebview fetches it by that index to destroy
        // it.
        layout.addView(myWebView, new FrameLayout.LayoutParams
                (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
                        Gravity.CENTER));

        progress = new ProgressBar(parentActivity);
        layout.addView(progress, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        FrameLayout.LayoutParams p;
        // The rectangle is used only when the origin is non-negative and both sizes are positive.
        // For example, (50,100,600,400) gives a 600 by 400 box with a 50 px left and 100 px top
        // margin, while (0,0,0,0) fails the check and falls back to full screen.
        if (x >= 0 && y >= 0 && w > 0 && h > 0) {
            p = new FrameLayout.LayoutParams(w, h, Gravity.NO_GRAVITY);
            p.setMargins(x, y, 0, 0);
        } else {
            p = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams
                    .MATCH_PARENT, Gravity.NO_GRAVITY);
        }

        parentActivity.addContentView(layout, p);
    }

    public void closeWebview(){
        parentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layout != null) {
                    WebView webView = (WebView) layout.getChildAt(0);
                    layout.removeAllViews();
                    // The WebView is detached before destroy, and then the overlay is removed from
                    // the parent that addContentView gave it.
                    webView.destroy();
                    ((ViewGroup) layout.getParent()).removeView(layout);
                    layout = null;
                    myWebView = null;
                }
            }
        });
    }

    private class ShowDomainInWebViewClient extends BaseProgressWebviewClient {

        String targetDomain;

        public ShowDomainInWebViewClient(String targetUrl, View progress) {
            super(progress);
            targetDomain = getDomainFrom(targetUrl);
            Log.d(TAG, "Given url = " + targetUrl + ", domain = " + targetDomain);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "Load page with url = " + url + ", domain = " + getDomainFrom(url));
            // Returning true stops the WebView from loading the link. Such links are offered to
            // other apps through ACTION_VIEW, and when no app can open them the link is only
            // logged.
            boolean shouldOverride = !isUrlFromDesiredDomain(url);
            if (shouldOverride) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    parentActivity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Log.e(TAG, "No app can open url = " + url);
                }
            }
            return shouldOverride;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Requested on every finished page, including in-domain navigations, so the webview
            // callback can reach Unity more than once.
            Bridge.callUnityCallback(Bridge.CallbackTypes.CALLBACK_WEBVIEW);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            parentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(parentActivity, "Could not load page", Toast.LENGTH_LONG).show();
                }
            });
        }

        private boolean isUrlFromDesiredDomain(String url) {
            String domainToCheck = getDomainFrom(url);
            return domainToCheck.equals(targetDomain);
        }

        private String getDomainFrom(String url) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            // URLs without a host (e.g. mailto:) have no domain
            if (host == null) {
                return "";
            }
            String www = "www.";
            if (host.startsWith(www)) {
                host = host.substring(www.length());
            }
            return host;
        }

    }

}
