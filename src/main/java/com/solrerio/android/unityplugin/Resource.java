/*
 * Looks up resource ids by name at runtime in the host activity's package, covering layouts, view
 * ids and strings. Each getter passes a resource type to getResId, which throws instead of
 * returning 0.
 */
package com.solrerio.android.unityplugin;

import android.app.Activity;
import android.content.res.Resources;
import android.util.Log;

import java.util.MissingResourceException;

/**
 * Class for retrieving resources of the project by their name.
 */
public class Resource {

    private static final String TAG = Resource.class.getSimpleName();

    private String packageName;
    private String activityName;
    private Resources resources;

    public Resource(Activity activity){
        packageName = activity.getPackageName();
        resources = activity.getResources();
        activityName = activity.getClass().getSimpleName();
    }

    public int getLayout(String name){
        return getResId(name, "layout");
    }

    public int getId(String name){
        return getResId(name, "id");
    }

    public int getString(String name) {
        return getResId(name, "string");
    }

    /**
     * For example, getLayout("main") asks for R.layout.main in packageName; getIdentifier returns
     * 0 when nothing matches, and that becomes a MissingResourceException carrying the activity
     * name and the resource name.
     */
    private int getResId(String name, String type) {
        Log.d(TAG, "Requesting resource: " + packageName + "." + activityName + " -> R." + type + "." +
                name);
        int res = resources.getIdentifier(name, type, packageName);
        if (res == 0) {
            throw new MissingResourceException("Requested resource could not be found.", activityName, name);
        }
        return res;
    }
}
