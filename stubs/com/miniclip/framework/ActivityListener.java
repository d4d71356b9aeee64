// Stand-in for the Miniclip framework's activity listener: the lifecycle calls the game activity
// forwards.
package com.miniclip.framework;

import android.content.Intent;
import android.os.Bundle;

public interface ActivityListener {
    void onStart();
    void onStop();
    void onPause();
    void onResume();
    void onDestroy();
    void onRestart();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    void onNewIntent(Intent intent);
    void onWindowFocusChanged(boolean hasFocus);
    void onLowMemory();
    void onSaveInstanceState(Bundle outState);
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
