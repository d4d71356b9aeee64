/*
 * Static wrappers that build a Toasty toast in the matching style (normal, info, success or error)
 * on the application Context and show it at once. Message, status and the icon flag are passed
 * through unchanged, so callers need no Activity.
 */
package com.talmevia;

import com.brimeto.nativeutility.toasty.Toasty;

public class Toast
{
    public static void normal(String message, int status)
    {
        Toasty.normal(SquidApplication.Instance(), message, status).show();
    }

    public static void info(String message, int status, boolean withIcon)
    {
        Toasty.info(SquidApplication.Instance(), message, status, withIcon).show();
    }

    public static void success(String message, int status, boolean withIcon)
    {
        Toasty.success(SquidApplication.Instance(), message, status, withIcon).show();
    }

    public static void error(String message, int status, boolean withIcon)
    {
        Toasty.error(SquidApplication.Instance(), message, status, withIcon).show();
    }
}
