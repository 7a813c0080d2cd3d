/*
 * Converts arbitrary objects to double, int, long or text through their toString form, returning a
 * default on null or unparseable input instead of throwing.
 */
package common;

public class ParseUtils {
    public static double toDouble(Object input) {
      return toDoubleOr(input, 0);
    }

    /**
     * The int default widens to double; the text is trimmed first, so " 2.5 " parses to 2.5.
     */
    public static double toDoubleOr(Object input, int def) {
        if (input == null) {
            return def;
        }
        try {
            return Double.parseDouble(input.toString().trim());
        } catch (Exception e) {
            return def;
        }
    }

    public static int toInt(Object input) {
       return toIntOr(input, 0);
    }

    /**
     * Cuts at the last '.' instead of rounding: "12.9" gives 12, "-3.7" gives -3, "5." gives 5,
     * while ".5", "1.2.3" and values beyond int range fall to the default.
     */
    public static int toIntOr(Object input, int def) {
        if (input == null) {
            return def;
        }
        try {
            String str = input.toString().trim();
            if (str.contains(".")) {
                return Integer.parseInt(str.substring(0, str.lastIndexOf(".")));
            } else {
                return Integer.parseInt(str);
            }
        } catch (Exception e) {
            return def;
        }
    }

    public static long toLong(Object input) {
        return toLongOr(input, 0);
    }

    /**
     * Same truncation as toIntOr, but parsed to long, so "3000000000.7" gives 3000000000.
     */
    public static long toLongOr(Object input, long def) {
        if (input == null) {
            return def;
        }
        try {
            String str = input.toString().trim();
            if (str.contains(".")) {
                return Long.parseLong(str.substring(0, str.lastIndexOf(".")));
            } else {
                return Long.parseLong(str);
            }
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * A null input throws inside the try and yields the empty string.
     */
    public static String toText(Object input) {
        String text = "";
        try {
            text = input.toString();
        } catch (Exception ignored) {
        }
        return text;
    }
}
