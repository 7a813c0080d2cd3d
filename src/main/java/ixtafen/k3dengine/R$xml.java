/*
 * Holds int ids of nine XML resources as compile-time constants that javac inlines into the
 * classes that read them. The values rise with the alphabetical names but skip numbers, for
 * example from 2132148226 to 2132148228.
 */
package ixtafen.k3dengine;

public final class R$xml {

    private R$xml() {
    }

    public static final int dummy_paths = 2132148226;
    public static final int filepaths = 2132148228;
    public static final int image_share_filepaths = 2132148230;
    public static final int network_security_config = 2132148231;
    /**
     * standalone_badge is 2132148233, and its four variant ids follow one apart, from 2132148234
     * to 2132148237.
     */
    public static final int standalone_badge = 2132148233;
    public static final int standalone_badge_gravity_bottom_end = 2132148234;
    public static final int standalone_badge_gravity_bottom_start = 2132148235;
    public static final int standalone_badge_gravity_top_start = 2132148236;
    public static final int standalone_badge_offset = 2132148237;
}
