/*
 * Holds int ids of three plurals resources, which are quantity-dependent strings. The values skip
 * 2131820548 between the second and third fields.
 */
package ixtafen.k3dengine;

public final class R$plurals {

    private R$plurals() {
    }

    public static final int exo_controls_fastforward_by_amount_description = 2131820546;
    public static final int exo_controls_rewind_by_amount_description = 2131820547;
    public static final int mtrl_badge_content_description = 2131820549;
}
