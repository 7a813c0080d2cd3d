package engine;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/**
 * Stand-in for the photo picker library's crop hook: the app crops currentUri into destinationUri
 * and answers through fragment's onActivityResult with requestCode.
 */
public interface CropEngine {
    void onStartCrop(Fragment fragment, Uri currentUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode);
}
