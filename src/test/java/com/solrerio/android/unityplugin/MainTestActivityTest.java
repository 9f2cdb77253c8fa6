/*
 * Robolectric tests for the launcher test screen: clicking each button triggers the matching
 * Bridge call, and Resource maps names to the generated R values. The email check compares the
 * attachment, read back through the content resolver, with the PDF in src/main/assets, read by a
 * path relative to the working directory, so the test must run from the module root.
 * FileProvider's cache is cleared before the activity starts, as in BridgeTest.
 */
package com.solrerio.android.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.MissingResourceException;

@RunWith(RobolectricTestRunner.class)
public class MainTestActivityTest {

    private MainTestActivity activity;

    @Before
    public void setUp() throws Exception {
        BridgeTest.forgetFileProviderRoots();
        activity = Robolectric.setupActivity(MainTestActivity.class);
    }

    @Test
    public void buttonsRunTheirBridgeCalls() throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        int before = content.getChildCount();

        activity.findViewById(R.id.emailButton).performClick();
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri attachment = mail.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        assertArrayEquals(Files.readAllBytes(Paths.get("src/main/assets/ToyCarMarker_all_print.pdf")),
                activity.getContentResolver().openInputStream(attachment).readAllBytes());

        // The half-screen button opens a 600-wide webview. The full-screen button then replaces it
        // at the same child index with MATCH_PARENT width.
        activity.findViewById(R.id.webviewHalfscreenButton).performClick();
        assertEquals(600, content.getChildAt(before).getLayoutParams().width);
        activity.findViewById(R.id.webviewButton).performClick();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, content.getChildAt(before).getLayoutParams().width);
        activity.findViewById(R.id.closeWebviewButton).performClick();
        assertEquals(before, content.getChildCount());

        // The print button's intent names PrintDialogActivity and carries the title that getTitle
        // later hands to the dialog page.
        activity.findViewById(R.id.printButton).performClick();
        Intent print = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrintDialogActivity.class.getName(), print.getComponent().getClassName());
        assertEquals("print.pdf", print.getStringExtra("title"));
    }

    @Test
    public void resourcesByName() {
        Resource resource = new Resource(activity);

        assertEquals(R.layout.activity_main_test, resource.getLayout("activity_main_test"));
        assertEquals(R.id.container, resource.getId("container"));
        assertEquals(R.string.app_name, resource.getString("app_name"));
        // An unknown name throws MissingResourceException.
        assertThrows(MissingResourceException.class, () -> resource.getLayout("missing_layout"));
    }
}
