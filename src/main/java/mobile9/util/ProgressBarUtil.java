/*
 * Tints progress bars with the theme's accent colour: with tint lists from Lollipop on, and with
 * colour filters before it.
 */
package mobile9.util;

import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.widget.ProgressBar;

import com.mobile9.zeus.R;

/**
 * Progress bar styling.
 */
public class ProgressBarUtil {

    /**
     * Colours the bar, in both its determinate and indeterminate forms, with the theme's accent
     * colour, which bars before Lollipop don't take from the theme.
     */
    public static void setup(ProgressBar bar) {
        final TypedValue value = new TypedValue();
        // When the theme has no colorAccent, the bar keeps its own colours.
        if (!bar.getContext().getTheme().resolveAttribute(R.attr.colorAccent, value, true)) {
            return;
        }
        // With references resolved, data holds the colour value itself.
        final int color = value.data;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            bar.setProgressTintList(ColorStateList.valueOf(color));
            bar.setIndeterminateTintList(ColorStateList.valueOf(color));
        } else {
            // Only the progress layer: the track behind it keeps its colour.
            final Drawable drawable = bar.getProgressDrawable();
            // A progress drawable that is not a layer drawable is tinted as a whole.
            final Drawable progress = drawable instanceof LayerDrawable ?
                    ((LayerDrawable) drawable).findDrawableByLayerId(android.R.id.progress) : drawable;
            if (progress != null) {
                // mutate limits the filter to this bar's drawable, so other bars sharing the same
                // drawable state keep their colour.
                progress.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
            final Drawable indeterminate = bar.getIndeterminateDrawable();
            if (indeterminate != null) {
                indeterminate.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
            }
        }
    }
}
