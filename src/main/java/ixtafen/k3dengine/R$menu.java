/*
 * Holds one menu resource id as a compile-time int constant.
 */
package ixtafen.k3dengine;

public final class R$menu {

    private R$menu() {
    }

    public static final int mediation_debugger_activity_menu = 2131689473;
}
