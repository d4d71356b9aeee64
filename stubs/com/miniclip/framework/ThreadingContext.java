// Stand-in for the Miniclip framework's threading contexts.
package com.miniclip.framework;

public enum ThreadingContext {
    AndroidUi
}
