/*
 * Holds int ids of five raw resources. The four ew_policy_ ids run from 2131886084 to 2131886087
 * without a gap, and then keep jumps to 2131886089.
 */
package ixtafen.k3dengine;

public final class R$raw {

    private R$raw() {
    }

    public static final int ew_policy_cn_policy = 2131886084;
    public static final int ew_policy_cn_terms = 2131886085;
    public static final int ew_policy_gp_policy = 2131886086;
    public static final int ew_policy_gp_terms = 2131886087;
    public static final int keep = 2131886089;
}
