/*
 * Themes the pull-to-refresh spinner from the usage color and the light or dark theme; the layout
 * editor keeps the library defaults.
 */
package lib3c.ui.widgets;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.AppHelper;

public class lib3c_swipe_refresh extends SwipeRefreshLayout {
    public lib3c_swipe_refresh(@NonNull Context context) {
        this(context, null);
    }

    public lib3c_swipe_refresh(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        if (isInEditMode()) {
            return;
        }

        final boolean light = AppHelper.isLightTheme();
        final int mainColor = AppHelper.getUsageColor();
        // The progress background is the usage color with its alpha capped at 0x80.
        final int backColor = (mainColor & 0x80FFFFFF);
        final int textColor = light ? Color.BLACK : Color.WHITE;
        // The spinner cycles through the usage color, then black or white to contrast with the
        // theme, then the usage color again.
        setColorSchemeColors(mainColor, textColor, mainColor);

        setProgressBackgroundColorSchemeColor(backColor);
        // Outline shadow colors can only be set from API 28 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setOutlineAmbientShadowColor(light ? 0x80000000 : 0xFF00FF00);
            setOutlineSpotShadowColor(light ? 0x40000000 : 0xFF0000FF);
        }
    }
}
