/*
 * Checks and requests Android runtime permissions. The static has* checks pass only when every
 * listed permission is granted; they pick the media permissions by type on Android 13 and above,
 * and the old external storage permission below it. Requests go through a PermissionFragment: only
 * permissions not yet granted are asked for, and the callback is stored on that fragment.
 * handlePermissionResult later turns the grant results into onGranted or onDenied. The instance
 * methods are reached through the lazily created singleton from getInstance.
 */
package app.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

import common.ActivityUtils;
import common.VersionUtils;
import media.PermissionType;
import fragment.PermissionFragment;

/**
 * 权限请求工具
 */

public class PermissionUtils {
    /**
     * Created on the first getInstance call and then reused.
     */
    private static PermissionUtils instance;

    private PermissionUtils() {
    }

    /**
     * True when every permission is granted, checked against the application context; the loop
     * stops at the first one that is not. A null or empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(
                        context.getApplicationContext(), permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Double-checked creation: the outer test skips locking once the instance exists, and the
     * inner test stops two threads that both saw null from each creating one.
     */
    public static PermissionUtils getInstance() {
        if (instance == null) {
            synchronized (PermissionUtils.class) {
                if (instance == null) {
                    instance = new PermissionUtils();
                }
            }
        }

        return instance;
    }

    public static boolean hasCameraPermission(Context context) {
        final String[] PERMISSIONS_STORAGE = {
                android.Manifest.permission.CAMERA
        };
        return hasPermissions(context, PERMISSIONS_STORAGE);
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static boolean hasAudioPermission(Context context) {
        final String[] PERMISSIONS_STORAGE = {
                android.Manifest.permission.READ_MEDIA_AUDIO
        };
        return hasPermissions(context, PERMISSIONS_STORAGE);
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static boolean hasImagesPermission(Context context) {
        final String[] PERMISSIONS_STORAGE = {
                android.Manifest.permission.READ_MEDIA_IMAGES
        };
        return hasPermissions(context, PERMISSIONS_STORAGE);
    }

    /**
     * On Android 13 and above, gif selects the media type: image, video or audio each need their
     * own permission, and any other value needs both images and video. Below that level,
     * READ_EXTERNAL_STORAGE alone decides, whatever gif is.
     */
    public static boolean hasStoragePermission(int gif, Context context) {
        if (VersionUtils.isTiramisuOrAbove()) {
            if (gif == PermissionType.imageType()) return hasImagesPermission(context);
            if (gif == PermissionType.videoType()) return hasVideoPermission(context);
            if (gif == PermissionType.audioType()) return hasAudioPermission(context);
            return hasImagesPermission(context) && hasVideoPermission(context);
        }
        final String[] PERMISSIONS_STORAGE = {
                android.Manifest.permission.READ_EXTERNAL_STORAGE
        };
        return hasPermissions(context, PERMISSIONS_STORAGE);
    }

    @RequiresApi(api = Build.VERSION_CODES.TIRAMISU)
    public static boolean hasVideoPermission(Context context) {
        final String[] PERMISSIONS_STORAGE = {
                android.Manifest.permission.READ_MEDIA_VIDEO
        };
        return hasPermissions(context, PERMISSIONS_STORAGE);
    }

    /**
     * Same result as hasPermissions.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }

    public static boolean hasWriteStoragePermission(Context context) {
        final String[] PERMISSIONS_STORAGE = {
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        return hasPermissions(context, PERMISSIONS_STORAGE);
    }

    /**
     * Does nothing and calls no callback when the fragment's activity is invalid or the fragment
     * is not a PermissionFragment. Before Android 6.0 there are no runtime permission requests, so
     * the callback gets onGranted at once.
     */
    private void requestPermissionsInternal(Fragment fragment, List<String[]> permissions, int requestCode, PermissionCallback finalPermissionCallback) {
        if (ActivityUtils.isActivityInvalid(fragment.getActivity())) {
            return;
        }
        if (fragment instanceof PermissionFragment) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                if (finalPermissionCallback != null) {
                    finalPermissionCallback.onGranted();
                }
            } else {
                FragmentActivity activity = fragment.getActivity();
                List<String> deniedPermissions = new ArrayList<>();
                // Flattens all the arrays and keeps only the permissions not yet granted, so the
                // system dialog asks just for those; duplicates across arrays are kept.
                for (String[] strings : permissions) {
                    for (String permission : strings) {
                        if (ContextCompat.checkSelfPermission(activity, permission)
                                != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permission);
                        }
                    }
                }

                if (deniedPermissions.size() > 0) {
                    PermissionFragment permissionFragment = (PermissionFragment) fragment;
                    // The callback is stored on the fragment before the request is made, because
                    // the result arrives later through the fragment.
                    permissionFragment.setPermissionCallback(finalPermissionCallback);
                    String[] arrays = new String[deniedPermissions.size()];
                    deniedPermissions.toArray(arrays);
                    fragment.requestPermissions(arrays, requestCode);
                } else if (finalPermissionCallback != null) {
                    // 这个回调将会马上执行
                    finalPermissionCallback.onGranted();
                }
            }
        }
    }

    /**
     * Calls onGranted only when PermissionResultUtils.isAllGranted accepts the results, and
     * onDenied otherwise; the callback must not be null.
     */
    public void handlePermissionResult(int[] grantResults, PermissionCallback permissionCallback) {
        if (PermissionResultUtils.isAllGranted(grantResults)) {
            permissionCallback.onGranted();
        } else {
            permissionCallback.onDenied();
        }
    }

    /**
     * Wraps the single array in a list and requests it with the fixed request code 10086. The
     * parameter named activity is a Fragment, and a request is made only if it is a
     * PermissionFragment.
     */
    public void requestPermissions(Fragment activity, String[] permissions, PermissionCallback permissionCallback) {
        List<String[]> list = new ArrayList<>();
        list.add(permissions);
        requestPermissionsInternal(activity, list, 10086, permissionCallback);
    }
}
