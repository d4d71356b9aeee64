/*
 * Callbacks for string lookups, LVL allow, disallow and error outcomes, and permission request
 * results.
 */
package com.brimeto.callback;

public interface IActivityCB {
  String onGetString(String key);
  String onGetString(String key, String defVal);
  void onLVLAllow(int reason, int extra, String sig, String country);
  void onLVLDisallow(int code);
  void onLVLError(int code);
  void onPermissionResult(Object permissionResult);
}
