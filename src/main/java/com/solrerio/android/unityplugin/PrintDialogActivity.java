/*
 * Loads the print dialog page in the inherited myWebView and lets that page pull the document
 * described by the starting intent through a JavaScript interface. onCreate turns on JavaScript,
 * registers PrintDialogInterface under JS_INTERFACE and installs a progress-aware client before
 * loading the page. When the dialog URL finishes, the client injects a script that builds the
 * print document from the interface's four getters and forwards every window message event to
 * onPostMessage. A message beginning with the close marker fires Bridge's print callback and
 * finishes the activity.
 */
package com.solrerio.android.unityplugin;

import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Shows the print dialog page and hands it the document that the starting intent points to
 * (data uri, type and a "title" extra).
 */
public class PrintDialogActivity extends BaseWebviewActivity {

    private static final String TAG = PrintDialogActivity.class.getSimpleName();

    static final String PRINT_DIALOG_URL = "https://www.google.com/cloudprint/dialog.html";
    static final String JS_INTERFACE = "AndroidPrintDialog";
    private static final String CLOSE_MESSAGE = "cp-dialog-on-close";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed both by the dialog page itself and by the javascript: URL that onPageFinished
        // loads.
        myWebView.getSettings().setJavaScriptEnabled(true);
        // Registered before loadUrl so that the page loaded next already finds the object on
        // window.
        myWebView.addJavascriptInterface(new PrintDialogInterface(), JS_INTERFACE);
        myWebView.setWebViewClient(new PrintDialogWebviewClient());
        myWebView.loadUrl(PRINT_DIALOG_URL);
    }

    /**
     * Called by the dialog page through JavaScript.
     */
    class PrintDialogInterface {

        @JavascriptInterface
        public String getType() {
            return getIntent().getType();
        }

        @JavascriptInterface
        public String getTitle() {
            return getIntent().getStringExtra("title");
        }

        @JavascriptInterface
        public String getContent() {
            // Reads the whole stream named by the intent's data URI into memory in 4096-byte
            // chunks, then Base64-encodes it. On an IOException only the bytes read so far are
            // encoded, and these may be none, so the page receives an empty or shortened document
            // instead of an exception.
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            try {
                InputStream is = getContentResolver().openInputStream(getIntent().getData());
                try {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream, which ends the loop.
                    for (int read; (read = is.read(buffer)) > 0; ) {
                        content.write(buffer, 0, read);
                    }
                } finally {
                    is.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Could not read document, uri = " + getIntent().getData(), e);
            }
            // NO_WRAP keeps the result on one line for the JavaScript string. For example, the 14
            // bytes of "%PDF-1.4 print" become 20 characters, because each 3 bytes make 4
            // characters and the last partial group is padded.
            return Base64.encodeToString(content.toByteArray(), Base64.NO_WRAP);
        }

        @JavascriptInterface
        public String getEncoding() {
            // Tells createPrintDocument how to read the string that getContent returns.
            return "base64";
        }

        @JavascriptInterface
        public void onPostMessage(String message) {
            // startsWith lets text after the marker still match. Other messages, such as a load
            // notice, do nothing.
            if (message.startsWith(CLOSE_MESSAGE)) {
                Bridge.callUnityCallback(Bridge.CallbackTypes.CALLBACK_PRINT);
                finish();
            }
        }
    }

    private class PrintDialogWebviewClient extends BaseProgressWebviewClient {

        PrintDialogWebviewClient() {
            // The inherited progress view, so the indicator also shows while the dialog loads.
            super(progress);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Only the exact dialog URL gets the script. Any other page that finishes in this view
            // is left alone.
            if (PRINT_DIALOG_URL.equals(url)) {
                // Refers to the object registered in onCreate. The injected script calls its four
                // getters in the order createPrintDocument takes them, then routes the data of
                // each window message event to onPostMessage.
                String android = "window." + JS_INTERFACE;
                view.loadUrl("javascript:printDialog.setPrintDocument(printDialog.createPrintDocument("
                        + android + ".getType(), " + android + ".getTitle(), "
                        + android + ".getContent(), " + android + ".getEncoding()));"
                        + "window.addEventListener('message', function(event) {"
                        + android + ".onPostMessage(event.data);}, false);");
            }
        }
    }
}
