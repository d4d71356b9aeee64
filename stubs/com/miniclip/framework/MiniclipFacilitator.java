// Stand-in for the Miniclip framework's facilitator: what the game activity offers the framework.
package com.miniclip.framework;

import android.app.Activity;

public interface MiniclipFacilitator {
    Activity getActivity();
    boolean addListener(ActivityListener listener);
    boolean removeListener(ActivityListener listener);
    void queueEvent(ThreadingContext threadingContext, Runnable runnable);
}
