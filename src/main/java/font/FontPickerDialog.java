/*
 * pickFont reads the font directory once and keeps the .ttf and .otf names in a list. The adapter
 * and the click listener both index that same list by position. The list view becomes the dialog's
 * content, and it renders each row in the typeface loaded from its own file. A click dismisses the
 * dialog and passes the bare file name, without the directory, to the listener.
 */
package font;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the fonts that the device has under /system/fonts, each name shown in its own face. A
 * chosen file name (as DragTextControl.setFont takes it) goes to the listener and closes the dialog.
 */
public class FontPickerDialog extends Dialog {
    /**
     * Both the scan and each row's typeface load resolve names against this directory.
     */
    static final File FONT_DIR = new File("/system/fonts");

    public FontPickerDialog(Context context, int theme) {
        super(context, theme);
    }

    public void pickFont(final FontListener listener) {
        final List<String> fonts = new ArrayList<>();
        // File.list returns null when the path is missing or unreadable. The list then stays
        // empty, and the dialog opens with no rows.
        String[] names = FONT_DIR.list();
        if (names != null) {
            // Sorting happens before filtering and uses String's natural order, which is
            // case-sensitive, so "Zed.ttf" comes before "arial.ttf".
            Arrays.sort(names);
            for (String name : names) {
                String lower = name.toLowerCase();
                // The extension check is case-insensitive, so "Font.TTF" is kept, while "font.ttc"
                // and "font.xml" are left out.
                if (lower.endsWith(".ttf") || lower.endsWith(".otf")) fonts.add(name);
            }
        }
        ListView list = new ListView(getContext());
        list.setBackgroundColor(0xFFFAFAFA);
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, fonts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // super.getView may reuse convertView, so the color and typeface are set again for
                // every row, whether or not the view is recycled.
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextColor(0xFF212121);
                try {
                    // A new Typeface is created from the file each time a row is bound. A file
                    // that fails to load throws RuntimeException, and that row falls back to the
                    // default face.
                    view.setTypeface(Typeface.createFromFile(new File(FONT_DIR, fonts.get(position))));
                } catch (RuntimeException e) {
                    view.setTypeface(Typeface.DEFAULT);
                }
                return view;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is dismissed before the listener runs, so the listener can open
                // another dialog without this one on top.
                dismiss();
                listener.onFontSelected(fonts.get(position));
            }
        });
        setContentView(list);
        // setLayout comes after setContentView, and it widens the window to the screen width with
        // a height that wraps the list.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        show();
    }

    public interface FontListener {
        void onFontSelected(String fontFileName);
    }
}
