package picker;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.luck.picture.lib.entity.LocalMedia;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import engine.CompressEngine;
import engine.CropEngine;
import listener.ResultCallback;

/**
 * Stand-in for the photo picker library (its builder under the names this app calls). It has no
 * gallery screen of its own: forResult opens the system's image chooser (ACTION_GET_CONTENT) from
 * a headless fragment, copies the chosen image into the cache, runs the app's crop engine and then
 * its compress engine on it as the library does, and hands back the resulting file as one
 * LocalMedia. A cancelled chooser or crop calls onCancel.
 */
public final class ImagePicker {
    private static final String TAG = "picker.ImagePicker";
    static final int REQUEST_PICK = 0x5041;
    static final int REQUEST_CROP = 0x5042;

    private final Context context;
    CompressEngine compressEngine;
    CropEngine cropEngine;

    private ImagePicker(Context context) {
        this.context = context;
    }

    public static ImagePicker create(Context context) {
        return new ImagePicker(context);
    }

    /** Only images are offered, whatever the type. */
    public ImagePicker openGallery(int mimeType) {
        return this;
    }

    /** The system chooser returns one image, so the limit is always met. */
    public ImagePicker setMaxSelectNum(int max) {
        return this;
    }

    public ImagePicker setCompressEngine(CompressEngine engine) {
        compressEngine = engine;
        return this;
    }

    /** An option of the library's chain (renamed in the app); the stand-in has nothing it turns on. */
    public ImagePicker setEnabled(boolean enabled) {
        return this;
    }

    public ImagePicker setCropEngine(CropEngine engine) {
        cropEngine = engine;
        return this;
    }

    /** The system chooser shows the pictures itself, so nothing is loaded through the engine. */
    public ImagePicker setImageEngine(Object engine) {
        return this;
    }

    public void forResult(ResultCallback<LocalMedia> callback) {
        Context base = context;
        while (!(base instanceof FragmentActivity)) base = ((ContextWrapper) base).getBaseContext();
        FragmentActivity activity = (FragmentActivity) base;
        PickFragment fragment = new PickFragment();
        fragment.picker = this;
        fragment.callback = callback;
        activity.getSupportFragmentManager().beginTransaction().add(fragment, TAG).commitNow();
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE);
        fragment.startActivityForResult(intent, REQUEST_PICK);
    }

    /** Receives the chooser's and the crop engine's results, then leaves. */
    public static class PickFragment extends Fragment {
        ImagePicker picker;
        ResultCallback<LocalMedia> callback;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated after the process died: the picker and callback are gone with it.
            if (picker == null) getParentFragmentManager().beginTransaction().remove(this).commit();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (resultCode != Activity.RESULT_OK || data == null) {
                finish(null);
                return;
            }
            if (requestCode == REQUEST_PICK) {
                File file = copyToCache(data.getData());
                if (file == null) {
                    finish(null);
                } else if (picker.cropEngine != null) {
                    ArrayList<String> dataSource = new ArrayList<>();
                    dataSource.add(file.getPath());
                    File cropped = new File(requireContext().getCacheDir(), "crop_" + System.nanoTime() + ".jpg");
                    picker.cropEngine.onStartCrop(this, Uri.fromFile(file), Uri.fromFile(cropped), dataSource, REQUEST_CROP);
                } else {
                    compress(file.getPath());
                }
            } else if (requestCode == REQUEST_CROP) {
                Uri output = data.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
                if (output == null) finish(null); else compress(output.getPath());
            }
        }

        private void compress(final String path) {
            if (picker.compressEngine == null) {
                finish(path);
                return;
            }
            ArrayList<Uri> uris = new ArrayList<>();
            uris.add(Uri.fromFile(new File(path)));
            picker.compressEngine.onStartCompress(requireContext(), uris, (src, result) -> finish(result != null ? result : path));
        }

        private File copyToCache(Uri uri) {
            if (uri == null) return null;
            File file = new File(requireContext().getCacheDir(), "pick_" + System.nanoTime());
            try (InputStream in = requireContext().getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(file)) {
                if (in == null) return null;
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return file;
            } catch (IOException e) {
                return null;
            }
        }

        private void finish(String path) {
            ResultCallback<LocalMedia> cb = callback;
            callback = null;
            if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (cb == null) return;
            if (path == null) {
                cb.onCancel();
            } else {
                ArrayList<LocalMedia> list = new ArrayList<>();
                list.add(new LocalMedia(path));
                cb.onResult(list);
            }
        }
    }
}
