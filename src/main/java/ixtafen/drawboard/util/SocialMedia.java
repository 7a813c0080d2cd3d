/*
 * A fixed set of social apps, each pairing an Android package name with a short lowercase label;
 * the constructor sets both public fields.
 */
package ixtafen.drawboard.util;

public enum SocialMedia {
    GOOGLE_PLUS("com.google.android.apps.plus", "google plus"),
    INSTAGRAM("com.instagram.android", "instagram"),
    FACEBOOK("com.facebook.katana", "facebook"),
    TWITTER("com.twitter.android", "twitter");

    /** 包名*/
    public String packageName;
    /** 名称*/
    public String label;

    SocialMedia(String packageName, String label) {
        this.packageName = packageName;
        this.label = label;
    }
}
