package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's UnityPlayer, which is not rebuilt here: it writes each message that the
 * game would receive to the Android log as GameObject.method(message). Unity's own classes hold
 * the real class in a game build, so the packaged jar leaves this one out.
 */
public class UnityPlayer {
    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
    }
}
