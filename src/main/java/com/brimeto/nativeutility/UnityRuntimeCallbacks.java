/*
 * Declares an empty public class with no fields or methods.
 */
package com.brimeto.nativeutility;

public class UnityRuntimeCallbacks {}
