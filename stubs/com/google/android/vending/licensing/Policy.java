// Stand-in for the Play licensing library's Policy: the response codes, with the library's values.
package com.google.android.vending.licensing;

public interface Policy {
    int LICENSED = 0x0100;
    int NOT_LICENSED = 0x0231;
}
