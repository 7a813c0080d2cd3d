/*
 * Chooses a typeface from a FontWeights set by numeric weight.
 */
package app.typeface;

import android.graphics.Typeface;

import androidx.annotation.Nullable;

public final class TypefaceUtils {

    @Deprecated
    @Nullable
    public static Typeface getRegularTypeface(final FontWeights fontWeights) {
        return fontWeights.getRegular();
    }

    @Nullable
    public static Typeface getTypefaceForWeight(final FontWeights fontWeights, int fontWeight) {
        // Weights 0–349 give light, 350–449 regular and 450–599 medium; everything else, including
        // negative weights and 600 and up, gives bold. So 400 gives regular and 700 gives bold.
        if (fontWeight >= 0 && fontWeight < 350) {
            return fontWeights.getLight();
        } else if (fontWeight >= 350 && fontWeight < 450) {
            return fontWeights.getRegular();
        } else if (fontWeight >= 450 && fontWeight < 600) {
            return fontWeights.getMedium();
        } else {
            return fontWeights.getBold();
        }
    }

}
