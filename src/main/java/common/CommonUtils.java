/*
 * Static helpers for null and empty checks, sign tests on ints, regex tests on format strings, and
 * building a tint color filter from a color resource.
 */
package common;

import android.content.Context;
import android.graphics.ColorFilter;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CommonUtils {

    public static boolean isNonEmpty(int[] dst) {
        return dst != null && dst.length > 0;
    }

    public static boolean isPositive(int value) {
        return value > 0;
    }

    public static boolean isNonZero(int value) {
        return value != 0;
    }

    /**
     * Matches an opening parenthesis, any run of non-')' characters, then a closing one, so "a(b)"
     * and "()" return true but "(b" returns false; the pattern is compiled again on every call.
     */
    public static boolean hasParentheses(String str) {
        Matcher matcher = Pattern.compile("\\([^)]*\\)").matcher(str);
        return matcher.find();
    }

    /**
     * Counts matches of '%' followed by non-'%' characters ending in a digit: "%1$s %2$s" matches
     * "%1" and "%2" and returns true, while "%s %s" has no digits and returns false.
     */
    public static boolean hasMultipleFormats(String format) {
        Matcher matcher = Pattern.compile("%[^%]*\\d").matcher(format);
        int count = 0;
        while (matcher.find()) {
            count++;
        }
        return count >= 2;
    }

    public static boolean isNotEmpty(String text) {
        return !TextUtils.isEmpty(text);
    }

    /**
     * SRC_ATOP draws the resolved color only where the target already has pixels, keeping the
     * target's alpha.
     */
    public static ColorFilter createColorFilter(Context context, int resId) {
        return BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ContextCompat.getColor(context, resId), BlendModeCompat.SRC_ATOP);
    }
}
