/*
 * An on-canvas text box built from an editable text field, a delete icon at its top-left corner
 * and a resize handle at its bottom-right corner, all placed by margins inside a RelativeLayout.
 * Construction inflates the layout hidden and applies style from the first object of a JSON array
 * when one is given. On the first global layout it measures the icon and handle, places the box
 * from saved x/y/w or a centred default, and then shows it from a posted runnable. Touches on the
 * field either focus it for editing or, past a movement threshold, drag all three views; touches
 * on the handle resize the field. applyBounds, dragText and resizeText share the start and
 * touch-down fields that ACTION_DOWN fills, so a down must precede any move.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtafen.paperone.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.engine.GameState;
import shape.BitmapMath;

public class DragTextControl extends RelativeLayout{

    /**
     * Default text size scaled by GameState.scale; setFontSize replaces it, and initViews applies
     * whichever value holds after any saved config.
     */
    private int                  fontSize = (int) (28 * GameState.scale);
    /**
     * Horizontal and vertical gravity are kept apart so setAlign and setShiftAlign can each change
     * one part and OR both back together.
     */
    private int align = Gravity.LEFT, shiftAlign = Gravity.TOP;
    /**
     * Raw screen coordinates of the last ACTION_DOWN from either touch listener; drag and resize
     * deltas are measured from them.
     */
    private float                touchDownX,     touchDownY, lastRawX, lastRawY;
    private int                  dragPointLeft, dragPointTop, dragPointRight, dragPointBottom;
    private int                  deltaX, deltaY;
    /**
     * Filled on ACTION_DOWN: for a text drag these are the field's bounds, while for a resize
     * startLeft/startTop hold the handle's own position and startWidth/startHeight the field's
     * size.
     */
    private int                  startLeft, startTop, startWidth, startHeight;
    private String               fontType;
    Boolean touching = false;
    ImageView dragPointView;
    ImageView deleteIcon;
    DragTextTextView textField;
    RelativeLayout                    rootLayout;
    /**
     * tapPending stays true from a down on the field until the finger passes the movement
     * threshold, at which point dragging becomes true; ACTION_UP reads dragging to drop focus.
     */
    boolean tapPending = false;
    boolean dragging = false;
    JSONObject textConfig;
    /**
     * layoutInitialized makes the first-layout placement run once; hasConfig is true only when
     * params parsed into a JSON object.
     */
    boolean                      layoutInitialized = false, hasConfig = false;
    /**
     * Measured in the first global layout and zero until then, so icon offsets computed before
     * that pass use half of zero.
     */
    private int handleSize, deleteIconSize;

    /**
     * Only this constructor calls initViews; the AttributeSet constructors below leave every child
     * view reference null.
     */
    public DragTextControl(Context context, String text, String params) {
        super(context);
        initViews(text, params);
    }


    public DragTextControl(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public DragTextControl(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Used when the empty area of the control is tapped while the field is not focusable.
     */
    private void releaseFocus() {
        AppState.toolBar.exitTextMode();
    }

    private void initViews(String text, String params) {

        // Inflating with this control as root attaches the layout's children to it and returns the
        // control itself, so rootLayout refers to this view.
        rootLayout = (RelativeLayout) LayoutInflater.from(getContext()).inflate(R.layout.dragcontroltextview, this);
        // Kept invisible until the posted runnable in the first layout pass, so the box is never
        // seen before it is placed.
        rootLayout.setVisibility(INVISIBLE);

        // params must be a JSON array whose first element holds the saved settings; a parse
        // failure leaves hasConfig false and the plain text argument is used instead.
        if (null != params) {
            try {
                textConfig = new JSONArray(params).getJSONObject(0);
                hasConfig = true;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        textField = (DragTextTextView) findViewById(R.id.dragcontrol_textfield);



        // The setters run in order, so a missing key throws and skips the rest, leaving their
        // defaults; setFontSize gets false because no layout exists yet to re-measure.
        if (hasConfig) {
            LogUtil.logError("textObj:" + textConfig.toString());
            try {
                textField.setText(textConfig.getString("text"));
                setAlign(textConfig.getInt("align"));
                setFontColor(textConfig.getInt("fontColor"));
                setFontSize(textConfig.getInt("fontSize"), false);
                setFont(textConfig.getString("fontType"));

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            textField.setText(text);


        }

        textField.setTextSize(fontSize);

        // Multi-line, non-scrolling input lets the text wrap within the width set by applyBounds,
        // which line-count heights rely on.
        textField.setInputType(InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        textField.setSingleLine(false);
        textField.setHorizontallyScrolling(false);
        textField.setIncludeFontPadding(false);
        textField.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                LogUtil.logError("hasFocushasFocushasFocushasFocus:" + hasFocus);


            }
        });
        // 回车键,隐藏键盘
        textField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    return true;
                }
                return false;

            }
        });
        textField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // After every edit the box keeps its left, top and width, and its height becomes
                // lines × line height; 3 lines of 40 px give 120 px, so the box grows and shrinks
                // with the text.
                applyBounds(textField.getLeft(), textField.getTop(), textField.getWidth(), textField.getLineCount() * textField.getLineHeight());
            }
        });
        textField.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        textField.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // A down makes the field focusable and focused so a plain tap edits it;
                    // dragText at the down point has a zero delta and so reapplies the start
                    // bounds.
                    case MotionEvent.ACTION_DOWN:
                        textField.setFocusableInTouchMode(true);
                        textField.setFocusable(true);
                        textField.requestFocus();
                        textField.setShowSoftInputOnFocus(true);

                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();

                        startLeft = textField.getLeft();
                        startTop = textField.getTop();
                        startWidth = textField.getWidth();
                        startHeight = textField.getHeight();

                        touching = true;
                        dragText(event.getRawX(), event.getRawY());
                        tapPending = true;
                        dragging = false;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Once the finger is more than 20 × scale from the down point (30 px at
                        // scale 1.5), the gesture turns into a drag: keyboard hidden and focus
                        // dropped, only once because tapPending is cleared.
                        if (BitmapMath.distance(touchDownX, touchDownY, event.getRawX(), event.getRawY()) > 20 * GameState.scale && tapPending) {
                            try {
                                InputMethodManager imm = (InputMethodManager) v
                                        .getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            } catch (Exception e) {
                            }

                            textField.setFocusable(false);
                            textField.setFocusableInTouchMode(false);
                            tapPending = false;
                            dragging = true;
                        }
                        // Every move repositions the three views from the start bounds plus the
                        // delta, whether or not the threshold has been crossed.
                        dragText(event.getRawX(), event.getRawY());

                        break;
                    case MotionEvent.ACTION_UP:
                        // After a drag the field also stops showing the soft input on focus; a
                        // plain tap skips this and leaves the field focused for editing.
                        if (dragging) {
                            try {
                                InputMethodManager imm = (InputMethodManager) v
                                        .getContext()
                                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            } catch (Exception e) {
                            }
                            textField.setFocusable(false);
                            textField.setFocusableInTouchMode(false);
                            textField.setShowSoftInputOnFocus(false);
                        }
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        break;
                }
                // Returning false leaves the events to the EditText's own handling, so cursor
                // placement and selection still work.
                return false;
            }
        });
        // Removing the control requires its parent to be a RelativeLayout, since the cast would
        // throw otherwise; text mode is then exited and the keyboard hidden.
        deleteIcon = (ImageView) findViewById(R.id.dragtext_ic_delete);
        deleteIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((RelativeLayout) getParent()).removeView(DragTextControl.this);
                AppState.toolBar.exitTextMode();
                try {
                    InputMethodManager imm = (InputMethodManager) v
                            .getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                } catch (Exception e) {

                }
            }
        });
        dragPointView = (ImageView) findViewById(R.id.dragtext_ic_dragpoint);
        dragPointView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // For a resize the start position is the handle's own, because resizeText
                    // moves the handle by the delta while the field keeps its top-left corner.
                    case MotionEvent.ACTION_DOWN:

                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();

                        startLeft = dragPointView.getLeft();
                        startTop = dragPointView.getTop();
                        startWidth = textField.getWidth();
                        startHeight = textField.getHeight();

                        touching = true;
                        resizeText(event.getRawX(), event.getRawY());

                        break;
                    case MotionEvent.ACTION_MOVE:
                        resizeText(event.getRawX(), event.getRawY());

                        break;
                    case MotionEvent.ACTION_UP:

                        // On release the height is recomputed from the line count, and a field
                        // whose top went above zero is pulled back to top 0.
                        if (textField.getTop() < 0) {
                            applyBounds(textField.getLeft(), 0, textField.getWidth(), textField.getLineCount() * textField.getLineHeight());

                        } else {
                            applyBounds(textField.getLeft(), textField.getTop(), textField.getWidth(), textField.getLineCount() * textField.getLineHeight());

                        }

                        break;
                    case MotionEvent.ACTION_CANCEL:
                        break;
                    default:
                        break;
                }
                // Returning true consumes the whole gesture so the handle keeps receiving the move
                // and up events.
                return true;
            }
        });

        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (!layoutInitialized) {
                    // Sizes are read here because the views have no width before their first
                    // measurement.
                    handleSize = dragPointView.getWidth();
                    deleteIconSize = deleteIcon.getWidth();
                    if (hasConfig) {
                        try {
                            // Saved boxes restore position and width; height is always derived
                            // from the current line count rather than stored.
                            applyBounds(textConfig.getInt("x"), textConfig.getInt("y"), textConfig.getInt("w"), textField.getLineCount() * textField.getLineHeight());

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {

                        selectAllAndShowKeyboard();
                        // Default box: width 70% and height 30% of screen width, left 15% of
                        // width, vertically centred; on 1080×1920 that gives left 162, top 798,
                        // width 756, height 324.
                        applyBounds((int) (AppState.screenWidth * .3f / 2f), (int) ((AppState.screenHeight - AppState.screenWidth * .3f) / 2f), (int) (AppState.screenWidth * .7f), (int) (AppState.screenWidth * .3f));

                    }

                    // Posted so it runs after the layout that applyBounds requests, when the line
                    // count reflects the new width; the box is then shown and its height
                    // recomputed.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            rootLayout.setVisibility(VISIBLE);
                            if (hasConfig) {

                                try {
                                    applyBounds(textConfig.getInt("x"), textConfig.getInt("y"), textConfig.getInt("w"), textField.getLineCount() * textField.getLineHeight());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                applyBounds(textField.getLeft(), textField.getTop(), textField.getWidth(), textField.getLineCount() * textField.getLineHeight());

                            }
                            AppState.drawingView.refreshTextView();
                        }
                    });

                    layoutInitialized = true;
                }
                // The listener is removed after its first call, so later layouts never move the
                // box.
                rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // A down on the control's empty area either hides the keyboard and makes the field
        // unfocusable when it is focusable, or otherwise exits text mode; returning true consumes
        // the gesture.
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    if (textField.isFocusable()) {
                        try {
                            textField.setFocusable(false);

                            InputMethodManager imm = (InputMethodManager) v
                                    .getContext()
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);

                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                        } catch (Exception e) {

                        }
                    } else {
                        releaseFocus();
                    }

                }

                return true;
            }
        });
    }

    /**
     * Places the delete icon centred on the top-left corner, the field at (left, top) with the
     * given size, and the handle centred on the bottom-right corner; with left 100, top 200, width
     * 300, height 80 and a 40 px handle, the handle sits at 380, 260.
     */
    private void applyBounds(int left, int top, int width, int height) {
        // deleteIcon
        RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteIcon.getLayoutParams();
        // Half the icon size is subtracted so the icon's centre falls exactly on the box corner.
        deleteParams.leftMargin = left - deleteIconSize / 2;
        deleteParams.topMargin = top - deleteIconSize / 2;
        deleteParams.width = deleteIconSize;
        deleteParams.height = deleteIconSize;
        deleteIcon.setLayoutParams(deleteParams);

        // text textField
        RelativeLayout.LayoutParams textParams = (RelativeLayout.LayoutParams) textField.getLayoutParams();
        textParams.leftMargin = left;
        textParams.topMargin = top;
        // Right margin is measured against AppState.screenWidth, so it matches the width only when
        // the parent spans the screen.
        textParams.rightMargin = AppState.screenWidth - left - width;
        textParams.bottomMargin = 0;
        textParams.width = width;
        textParams.height = height;
        textField.setLayoutParams(textParams);
        // bottom right dragpoint
        RelativeLayout.LayoutParams dragPointParams = (RelativeLayout.LayoutParams) dragPointView.getLayoutParams();
        dragPointParams.leftMargin = left + width - handleSize / 2;
        dragPointParams.topMargin = top + height - handleSize / 2;
        dragPointParams.rightMargin = AppState.screenWidth - dragPointParams.leftMargin - handleSize;
        dragPointParams.bottomMargin = 0;
        dragPointParams.width = handleSize;
        dragPointParams.height = handleSize;
        dragPointView.setLayoutParams(dragPointParams);
    }


    /**
     * Moves all three views by the same delta from the start bounds without resizing the field, so
     * the group keeps its shape while dragged.
     */
    private void dragText(float dragToX, float dragToY) {
        lastRawX = dragToX;
        lastRawY = dragToY;

        dragPointLeft = dragPointView.getLeft();
        dragPointTop = dragPointView.getTop();
        dragPointRight = dragPointView.getRight();
        dragPointBottom = dragPointView.getBottom();

        deltaX = (int) (lastRawX - touchDownX);
        deltaY = (int) (lastRawY - touchDownY);

        //dragPoint
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragPointView.getLayoutParams();
        // The handle is derived from the field's start corner rather than its own start position,
        // keeping it centred on the bottom-right corner.
        lp.leftMargin = startLeft + startWidth - handleSize / 2 + deltaX;
        lp.topMargin = startTop + startHeight - handleSize / 2 + deltaY;
        lp.rightMargin = AppState.screenWidth - lp.leftMargin - handleSize;
        lp.bottomMargin = 0;
        lp.width = handleSize;
        lp.height = handleSize;
        dragPointView.setLayoutParams(lp);

        // deleteIcon
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) deleteIcon.getLayoutParams();
        // Uses the icon's current measured width instead of deleteIconSize; both are equal once
        // layout has run.
        lp2.leftMargin = startLeft - deleteIcon.getWidth() / 2 + deltaX;
        lp2.topMargin = startTop - deleteIcon.getHeight() / 2 + deltaY;
        lp2.width = deleteIcon.getWidth();
        lp2.height = deleteIcon.getHeight();
        deleteIcon.setLayoutParams(lp2);

        // text textField
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) textField.getLayoutParams();

        lp3.leftMargin = startLeft + deltaX;
        lp3.topMargin = startTop + deltaY;
        lp3.rightMargin = AppState.screenWidth - lp3.leftMargin - startWidth;
        lp3.bottomMargin = 0;
        lp3.width = startWidth;
        lp3.height = startHeight;
        textField.setLayoutParams(lp3);
    }

    /**
     * The handle follows the finger from its start position, while the field keeps its current
     * top-left and gets start size plus delta; starting at 300 wide, 50 px right and 20 px up give
     * width 350 and height 20 less.
     */
    private void resizeText(float dragToX, float dragToY) {

        lastRawX = dragToX;
        lastRawY = dragToY;

        dragPointLeft = dragPointView.getLeft();
        dragPointTop = dragPointView.getTop();
        dragPointRight = dragPointView.getRight();
        dragPointBottom = dragPointView.getBottom();

        deltaX = (int) (lastRawX - touchDownX);
        deltaY = (int) (lastRawY - touchDownY);

        //dragPoint
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) dragPointView.getLayoutParams();
        lp.leftMargin = startLeft + deltaX;
        lp.topMargin = startTop + deltaY;
        lp.rightMargin = AppState.screenWidth - lp.leftMargin - handleSize;
        lp.bottomMargin = 0;
        lp.width = handleSize;
        lp.height = handleSize;
        dragPointView.setLayoutParams(lp);

        // deleteIcon
        RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) deleteIcon.getLayoutParams();
        // The delete icon is re-centred on the field's current corner, which a resize leaves in
        // place.
        lp2.leftMargin = textField.getLeft() - deleteIcon.getWidth() / 2;
        lp2.topMargin = textField.getTop() - deleteIcon.getHeight() / 2;
        lp2.width = deleteIcon.getWidth();
        lp2.height = deleteIcon.getHeight();
        deleteIcon.setLayoutParams(lp2);
        // text textField
        RelativeLayout.LayoutParams lp3 = (RelativeLayout.LayoutParams) textField.getLayoutParams();
        lp3.leftMargin = textField.getLeft();
        lp3.topMargin = textField.getTop();
        lp3.rightMargin = AppState.screenWidth - lp3.leftMargin - startWidth - deltaX;
        lp3.bottomMargin = 0;
        lp3.width = startWidth + deltaX;
        lp3.height = startHeight + deltaY;
        textField.setLayoutParams(lp3);

    }

    /**
     * Selects the whole text and asks for the keyboard, so the first keystroke replaces the
     * initial text.
     */
    private void selectAllAndShowKeyboard() {
        textField.setSelection(0, textField.getText().length());
        textField.setSelectAllOnFocus(true);
        textField.requestFocus();
        InputMethodManager imm = (InputMethodManager) textField.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(textField, 0);
    }

    public void setFontColor(final int color) {
        textField.setTextColor(color);
    }

    public void setShiftAlign(int shiftAlign) {
        this.shiftAlign = shiftAlign;
        // Either setter can run first, since both OR the stored horizontal and vertical parts into
        // a single gravity.
        textField.setGravity(this.shiftAlign | this.align);
    }

    public void setAlign(int align) {
        this.align = align;
        textField.setGravity(this.shiftAlign | this.align);
    }

    /**
     * With update true, the height is recomputed in a posted runnable so it reads the line count
     * after the new size has been laid out.
     */
    public void setFontSize(int fontSize, Boolean update) {
        this.fontSize = fontSize;
        textField.setTextSize(fontSize);
        if (update) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    applyBounds(textField.getLeft(), textField.getTop(), textField.getWidth(), textField.getLineCount() * textField.getLineHeight());
                }
            });
        }
    }

    public void setFont(String fontfile) {
        // The name is treated as a file under /system/fonts and stored unchanged for getfontType.
        Typeface tf = Typeface.createFromFile("/system/fonts/" + fontfile);
        fontType = fontfile;
        textField.setTypeface(tf);
    }

    public Typeface getTypeface() {
        return textField.getTypeface();
    }

    public String getfontType() {
        return fontType;
    }

    public int getFontColor() {
        // Returns the default colour of the field's colour list, which setFontColor sets as a
        // single colour.
        return textField.getTextColors().getDefaultColor();
    }

    public int getFontSize() {
        return fontSize;
    }

    public int getAlign() {
        return align;
    }
    public EditText getTextView() {
        return textField;
    }
    public String getText() {
        return String.valueOf(textField.getText());
    }

    public int getTextTop() {
        return textField.getTop();
    }

    public int getTextLeft() {
        return textField.getLeft();
    }

    public int getTextW() {
        return textField.getWidth();
    }

    /**
     * Clears touching on any up reaching the container; returning false means this handler itself
     * consumes nothing.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP) {
            touching = false;
        }
        return false;
    }

    /**
     * Child references are nulled on detach and nothing here restores them, so methods that touch
     * textField must not run afterwards.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        dragPointView = null;
        deleteIcon = null;
        textField = null;
        rootLayout = null;
    }
}
