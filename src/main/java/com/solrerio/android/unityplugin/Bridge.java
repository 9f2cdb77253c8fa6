/*
 * Static entry points that Unity calls to open an email chooser, show an overlay WebView, close
 * it, and launch printing. Each has an overload that takes the current activity from
 * UnityPlayer.currentActivity. Byte payloads are first written to private files through
 * FileUtilities, then turned into FileProvider Uris for the email or print intent. The web and
 * print actions check connectivity first and show a toast instead when offline. Unity registers
 * per-feature callbacks with the set*Callback methods, and callUnityCallback, which
 * WebviewActivity also uses when a page finishes, forwards them through UnitySendMessage.
 */
package com.solrerio.android.unityplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

/**
 * Used to call functions from unity3d.
 */
public class Bridge {

    private static final String TAG = Bridge.class.getSimpleName();

    //Instance and callback variables are static. There can only be a single webview and
    //email client to be active at the same time.
    private static WebviewActivity webviewActivity;
    /**
     * Each stays null until its setter runs; callUnityCallback skips null entries, so registering
     * a callback is optional.
     */
    private static UnityCallbackObject unityWebviewCallback, unityEmailCallback, unityPrintCallback;

    /**
     * Open an email client, fill in email params.
     * @param emailTo, receiver email.
     * @param subject
     * @param body
     * @param attachment
     * @param attachmentFilename, name of the attachment
     */
    public static void openEmailClient(String emailTo, String subject, String body, byte[] attachment,  String attachmentFilename){
        Activity currentActivity = UnityPlayer.currentActivity;
        openEmailClient(currentActivity, emailTo, subject, body, attachment, attachmentFilename);
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static void openEmailClient(Activity currentActivity, String emailTo, String subject, String body,
                                       byte[] attachment, String attachmentFilename){
        Log.d(TAG, "email arguments: to = " + emailTo + ", subject = " + subject + ", body = " + body + ", attachment = " + attachment);
        // Returns null if writing fails; the builder then resolves no Uri for it and builds the
        // email without an attachment.
        String pathToAttachment = FileUtilities.fromByteToFile(currentActivity, attachment, attachmentFilename);
        Intent intent = EmailBuilder.getEmailIntent(currentActivity, emailTo, subject, body, pathToAttachment);
        String chooserTitle = "Chose email client";
        currentActivity.startActivity(Intent.createChooser(intent, chooserTitle));
        // Fires right after the chooser is started, not after the user sends, so it only signals
        // that the chooser was launched.
        callUnityCallback(CallbackTypes.CALLBACK_EMAIL);
    }

    /**
     * Convenience function to open a fullscreen webview (for this function <code>EXTRA_RECT_* extras</code> should be 0).
     * @param url
     */
    public static void openWebview(String url){
        // Zero width and height fail WebviewActivity's positive-size check, which then falls back
        // to MATCH_PARENT.
        openWebview(url, 0, 0, 0, 0);
    }

    public static void openWebview(String url, int x, int y, int w, int h) {
        Activity currentActivity = UnityPlayer.currentActivity;
        openWebview(currentActivity, url, x, y, w, h);
    }

    public static void openWebview(Activity currentActivity, String url, int x, int y, int w, int h) {
        if (isOnline(currentActivity)) {
            // Replaces any earlier instance, and closeWebview only reaches the latest one; because
            // the overlay layout is static inside WebviewActivity, the new instance still removes
            // the old overlay when it builds its own.
            webviewActivity = new WebviewActivity(currentActivity);
            Bundle extras = new Bundle();
            extras.putString(WebviewActivity.EXTRA_URL, url);
            extras.putInt(WebviewActivity.EXTRA_RECT_X, x);
            extras.putInt(WebviewActivity.EXTRA_RECT_Y, y);
            extras.putInt(WebviewActivity.EXTRA_RECT_W, w);
            extras.putInt(WebviewActivity.EXTRA_RECT_H, h);
            webviewActivity.init(extras);
        } else {
            showNotOnlineToast(currentActivity);
        }
    }

    public static void closeWebview() {
        if (webviewActivity != null) {
            webviewActivity.closeWebview();
        }
    }

    public static void openPrint(byte[] document, String documentName, String docType) {
        Activity currentActivity = UnityPlayer.currentActivity;
        openPrint(currentActivity, document, documentName, docType);
    }

    public static void openPrint(Activity currentActivity, byte[] document, String documentName, String docType) {
        if (isOnline(currentActivity)) {
            // The file is written first and then resolved; getUriFromPath returns null for a
            // missing or unreadable file and for a null path from a failed write.
            String pathToDoc = FileUtilities.fromByteToFile(currentActivity, document, documentName);
            Log.d(TAG, "openPrint() called, document byte length = " + document.length + ", path = " + pathToDoc);
            Uri uri = FileUtilities.getUriFromPath(currentActivity, pathToDoc);
            if (uri != null) {
                Intent printIntent = new Intent(currentActivity, PrintDialogActivity.class);
                // The MIME type comes from the caller, e.g. application/pdf, and the document name
                // travels as the title extra for PrintDialogActivity.
                printIntent.setDataAndType(uri, docType);
                printIntent.putExtra("title", documentName);
                currentActivity.startActivity(printIntent);
            } else {
                showToastFileNotAccessible(currentActivity);
            }
        }
        else {
            showNotOnlineToast(currentActivity);
        }
    }

    public static void setWebviewCallback(String gameobject, String method) {
        // The message is always empty, so Unity's method receives an empty string; a later call
        // overwrites the previous registration.
        unityWebviewCallback = new UnityCallbackObject(gameobject, method, "");
    }

    public static void setEmailCallback(String gameobject, String method) {
        unityEmailCallback = new UnityCallbackObject(gameobject, method, "");
    }

    public static void setPrintCallback(String gameobject, String method) {
        unityPrintCallback = new UnityCallbackObject(gameobject, method, "");
    }

    /**
     * Picks the callback for the given feature and sends it to Unity only if it is registered and
     * not flagged as called; otherwise it just logs.
     */
    static void callUnityCallback(CallbackTypes callbackType) {
        UnityCallbackObject callbackObject = null;
        switch (callbackType) {
            case CALLBACK_EMAIL:
                callbackObject = unityEmailCallback;
                break;
            case CALLBACK_WEBVIEW:
                callbackObject = unityWebviewCallback;
                break;
            case CALLBACK_PRINT:
                callbackObject = unityPrintCallback;
                break;
        }

        //Only passing initialized callbacks to unity.
        if (callbackObject != null && !callbackObject.isCalled()) {
            Log.d(TAG, "Unity callback called: " + callbackObject.toString());
            String gameObject = callbackObject.getGameObject();
            String method = callbackObject.getMethod();
            String message = callbackObject.getMessage();
            // UnitySendMessage targets the named GameObject and invokes the named method with the
            // message string.
            UnityPlayer.UnitySendMessage(gameObject, method, message);
        } else {
            Log.d(TAG, "Callback called but not passed to Unity, callback type = " + callbackType.toString());
        }
    }

    /**
     * Check if we have a connection to the internet.
     * @param c
     * @return
     */
    private static boolean isOnline(Context c) {
        ConnectivityManager con = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which counts as offline; a
        // connection still being set up counts as online.
        NetworkInfo netInfo = con.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    private static void showNotOnlineToast(Activity currentActivity) {
        String text = "This page needs a connection to the internet!";
        showToast(currentActivity, text);
    }

    private static void showToastFileNotAccessible(final Activity activity) {
        String text = "Could not access file.";
        showToast(activity, text);
    }

    private static void showToast(final Activity activity, final String text) {
        // Posting to the UI thread lets these toasts show even when the bridge is invoked from a
        // non-UI thread such as Unity's.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
            }
        });
    }

    enum CallbackTypes {
        /**
         * Selects which registered callback callUnityCallback forwards to Unity.
         */
        CALLBACK_EMAIL, CALLBACK_WEBVIEW, CALLBACK_PRINT
    }

}
