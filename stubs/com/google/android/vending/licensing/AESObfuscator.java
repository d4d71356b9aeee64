// Stand-in for the Play licensing library's obfuscator of stored licence responses. The licence
// server stand-in stores no response, so there is nothing for it to obfuscate.
package com.google.android.vending.licensing;

public class AESObfuscator {
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
