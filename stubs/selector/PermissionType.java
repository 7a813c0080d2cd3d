package selector;

/**
 * Stand-in for the photo picker library's media types (see picker.ImagePicker): only images are
 * asked for here.
 */
public final class PermissionType {
    public static final int IMAGE = 1;

    public static int ofImage() {
        return IMAGE;
    }
}
