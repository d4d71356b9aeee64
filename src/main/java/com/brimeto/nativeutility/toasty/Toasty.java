/*
 * Builds a Toast whose view is a padded TextView in white on a fixed background colour per kind,
 * with a left icon when asked; every public method goes through custom, and normal never passes an
 * icon. The caller must call show() on the result.
 */
package com.brimeto.nativeutility.toasty;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;
import android.widget.Toast;

import com.brimeto.nativeutility.R;

/**
 * Toasts that show their text in white on the kind's own colour, with the kind's icon on the left
 * when asked. Each call returns the Toast unshown.
 */
public class Toasty {
    private static final int NORMAL_COLOR = Color.rgb(53, 58, 62);
    private static final int INFO_COLOR = Color.rgb(21, 101, 192);
    private static final int SUCCESS_COLOR = Color.rgb(46, 125, 50);
    private static final int ERROR_COLOR = Color.rgb(198, 40, 40);

    public static Toast normal(Context context, CharSequence message, int duration) {
        return custom(context, message, duration, NORMAL_COLOR, 0);
    }

    public static Toast info(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, INFO_COLOR, withIcon ? R.drawable.toasty_info : 0);
    }

    public static Toast success(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, SUCCESS_COLOR, withIcon ? R.drawable.toasty_success : 0);
    }

    public static Toast error(Context context, CharSequence message, int duration, boolean withIcon) {
        return custom(context, message, duration, ERROR_COLOR, withIcon ? R.drawable.toasty_error : 0);
    }

    /** iconRes 0 shows no icon. */
    private static Toast custom(Context context, CharSequence message, int duration, int color, int iconRes) {
        // Twelve density-independent pixels converted to pixels and truncated: density 1.5 gives
        // 18, density 2.0 gives 24.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView view = new TextView(context);
        view.setText(message);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        view.setPadding(padding, padding, padding, padding);
        view.setCompoundDrawablePadding(padding);
        // Only the left slot is used; a resource id of 0 leaves it empty, which is how "no icon"
        // is expressed.
        view.setCompoundDrawablesWithIntrinsicBounds(iconRes, 0, 0, 0);

        Toast toast = new Toast(context);
        // The duration is passed through unchecked, for example Toast.LENGTH_SHORT or
        // Toast.LENGTH_LONG.
        toast.setDuration(duration);
        toast.setView(view);
        return toast;
    }
}
