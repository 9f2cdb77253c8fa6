/*
 * Stand-in for the Unity engine's UnityPlayer, which the game brings: it holds the game's
 * activity and logs each message sent to the game instead of delivering it.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "('" + message + "')");
    }
}
