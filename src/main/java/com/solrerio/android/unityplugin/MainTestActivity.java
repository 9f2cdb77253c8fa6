/*
 * Manual test screen for the bridge: it loads a PDF from assets once at startup and routes button
 * clicks to the Bridge overloads that take an explicit activity. This lets email, full and partial
 * WebView, closing and printing be tried without Unity. The fragment only inflates the button
 * layout, while the click handling lives in the activity.
 */
package com.solrerio.android.unityplugin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.io.InputStream;

public class MainTestActivity extends Activity implements View.OnClickListener {

    private static final String TAG = MainTestActivity.class.getSimpleName();

    private byte[] attachment;

    @Override
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_test);

        // Held for the activity's lifetime and reused by both email and print; it stays null if
        // the asset cannot be read.
        attachment = readFileFromAssets("ToyCarMarker_all_print.pdf");

        // After recreation the fragment manager restores the existing fragment, so adding it only
        // on first creation avoids a duplicate.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .add(R.id.container, new MainTestFragment())
                    .commit();
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class MainTestFragment extends Fragment {
        public MainTestFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_main_test, container, false);
            return rootView;
        }
    }

    @Override
    public void onClick(View v) {
        // Each check compares against a distinct id, so at most one action runs per click.
        if (v.getId() == R.id.emailButton) {
            openEmail();
        }
        if (v.getId() == R.id.webviewButton) {
            openWebview();
        }
        if (v.getId() == R.id.webviewHalfscreenButton) {
            // Requests a 600 by 400 pixel box whose top-left corner sits 50 px from the left and
            // 100 px from the top.
            openWebview(50, 100, 600, 400);
        }
        if (v.getId() == R.id.closeWebviewButton) {
            closeWebview();
        }
        if (v.getId() == R.id.printButton) {
            openPrint();
        }
    }

    private void openEmail() {
        String attachmentFilename = "attachment.pdf";
        String emailTo = "tester@mail.example";
        String subject = "demo test mail";
        String body = "demo test body";
        Bridge.openEmailClient(this, emailTo, subject, body, attachment, attachmentFilename);
    }

    private void openWebview() {
        // All zeros fail the positive-size check in WebviewActivity, which gives a full-screen
        // overlay.
        openWebview(0, 0, 0, 0);
    }

    private void openWebview(int x, int y, int w, int h) {
        Bridge.openWebview(this, "http://www.demo-site.example", x, y, w, h);
    }

    private void closeWebview() {
        Bridge.closeWebview();
    }

    private void openPrint() {
        Bridge.openPrint(this, attachment, "print.pdf", "application/pdf");
    }

    private byte[] readFileFromAssets(String filename) {
        byte[] buffer = null;
        try {
            InputStream is = getAssets().open(filename);
            try {
                // The buffer is sized from available() and filled by a single read; on IOException
                // the method returns null.
                int size = is.available();
                buffer = new byte[size];
                is.read(buffer);
            } finally {
                is.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

}
