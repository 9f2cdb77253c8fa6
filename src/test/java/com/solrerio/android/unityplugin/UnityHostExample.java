/*
 * Walks through what a game host does with Bridge and prints each step to standard output,
 * asserting nothing. It starts the launcher activity, publishes it through
 * UnityPlayer.currentActivity and registers all three callbacks before any Bridge call, so the
 * messages listed on the last line are the ones those calls send. It then opens a full-screen and
 * a rectangle webview, closes it, sends an email with an attachment, and starts printing. Each
 * getNextStartedActivity takes the intent started by the call just before it.
 */
package com.solrerio.android.unityplugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does what the Unity game does: starts on the launcher screen, hands its activity to
 * UnityPlayer, registers the callbacks and calls Bridge. Run: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void run() throws Exception {
        // Cleared as in the other test classes, so the email attachment resolves under this run's
        // files folder.
        BridgeTest.forgetFileProviderRoots();
        Activity activity = Robolectric.setupActivity(MainTestActivity.class);
        ViewGroup content = activity.findViewById(android.R.id.content);
        System.out.println("launcher started " + activity.getLocalClassName());

        UnityPlayer.currentActivity = activity;
        Bridge.setWebviewCallback("WebviewHandler", "OnWebviewLoaded");
        Bridge.setEmailCallback("EmailHandler", "OnEmailSent");
        Bridge.setPrintCallback("PrintHandler", "OnPrintClosed");

        Bridge.openWebview("https://www.example.com");
        showWebview("openWebview(url)", content);
        Bridge.openWebview("https://www.example.com", 50, 100, 600, 400);
        showWebview("openWebview(url, 50, 100, 600, 400)", content);
        Bridge.closeWebview();
        System.out.println("closeWebview(): views over the game = " + (content.getChildCount() - 1));

        Bridge.openEmailClient("player@mail.example", "My car", "See the attachment.",
                "%PDF-1.4".getBytes(), "car.pdf");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("openEmailClient(): started " + chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)
                + " for " + mail.getAction() + ", attachment " + mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

        // The started intent carries the data URI and MIME type that PrintDialogActivity reads
        // later.
        Bridge.openPrint("%PDF-1.4".getBytes(), "car.pdf", "application/pdf");
        Intent print = shadowOf(activity).getNextStartedActivity();
        System.out.println("openPrint(): started " + print.getComponent().getShortClassName()
                + " with " + print.getData() + " (" + print.getType() + ")");

        System.out.println("sent to the game: " + BridgeTest.sentToUnity());
    }

    private static void showWebview(String call, ViewGroup content) {
        // Takes the newest child of the content view as the webview frame, with its WebView first,
        // which is the layout BridgeTest checks openWebview builds.
        ViewGroup frame = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        System.out.println(call + ": webview " + frame.getLayoutParams().width + "x"
                + frame.getLayoutParams().height + " loading "
                + shadowOf((WebView) frame.getChildAt(0)).getLastLoadedUrl());
    }
}
