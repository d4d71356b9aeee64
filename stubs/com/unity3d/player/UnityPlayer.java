// Stand-in for the Unity engine's player view (the engine is not rebuilt here): a plain view that
// records the activity it was made for as currentActivity.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    public UnityPlayer(Context context) {
        super(context);
        if (context instanceof Activity) {
            currentActivity = (Activity) context;
        }
    }

    /** The engine would shut down here; the stand-in has nothing running. */
    public void quit() {
    }
}
