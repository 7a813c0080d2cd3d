/*
 * Builds the cross-promotion card's whole view tree in code on each show(), from the queue's first
 * MediaItem, and only then shows the dialog over a dimmed, translucent window. When a listener is
 * set, it hears onShow and onAdShow after the window is up, onAdClick before the link opens, and
 * onClose on every dismissal.
 */
package ui;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtafen.service.core.FileDownloader;

import java.io.File;

import app.download.MediaItem;
import app.download.MediaQueue;
import listener.AdListener2;

/**
 * The cross-promotion card: the first item of the queue with its picture (once downloaded) or its
 * caption, and a button that opens its link or its store page. The close button appears after the
 * queue's closeStartDelay seconds.
 */
public class AdCardDialog extends Dialog {
    private final MediaQueue queue;
    /**
     * May stay null. Each callback checks it at the moment it fires, so a listener set after
     * show() still gets onAdClick and onClose but misses onShow and onAdShow.
     */
    private AdListener2<MediaItem> listener;

    public AdCardDialog(Context context, MediaQueue queue) {
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.queue = queue;
    }

    public void setListener(AdListener2<MediaItem> listener) {
        this.listener = listener;
    }

    /**
     * Converts dp to pixels by the display density and truncates: at density 1.33125, dp(16) is
     * 21.3, which becomes 21.
     */
    private int dp(int value) {
        return (int) (value * getContext().getResources().getDisplayMetrics().density);
    }

    @Override
    public void show() {
        // With an empty list, show() returns before super.show(), so the dialog stays hidden and
        // no listener call fires.
        MediaItem item = queue.items.isEmpty() ? null : queue.items.get(0);
        if (item == null) return;
        Context context = getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);
        card.setBackgroundColor(Color.WHITE);
        card.setPadding(dp(16), dp(16), dp(16), dp(16));

        TextView title = new TextView(context);
        title.setText(item.title != null ? item.title : queue.title);
        title.setTextColor(Color.BLACK);
        title.setTextSize(18);
        card.addView(title);

        // The item's image URL picks the downloaded file, and the item's own url is used when the
        // image URL is null.
        File file = FileDownloader.getFileForUrl(item.imageUrl != null ? item.imageUrl : item.url);
        // A missing file, or one that decodeFile can't turn into an image (it returns null then),
        // leads to the text placeholder in the else branch.
        Bitmap bitmap = file.isFile() ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap != null) {
            MediaItem.FileSource source = item.openStream(file);
            if (source != null) source.close();
            ImageView image = new ImageView(context);
            image.setImageBitmap(bitmap);
            image.setAdjustViewBounds(true);
            // The width is 280dp and -2 is WRAP_CONTENT, so with adjustViewBounds the height
            // follows the picture's aspect ratio.
            card.addView(image, new LinearLayout.LayoutParams(dp(280), -2));
        } else {
            TextView placeholder = new TextView(context);
            placeholder.setText(item.alternativeText);
            placeholder.setTextColor(Color.WHITE);
            placeholder.setGravity(Gravity.CENTER);
            placeholder.setBackgroundColor(Color.rgb(40, 110, 90));
            card.addView(placeholder, new LinearLayout.LayoutParams(dp(280), dp(160)));
        }

        TextView caption = new TextView(context);
        caption.setText(item.caption);
        caption.setTextColor(Color.DKGRAY);
        card.addView(caption);

        Button button = new Button(context);
        button.setText(item.buttonText);
        button.setOnClickListener(v -> {
            if (listener != null) listener.onAdClick(item);
            // A non-empty link wins; a null or empty one falls back to a market details URI built
            // from the item's packageName.
            String link = item.link != null && !item.link.isEmpty() ? item.link
                    : "market://details?id=" + item.packageName;
            try {
                // NEW_TASK lets the start work from a non-activity context. When no app handles
                // the URI, the exception is caught and printed, so the tap opens nothing.
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        });
        card.addView(button);

        Button close = new Button(context);
        close.setText("Close");
        close.setVisibility(View.INVISIBLE);
        close.setOnClickListener(v -> dismiss());
        // closeStartDelay counts seconds: a delay of 3 reveals the button 3000 ms later on the
        // main thread, and 0 reveals it on the next pass of the loop.
        new Handler(Looper.getMainLooper()).postDelayed(() -> close.setVisibility(View.VISIBLE), queue.closeStartDelay * 1000L);
        card.addView(close);

        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.argb(160, 0, 0, 0));
        root.addView(card, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        setContentView(root);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOnDismissListener(d -> {
            if (listener != null) listener.onClose();
        });
        super.show();
        if (listener != null) {
            listener.onShow();
            listener.onAdShow(item);
        }
    }
}
