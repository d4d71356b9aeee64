/*
 * Shows one toast of each UnityToast kind and checks, through Robolectric's record of the latest
 * toast, its text, duration, left icon and background colour. Four distinct colours in the set
 * show that each kind has its own.
 */
package com.brimeto.nativeutility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.drawable.ColorDrawable;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class UnityToastTest {
    /** Checks the latest toast shown and gives its colour. */
    public static int shown(String text, int length, boolean withIcon) {
        // Only the newest toast is checked, so this must follow each show directly.
        Toast toast = ShadowToast.getLatestToast();
        // Fails with ClassCastException if the toast's view is not a TextView.
        TextView view = (TextView) toast.getView();
        assertEquals(text, view.getText().toString());
        assertEquals(length, toast.getDuration());
        if (withIcon) {
            // Index 0 of the compound drawables is the left one.
            assertNotNull(view.getCompoundDrawables()[0]);
        } else {
            assertNull(view.getCompoundDrawables()[0]);
        }
        // Also fails if the background is not a plain ColorDrawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void eachKindShowsItsTextLengthAndColourWithTheIconOnlyWhenAsked() {
        Robolectric.buildActivity(MainActivity.class).setup();
        Set<Integer> colours = new HashSet<>();
        UnityToast.normal("plain", Toast.LENGTH_SHORT);
        colours.add(shown("plain", Toast.LENGTH_SHORT, false));
        UnityToast.info("info", Toast.LENGTH_LONG, true);
        colours.add(shown("info", Toast.LENGTH_LONG, true));
        UnityToast.success("done", Toast.LENGTH_SHORT, false);
        colours.add(shown("done", Toast.LENGTH_SHORT, false));
        UnityToast.error("failed", Toast.LENGTH_LONG, true);
        colours.add(shown("failed", Toast.LENGTH_LONG, true));
        assertEquals(4, colours.size());
        // Each UnityToast call shows its toast itself, one per call.
        assertEquals(4, ShadowToast.shownToastCount());
    }
}
