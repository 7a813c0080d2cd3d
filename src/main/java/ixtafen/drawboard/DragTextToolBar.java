/*
 * Toolbar for the text being dragged on the paper. It inflates its layout into itself and, on the
 * first layout pass, wires each button to the DragTextControl given at construction. Font size,
 * colour, font face and alignment changes all go to that control, and the toolbar mirrors the new
 * size, colour and font name in its own views. A ViewSwitcher flips between the main row and the
 * colour chooser. Only the three-argument constructor inflates and wires anything.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.changebg.ChnageBg_ColorChooser;
import font.FontPickerDialog;

public class DragTextToolBar extends RelativeLayout {

    DragTextControl control;
    PaperView paperView;
    ViewSwitcher textSwitcher;
    ImageView colorMainIcon;
    boolean initialized=false;

    /**
     * Neither XML constructor calls initViews, so a toolbar built this way shows no controls and
     * has no control to edit.
     */
    public DragTextToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public DragTextToolBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * control is stored before initViews because setupControls, run later, reads its font size,
     * colour and type.
     */
    public DragTextToolBar(Context context, PaperView paperView, DragTextControl control) {
        super(context);
        this.control=control;
        this.paperView=paperView;
        initViews();

    }

    private void initViews() {
        // Inflating with this as root attaches the layout's views to the toolbar, so the toolbar's
        // findViewById calls find them. Wiring waits for the first global layout, and the listener
        // removes itself so later passes don't run it again.
        final RelativeLayout inflatedView=(RelativeLayout)LayoutInflater.from(getContext()).inflate(R.layout.textcontrol_layout,this);
        inflatedView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Guards setupControls so the listeners are wired at most once.
                if(!initialized)
                {
                    setupControls();
                    initialized=true;
                }
                inflatedView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    private void setupControls() {

        // The shown text is the value the add and reduce buttons parse back, so it must stay a
        // plain integer string.
        final TextView fontSizeView = (TextView) findViewById(R.id.textcontrol_textsize);
        fontSizeView.setText(String.valueOf(control.getFontSize()));

        initialized=true;
        textSwitcher= (ViewSwitcher) findViewById(R.id.textControlViewSwitcher);
        Animation in = AnimationUtils.loadAnimation(AppState.context, R.anim.slide_in_up);
        Animation out = AnimationUtils.loadAnimation(AppState.context, R.anim.slide_out_down);
        textSwitcher.setInAnimation(in);
        textSwitcher.setOutAnimation(out);
        // Returning true consumes touches on the switcher that its children don't handle, so they
        // end here instead of reaching views behind the toolbar.
        textSwitcher.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        ChnageBg_ColorChooser cc= (ChnageBg_ColorChooser) findViewById(R.id.textControl_ColorChooser);
        cc.setBgColor(Color.BLACK);
        // colorMainIcon is assigned further down in this method; the listener only runs on a later
        // user pick, by which time the field is set.
        cc.setColorListener(new ChnageBg_ColorChooser.ColorChangeListener() {
            @Override
            public void onColorChanged(ChnageBg_ColorChooser colorpicker) {

                control.setFontColor(colorpicker.getSelectedColor());
                colorMainIcon.setColorFilter(colorpicker.getSelectedColor());
            }
        });

        ((ImageView)findViewById(R.id.dragtext_ic_colorchange)).setOnClickListener(new OnClickListener() {
            // The colour icon slides the switcher to the colour panel; the confirm icon below
            // slides back with showPrevious.
            @Override
            public void onClick(View v) {
                textSwitcher.showNext();
            }
        });

        // Tinted with the control's current colour so the icon previews it; each colour pick
        // re-tints it.
        colorMainIcon= (ImageView) findViewById(R.id.dragtext_ic_colorchange_colormain);
        colorMainIcon.setColorFilter(control.getFontColor());

        ((ImageView)findViewById(R.id.dragtext_ic_coloryes)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                textSwitcher.showPrevious();
            }
        });


        final TextView fontTypeView= (TextView) findViewById(R.id.dragtext_ic_fontchange);
        // A control with no font type yet shows "sans".
        if(control.getfontType()==null) {
            fontTypeView.setText("sans");
        }else{
            fontTypeView.setText(control.getfontType());
        }
        fontTypeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                 // A chosen font name goes to the control and replaces the label text.
                 FontPickerDialog fpd=new FontPickerDialog(AppState.context, R.style.dialog);
                fpd.pickFont(new FontPickerDialog.FontListener() {
                    @Override
                    public void onFontSelected(String font) {
                        control.setFont(font);
                        fontTypeView.setText(font);
                    }
                });



            }
        });

        ((ImageView)findViewById(R.id.dragtext_ic_sizebtn_add)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Grows by 2 from the shown value with no upper limit, e.g. 20 becomes 22, and the
                // label is updated for the next click.
                int fontSize = Integer.valueOf(fontSizeView.getText().toString());
                fontSize=fontSize+2;

                control.setFontSize(fontSize,true);
                fontSizeView.setText(String.valueOf(fontSize));
            }
        });

        ((ImageView)findViewById(R.id.dragtext_ic_sizebtn_reduce)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shrinks by 2 but never below 12: 16 becomes 14, while 13 gives 11 and is raised
                // to 12.
                int fontSize = Integer.valueOf(fontSizeView.getText().toString());
                fontSize=fontSize-2;
                if(fontSize<12) fontSize=12;
                control.setFontSize(fontSize,true);
                fontSizeView.setText(String.valueOf(fontSize));
            }
        });

        ((ImageView)findViewById(R.id.dragtext_ic_align_l)).setOnClickListener(new OnClickListener() {
            // The three alignment buttons pass Gravity.LEFT, CENTER or RIGHT straight to the
            // control.
            @Override
            public void onClick(View v) {
                    control.setAlign(Gravity.LEFT);
            }
        });

        ((ImageView)findViewById(R.id.dragtext_ic_align_c)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                control.setAlign(Gravity.CENTER);
            }
        });

        ((ImageView)findViewById(R.id.dragtext_ic_align_r)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                control.setAlign(Gravity.RIGHT);
            }
        });

    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

    }

    /**
     * Drops the control, paper view and child view references once the toolbar leaves the window;
     * the click listeners read control and colorMainIcon through these fields.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        control=null;
        paperView=null;
        textSwitcher=null;
        colorMainIcon=null;
    }
}
