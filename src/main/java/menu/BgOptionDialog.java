/*
 * A full-width dialog anchored to the bottom, with two options. The constructor inflates the
 * layout and shows the dialog at once, so setCallback is chained after construction. Each option
 * dismisses the dialog and then calls its callback method if one is set; with no callback, a tap
 * only closes it.
 */
package menu;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ixtafen.paperone.R;

/**
 * The drawing page's background menu: background colour or background photo. Creating the dialog
 * also shows it; a choice closes it and is passed to the callback.
 */
public class BgOptionDialog extends Dialog {
    private Callback callback;

    public BgOptionDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.bg_option_dialog);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);
        findViewById(R.id.bg_option_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) callback.onOpenChangeBg();
            }
        });
        findViewById(R.id.bg_option_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (callback != null) callback.onPickPhoto();
            }
        });
        // The dialog is already showing when setCallback runs, which still works because the
        // listeners read callback only when tapped.
        show();
    }

    public BgOptionDialog setCallback(Callback callback) {
        this.callback = callback;
        return this;
    }

    public interface Callback {
        void onOpenChangeBg();

        void onPickPhoto();
    }
}
