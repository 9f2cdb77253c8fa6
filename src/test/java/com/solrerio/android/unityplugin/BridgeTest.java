/*
 * Robolectric tests that drive Bridge's static entry points against a plain activity and check
 * what comes out: started intents, frames added to the content view, toasts, and messages for the
 * game. Messages are observed through the log, because UnityPlayer.UnitySendMessage writes each
 * one under the tag UnityPlayer as gameObject.method('message'), and sentToUnity reads them back.
 * setUp clears Bridge's static callback fields and FileProvider's root cache, then points
 * UnityPlayer.currentActivity at a freshly built activity. The two static helpers are shared with
 * the other test classes.
 */
package com.solrerio.android.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {

    private Activity activity;
    private ViewGroup content;

    @Before
    public void setUp() throws Exception {
        // Bridge keeps its callbacks in static fields: start each test with none set.
        for (String name : new String[]{"unityWebviewCallback", "unityEmailCallback", "unityPrintCallback"}) {
            // Looked up by name, so if Bridge renames any of these fields, getDeclaredField throws
            // NoSuchFieldException and every test fails in setUp.
            Field field = Bridge.class.getDeclaredField(name);
            field.setAccessible(true);
            // The null receiver is how reflection addresses a static field.
            field.set(null, null);
        }
        // Cleared before the activity is built, so the first content URI lookup in this test
        // resolves against this test's files folder.
        forgetFileProviderRoots();
        activity = Robolectric.setupActivity(Activity.class);
        content = activity.findViewById(android.R.id.content);
        // Assigned after setupActivity, so it refers to an activity that has already been created,
        // started and resumed.
        UnityPlayer.currentActivity = activity;
    }

    // FileProvider keeps the files folder it found in a static cache, but each test has its own.
    static void forgetFileProviderRoots() throws Exception {
        // Reaches into FileProvider's static map by field name. Clearing it makes the next lookup
        // rebuild its roots.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Returns the messages in the order they were logged. Calling it again within a test returns
     * everything sent so far, not only the messages since the last call.
     */
    static List<String> sentToUnity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Covers the whole email path: a chooser wrapping an ACTION_SEND_MULTIPLE intent, and the
     * attachment written under files and exposed through the fileprovider authority with read
     * permission. It also checks that the attachment's bytes read back intact and that the email
     * callback fires with an empty message.
     */
    @Test
    public void emailOpensChooserWithAttachmentAndCallsBack() throws Exception {
        // The target SDK of a game built today.
        activity.getApplicationInfo().targetSdkVersion = Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        Bridge.setEmailCallback("Game", "OnEmail");
        byte[] attachment = "%PDF-1.4 mail".getBytes();
        Bridge.openEmailClient("to@mail.example", "subject", "body", attachment, "doc.pdf");

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Chose email client", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertArrayEquals(new String[]{"to@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("body", mail.getStringExtra(Intent.EXTRA_TEXT));
        ArrayList<Uri> uris = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // The URI is made from the authority, the files root name and the given file name, so
        // doc.pdf maps to .../files/doc.pdf.
        assertEquals(Arrays.asList(Uri.parse("content://com.solrerio.android.unityplugin.fileprovider/files/doc.pdf")), uris);
        assertTrue((mail.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // Reading through the resolver shows the bytes were written where the provider looks for
        // them.
        assertArrayEquals(attachment, activity.getContentResolver().openInputStream(uris.get(0)).readAllBytes());
        assertEquals(Arrays.asList("Game.OnEmail('')"), sentToUnity());
    }

    @Test
    public void emailWithoutAttachmentHasNoStream() {
        // A null byte array, even with a file name given, still opens the chooser but adds no
        // stream extra.
        Bridge.openEmailClient("to@mail.example", "subject", "body", null, "doc.pdf");

        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(mail.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void callbacksGoOnlyWhereSet() {
        Bridge.setWebviewCallback("Game", "OnWebview");
        Bridge.setPrintCallback("Game", "OnPrint");

        Bridge.callUnityCallback(Bridge.CallbackTypes.CALLBACK_EMAIL);
        Bridge.callUnityCallback(Bridge.CallbackTypes.CALLBACK_PRINT);
        Bridge.callUnityCallback(Bridge.CallbackTypes.CALLBACK_WEBVIEW);

        // No email callback was registered, so only two messages appear, in call order: print,
        // then webview.
        assertEquals(Arrays.asList("Game.OnPrint('')", "Game.OnWebview('')"), sentToUnity());
    }

    @Test
    public void webviewLoadsPageOverActivity() {
        Bridge.setWebviewCallback("Game", "OnWebview");
        int before = content.getChildCount();
        String url = "http://www.site.example/page";
        Bridge.openWebview(url);

        FrameLayout frame = (FrameLayout) content.getChildAt(before);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, frame.getLayoutParams().width);
        WebView webView = (WebView) frame.getChildAt(0);
        ShadowWebView shadowWebView = shadowOf(webView);
        assertEquals(url, shadowWebView.getLastLoadedUrl());
        assertEquals("no-cache", shadowWebView.getLastAdditionalHttpHeaders().get("Cache-Control"));
        assertEquals("no-cache", shadowWebView.getLastAdditionalHttpHeaders().get("Pragma"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowWebView.getWebViewClient();
        // The same host without www stays in the WebView, returning false and starting nothing. A
        // different host is passed to an ACTION_VIEW intent and returns true.
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://site.example/other"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://elsewhere.example/"));
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("http://elsewhere.example/"), outside.getData());
        // From here on, startActivity fails when no activity resolves the intent. The next
        // assertion shows the client still returns true.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(webView, "http://no-app-opens.example/"));

        // Finishing the load hides the progress view and sends the webview callback exactly once.
        client.onPageFinished(webView, url);
        assertEquals(View.GONE, frame.getChildAt(1).getVisibility());
        assertEquals(Arrays.asList("Game.OnWebview('')"), sentToUnity());

        // A host lookup error shows up as a toast.
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "not found", url);
        assertEquals("Could not load page", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webviewInRectangleReplacesOpenOneAndCloses() {
        int before = content.getChildCount();
        Bridge.openWebview("http://site.example");
        Bridge.openWebview("http://site.example", 50, 100, 600, 400);

        assertEquals(before + 1, content.getChildCount());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(before).getLayoutParams();
        assertEquals(600, params.width);
        assertEquals(400, params.height);
        assertEquals(50, params.leftMargin);
        assertEquals(100, params.topMargin);

        // Removes the frame, bringing the count back to where it started.
        Bridge.closeWebview();
        assertEquals(before, content.getChildCount());
    }

    @Test
    public void offlineOpensNothing() {
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        int before = content.getChildCount();

        Bridge.openWebview("http://site.example");
        Bridge.openPrint(new byte[]{1}, "doc.pdf", "application/pdf");

        assertEquals(before, content.getChildCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("This page needs a connection to the internet!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void printHandsDocumentToDialogPageAndCallsBackOnClose() {
        Bridge.setPrintCallback("Game", "OnPrint");
        byte[] document = "%PDF-1.4 print".getBytes();
        Bridge.openPrint(document, "print.pdf", "application/pdf");

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintDialogActivity.class.getName(), intent.getComponent().getClassName());
        PrintDialogActivity dialog = Robolectric.buildActivity(PrintDialogActivity.class, intent).setup().get();
        ShadowWebView shadowWebView = shadowOf(dialog.myWebView);
        assertEquals(PrintDialogActivity.PRINT_DIALOG_URL, shadowWebView.getLastLoadedUrl());

        PrintDialogActivity.PrintDialogInterface page = (PrintDialogActivity.PrintDialogInterface)
                shadowWebView.getJavascriptInterface(PrintDialogActivity.JS_INTERFACE);
        assertEquals("application/pdf", page.getType());
        assertEquals("print.pdf", page.getTitle());
        assertEquals("base64", page.getEncoding());
        // getContent reads the URI that openPrint put on the intent, so decoding returns the
        // original bytes.
        assertArrayEquals(document, Base64.decode(page.getContent(), Base64.DEFAULT));

        // Simulates the dialog page finishing. The client answers by loading the injected script.
        shadowWebView.getWebViewClient().onPageFinished(dialog.myWebView, PrintDialogActivity.PRINT_DIALOG_URL);
        assertTrue(shadowWebView.getLastLoadedUrl().startsWith("javascript:printDialog.setPrintDocument("));

        // A message without the close marker leaves the activity open and sends nothing.
        page.onPostMessage("cp-dialog-on-load");
        assertFalse(dialog.isFinishing());
        assertTrue(sentToUnity().isEmpty());
        page.onPostMessage("cp-dialog-on-close");
        assertTrue(dialog.isFinishing());
        assertEquals(Arrays.asList("Game.OnPrint('')"), sentToUnity());
    }

    @Test
    public void printOfEmptyDocumentSaysFileNotAccessible() {
        // A zero-length document is rejected: no activity starts, and only the toast appears.
        Bridge.openPrint(new byte[0], "print.pdf", "application/pdf");

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("Could not access file.", ShadowToast.getTextOfLatestToast());
    }
}
