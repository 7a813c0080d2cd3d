/*
 * Color picker panel built from the tint_color.xml asset. init adds one round button for each base
 * color in the gradient_color array, then fills a row of rectangular shade buttons from
 * gradient_color1. Tapping the base button at position N selects its color and reloads the shades
 * from gradient_color(N+1); tapping a shade, or picking from the custom dialog, goes through
 * setColor. Both paths save the color under nowPixelColor, tint the nowcolor preview and notify
 * the ColorListener. The selected button gets a white stroke, while each other button's stroke
 * matches its fill.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.App;

import com.ixtafen.paperone.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

import shape.PermissionRequest;

import app.engine2.SubscriptionPrefs;

public class ColorChooser extends LinearLayout {
    private static final String[] PRESET_COLORS = new String[]{"#000000", "#B7B3AA", "#FEFEFE", "#E9643E", "#DDAC39", "#66B8A1", "#5AA0B4"};
    /**
     * Number of shade buttons init creates; gradient_color1 must hold at least this many items, or
     * get(i) throws.
     */
    private int gradientCount = 9;
    /**
     * Set by the field initializer, which runs before init, so it is ready when init builds
     * drawables; zero in the layout editor, where App is not consulted.
     */
    private final int strokeWidth = isInEditMode() ? 0 : (int) App.getInstance().getResources().getDimension(R.dimen.strokeWidth);
    /**
     * tintColors holds the base color strings; gradientItemColors holds the shades of the group
     * now shown and is reloaded in place.
     */
    private ArrayList<String> tintColors, gradientItemColors;
    /**
     * Every array element of the parsed asset; loadGradient searches it by name each time a group
     * is shown.
     */
    private JSONArray colorArray;
    int selectedColor;
    ColorListener listener;
    LinearLayout mainLayout;
    int[] colorValues;
    /**
     * Both maps are keyed by color value, so two buttons of the same color share one key and only
     * the later drawable receives stroke updates.
     */
    HashMap<Integer, GradientDrawable> solidDrawables = new HashMap<Integer, GradientDrawable>();
    HashMap<Integer, GradientDrawable> gradientDrawables = new HashMap<Integer, GradientDrawable>();

    public ColorChooser(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Joins lines with one newline and adds none at the end: lines a and b give a, a newline, then
     * b, and CR-LF endings become plain newlines. Returns null rather than throwing when the asset
     * cannot be opened or read.
     */
    public static String readAssetText(String fileName, Context context) throws IOException {
        BufferedReader reader = null;
        try {
            StringBuilder fileContents = new StringBuilder();
            InputStream ims = context.getAssets().open(fileName);
            reader = new BufferedReader(new InputStreamReader(ims));
            String text;
            boolean firstLine = true;
            while ((text = reader.readLine()) != null) {
                if (firstLine) {
                    firstLine = false;
                } else {
                    fileContents.append('\n');
                }
                fileContents.append(text);
            }
            return fileContents.toString();
        } catch (IOException e) {
            return null;
        } finally {
            // Close failures are swallowed so they cannot replace the returned result.
            if (reader != null)
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
        }
    }

    /**
     * Appends the items of every entry whose name matches, so duplicate names concatenate and an
     * unknown name leaves the list empty. A JSONException is only logged and can leave the list
     * partly filled.
     */
    private void loadGradient(String gname) {
        gradientItemColors.clear();
        try {
            int itemCount = colorArray.length();
            for (int i = 0; i < itemCount; i++) {
                JSONObject o = colorArray.getJSONObject(i);
                if (o.getString("name").equals(gname)) {
                    JSONArray itemArry = o.getJSONArray("item");
                    for (int j = 0; j < itemArry.length(); j++) {
                        gradientItemColors.add(itemArry.getString(j));
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void showGradient(int index) {
        // Groups are numbered from one, so the first base button (index 0) loads gradient_color1.
        loadGradient("gradient_color" + (index + 1));
        LinearLayout gradientLayout = (LinearLayout) findViewById(R.id.gradientcolor);
        // This local shadows the field: the row is rebuilt for the buttons that already exist, so
        // the group needs at least that many items.
        int gradientCount = gradientLayout.getChildCount();
        // Cleared so stroke updates reach only the drawables of the group now shown.
        gradientDrawables.clear();
        for (int i = 0; i < gradientCount; i++) {
            final int colorIndex = i;
            View button = gradientLayout.getChildAt(i);
            GradientDrawable buttonDrawable = new GradientDrawable();
            buttonDrawable.setShape(GradientDrawable.RECTANGLE);
            buttonDrawable.setColor(Color.parseColor(gradientItemColors.get(i)));
            buttonDrawable.setStroke(strokeWidth, Color.parseColor(gradientItemColors.get(i)));
            gradientDrawables.put(Color.parseColor(gradientItemColors.get(i)), buttonDrawable);
            // Replaces the fixed-color listener from createGradientButton with one that looks up
            // its color by index, at click time, in the list just loaded.
            button.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setColor(Color.parseColor(gradientItemColors.get(colorIndex)), true, false);
                }
            });
            button.setBackgroundDrawable(buttonDrawable);
        }
    }

    /**
     * Resets every base stroke to its own fill color, which hides it, then outlines the chosen
     * color in white; a color that matches no base button leaves none outlined.
     */
    private void updateMainStrokes(int newColor) {
        for (int key : solidDrawables.keySet()) {
            solidDrawables.get(key).setStroke(strokeWidth, key);
        }
        if (solidDrawables.get(newColor) != null) {
            solidDrawables.get(newColor).setStroke(strokeWidth, Color.parseColor("#ffffff"));
        }
    }

    /**
     * Does the same marking for the shade row through gradientDrawables.
     */
    private void updateGradientStrokes(int newColor) {
        for (int key : gradientDrawables.keySet()) {
            gradientDrawables.get(key).setStroke(strokeWidth, key);
        }
        if (gradientDrawables.get(newColor) != null) {
            gradientDrawables.get(newColor).setStroke(strokeWidth, Color.parseColor("#ffffff"));
        }
    }

    /**
     * Selection path for base buttons: it marks only the base row and passes animate on as
     * paintChanged, with fromDialog false.
     */
    private void selectColor(final int color, boolean animate) {
        updateMainStrokes(color);
        selectedColor = color;
        // Always stores -1 under ColorlineX; setColor does so only when reline is true.
        SubscriptionPrefs.getInstance().putInt("ColorlineX", -1);
        ((ImageView) findViewById(R.id.nowcolor)).setColorFilter(color);
        SubscriptionPrefs.getInstance().putInt("nowPixelColor", color);
        if (listener != null) {
            listener.onColorChanged(this, animate, false);
        }
    }

    /**
     * Builds one oval base button and registers its drawable in solidDrawables so that selection
     * strokes can update it.
     */
    ImageButton createMainButton(final int color) {
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setShape(GradientDrawable.OVAL);
        buttonDrawable.setColor(color);
        buttonDrawable.setStroke(strokeWidth, color);
        solidDrawables.put(color, buttonDrawable);
        final ImageButton button = new ImageButton(getContext());
        button.setBackgroundDrawable(buttonDrawable);
        int p = (int) getResources().getDimension(R.dimen.color_w);
        button.setPadding(p, p, p, p);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection runs first; showGradient then rebuilds the shade drawables with no
                // white outline.
                selectColor(color, true);
                // The button's position in its parent picks the shade group, so the order of the
                // base buttons must match the numbering of the gradient_color arrays.
                final int index =((ViewGroup)button.getParent()).indexOfChild(button);
                showGradient(index);
            }
        });
        return button;
    }

    /**
     * Builds a rectangular shade button registered in gradientDrawables; its click sets the color
     * captured here until showGradient replaces the listener.
     */
    ImageButton createGradientButton(final int color) {
        GradientDrawable buttonDrawable = new GradientDrawable();
        buttonDrawable.setShape(GradientDrawable.RECTANGLE);
        buttonDrawable.setColor(color);
        buttonDrawable.setStroke(strokeWidth, color);
        gradientDrawables.put(color, buttonDrawable);

        final ImageButton button = new ImageButton(getContext());
        button.setBackgroundDrawable(buttonDrawable);
        int p = (int) getResources().getDimension(R.dimen.color_w);
        button.setPadding(p, p, p, p);
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setColor(color, true, false);
            }
        });
        return button;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /**
     * Called from the constructor. In the layout editor only the two lists are created; nothing is
     * parsed or inflated.
     */
    void init() {
        tintColors = new ArrayList<String>();
        gradientItemColors = new ArrayList<String>();
        if (isInEditMode()) {
            return;
        }


        try {
            // The XML asset is converted to JSON and its resources.array elements are kept; the
            // items of the entry named gradient_color become the base colors. Parse errors are
            // only logged.
            JSONObject tintJson = XML.toJSONObject(readAssetText("tint_color.xml", getContext()));
            colorArray = tintJson.getJSONObject("resources").getJSONArray("array");
            int itemCount = colorArray.length();
            for (int i = 0; i < itemCount; i++) {
                JSONObject o = colorArray.getJSONObject(i);
                if (o.getString("name").equals("gradient_color")) {
                    JSONArray itemArry = o.getJSONArray("item");
                    for (int j = 0; j < itemArry.length(); j++) {
                        tintColors.add(itemArry.getString(j));
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Right margin between base buttons, taken from the color_dis dimension.
        int p = (int) getResources().getDimension(R.dimen.color_dis);

        LayoutInflater.from(getContext()).inflate(R.layout.colorchooser, this);

        mainLayout = (LinearLayout) findViewById(R.id.color_main);

        // Each base string is parsed once here; Color.parseColor throws IllegalArgumentException
        // on a malformed entry.
        colorValues = new int[tintColors.size()];
        for (int i = 0; i < tintColors.size(); i++) {
            colorValues[i] = Color.parseColor(tintColors.get(i));
        }
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params1.rightMargin = p;

        for (int i = 0; i < colorValues.length; i++) {
            ImageButton button = createMainButton(colorValues[i]);
            mainLayout.addView(button, params1);
        }
        // Restores the saved color, defaulting to the first base color, so at least one base color
        // must exist. The listener is still null during construction, so this restore notifies no
        // one.
        selectColor(SubscriptionPrefs.getInstance().getInt("nowPixelColor", colorValues[0]), false);

        // Weight 1 on wrap-width buttons shares the row's spare width equally among the shades.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        lp.weight = 1;

        final LinearLayout gradientLayout = (LinearLayout) findViewById(R.id.gradientcolor);
        // The first group is shown at start, whatever color was restored above.
        loadGradient("gradient_color1");
        for (int i = 0; i < gradientCount; i++) {
            int color = Color.parseColor(gradientItemColors.get(i));
            gradientLayout.addView(createGradientButton(color), lp);
        }


        ImageView yesButton = (ImageView) findViewById(R.id.yes);
        yesButton.setClickable(true);
        // Confirm only hands this view to the listener, which can read getSelectedColor.
        yesButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm(ColorChooser.this);
                }
            }
        });
        ImageView meters = (ImageView) findViewById(R.id.colorMeters);
        meters.setClickable(true);
        meters.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Custom colors sit behind a CustomColors PermissionRequest. Only a granted result
                // creates the picker dialog, whose picks go to setColor with reline false and
                // fromDialog true.
                PermissionRequest.request(getContext(), "CustomColors", new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onConfirmed(boolean granted) {
                        if (granted) {
                            ColorPickerDialog dialog = new ColorPickerDialog(AppState.context, R.style.dialog);
                            dialog.setColorListener(new ColorPickerDialog.ColorListener() {
                                @Override
                                public void onColorPicked(int color) {
                                    setColor(color, false, true);
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Selection path for shades and the custom dialog: it marks only the shade row, resets
     * ColorlineX only when reline is true, and always reports paintChanged as true.
     */
    public void setColor(int color, boolean reline, boolean fromDialog) {
        updateGradientStrokes(color);
        selectedColor = color;
        if (reline)
            SubscriptionPrefs.getInstance().putInt("ColorlineX", -1);

        ((ImageView) findViewById(R.id.nowcolor)).setColorFilter(color);
        SubscriptionPrefs.getInstance().putInt("nowPixelColor", color);
        if (listener != null) {
            listener.onColorChanged(this, true, fromDialog);
        }
    }

    /**
     * Re-tints the preview from the saved color, using 0xffffff when none is stored.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        ((ImageView) findViewById(R.id.nowcolor)).setColorFilter(SubscriptionPrefs.getInstance().getInt("nowPixelColor", 0xffffff));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Passing null stops callbacks, because every notification checks for null first.
     */
    public void setColorListener(ColorListener listener) {
        this.listener = listener;
    }

    /**
     * paintChanged is false only for a base selection made without animation, such as the restore
     * in init. fromDialog is true only for colors from the custom picker.
     */
    public interface ColorListener {

        void onColorChanged(ColorChooser colorChooser, boolean paintChanged, boolean fromDialog);

        void onConfirm(ColorChooser colorChooser);
    }
}
