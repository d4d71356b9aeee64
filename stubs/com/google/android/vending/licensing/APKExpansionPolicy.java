// Stand-in for the Play licensing library's expansion-file policy. The licence server stand-in
// refuses every check, so no response, and no expansion-file address, is ever stored here.
package com.google.android.vending.licensing;

import android.content.Context;

public class APKExpansionPolicy implements Policy {
    public APKExpansionPolicy(Context context, AESObfuscator obfuscator) {
    }

    /** Drops stored responses; the stand-in stores none. */
    public void resetPolicy() {
    }
}
