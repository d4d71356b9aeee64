// Stand-in for the Miniclip framework's game activity: a Unity activity that keeps its window in
// immersive full-screen mode.
package com.miniclip;

import android.view.View;

import com.unity3d.player.UnityPlayerActivity;

public class GameActivity extends UnityPlayerActivity {
    static final int IMMERSIVE_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public void SetImmersiveModeFlag() {
        getWindow().getDecorView().setSystemUiVisibility(IMMERSIVE_FLAGS);
    }

    /** Puts the immersive flags back whenever the system changes the window's visibility. */
    public void SetSystemVisibilityChangeListener() {
        getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                SetImmersiveModeFlag();
            }
        });
    }
}
