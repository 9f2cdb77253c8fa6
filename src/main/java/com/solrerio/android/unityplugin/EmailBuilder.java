/*
 * Builds a send-multiple email intent that holds the recipient, subject, body and an optional file
 * attachment exposed through FileProvider. getEmailIntent fills the fields, then addAttachment
 * resolves each path through FileUtilities and adds only the Uris that resolve.
 */
package com.solrerio.android.unityplugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

public class EmailBuilder {

    private static final String TAG = EmailBuilder.class.getSimpleName();

    public static Intent getEmailIntent(Context context, String emailTo, String subject, String body, String pathToAttachment) {
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);

        // message/rfc822 narrows the chooser mainly to email-capable apps.
        emailIntent.setType("message/rfc822");

        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{emailTo});

        //Subject and body
        emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
        emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, body);

        //Adding the attachment:
        //Attaching files to a Multiple Intent
        String[] pathFiles = { pathToAttachment };
        addAttachment(context, emailIntent, pathFiles);

        return emailIntent;
    }

    /**
     *
     * @param context
     * @param emailIntent
     * @param filePaths
     * @return true if the total amount of attachment files could be found. false otherwise.
     */
    private static boolean addAttachment(Context context, Intent emailIntent, String[] filePaths) {
        ArrayList<Uri> uris = new ArrayList<>();

        for (String path : filePaths) {
            Uri uri = FileUtilities.getUriFromPath(context, path);
            if (uri != null) {
                uris.add(uri);
            }
        }

        if (uris.size() > 0) {
            emailIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
            // Grants the receiving app read access to the content Uris; it is set only when at
            // least one attachment resolved.
            emailIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        // For example, one path that fails to resolve leaves 0 Uris against 1 path, so this
        // returns false.
        return filePaths.length == uris.size();
    }

}
