/*
 * Hosts the drawing screen. init inflates the layout, sizes the background, cache, text and
 * drawing layers to the screen size held in AppState, and wires the drawing view to the tool bar,
 * the layer manager and the color chooser. Color changes are pushed into the tool bar, the drawing
 * view and AppState. A ViewSwitcher flips pages with slide animations, and the page methods also
 * set the tool bar's lastPenDefault. Completion time runs from construction and leaves out spans
 * without window focus. init must run before the page methods, getNowLayers or
 * onDetachedFromWindow, since the fields they use are set there.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ViewSwitcher;

import com.ixtafen.greendao.PicaureEntity;
import com.ixtafen.paperone.R;
import com.nineoldandroids.view.ViewHelper;
import com.selvinor.page.PageActivity;

import app.engine.GameContext;

import ixtafen.drawboard.drawpad.CatcheView;
import ixtafen.drawboard.drawpad.DrawingBgView;
import ixtafen.drawboard.drawpad.DrawingView;
import ixtafen.drawboard.drawpad.TextDrawView;

public class PaperView extends RelativeLayout{
    ToolBar toolBar;
    LayerManagerLayout layerManager;
    ColorChooser colorChooser;
    LinearLayout penPanel;
    ViewSwitcher viewSwitcher;
    Animation slideInAnimation;
    Animation slideOutAnimation;
    Boolean ready = false;
    PageActivity activity;
    /**
     * Set when the view object is created; onWindowFocusChanged moves it forward so that time
     * without focus is not counted.
     */
    private long startTime = System.currentTimeMillis();
    /**
     * Time focus was last lost; 0 means focus has not been lost yet.
     */
    private long pauseTime = 0;

    /**
     * Besides flipping the switcher, stores ToolBar.defaultPenSetting as the tool bar's last pen
     * default; showPreviousPage stores TOOL_MAIN instead.
     */
    public void showNextPage() {
        viewSwitcher.showNext();
        toolBar.lastPenDefault = ToolBar.defaultPenSetting;
    }

    public void showPreviousPage() {
        viewSwitcher.showPrevious();
        toolBar.lastPenDefault = ToolBar.TOOL_MAIN;
    }

    /**
     * Whole seconds since the adjusted start, truncated; e.g. 125 900 ms elapsed gives 125.
     */
    public int getCompleteTime() {

        return (int) ((System.currentTimeMillis() - startTime) / 1000);

    }
    /**
     * Delegates to the layer manager found in init.
     */
    public int getNowLayers(){
        return layerManager.getLayers();
    }


    public PaperView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public PaperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * 初始化画布
     *
     */
    public void init(PageActivity pr) {
        // Every lookup below searches the tree inflated into this view on the next line, so the
        // layout must contain each of these ids.
        Context context = this.getContext();
        activity = pr;
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.paperview, this);
        // One params object is shared by the four stacked layers, fixing each one to the full
        // screen size.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AppState.screenWidth, AppState.screenHeight);

        DrawingBgView drawingBgView = (DrawingBgView) findViewById(R.id.drawingBg);
        drawingBgView.setLayoutParams(layoutParams);

        CatcheView catcheView = (CatcheView) findViewById(R.id.catcheView);
        catcheView.setLayoutParams(layoutParams);
        // The cache view is published through AppState before its cache is created.
        AppState.catchView = catcheView;
        catcheView.createCache();
        TextDrawView textDrawView = (TextDrawView) findViewById(R.id.textDrawView);
        textDrawView.setLayoutParams(layoutParams);
        DrawingView drawingView = (DrawingView) findViewById(R.id.drawingView);
        drawingView.setLayoutParams(layoutParams);
        // The drawing view is handed the background and text views that it works with.
        drawingView.init(drawingBgView,textDrawView);
        ImageView reductionlayout=(ImageView)findViewById(R.id.reduction);
        // The reduction image starts hidden and is passed to the drawing view.
        reductionlayout.setVisibility(GONE);
        drawingView.setReduction(reductionlayout);

        // The layer manager gets its own params of the same screen size.
        RelativeLayout.LayoutParams layerParams = new RelativeLayout.LayoutParams(AppState.screenWidth, AppState.screenHeight);
        layout = (RelativeLayout) findViewById(R.id.layerManager);
        layout.setLayoutParams(layerParams);
        RelativeLayout text = (RelativeLayout) findViewById(R.id.textLayout);
        PicaureEntity pictureEntity = AppState.pictureEntity;
        // A draggable text overlay is added only when the stored picture has non-empty text, and
        // the layout is then hidden; the text layout is given to textDrawView either way.
        if (pictureEntity != null) {
            if (pictureEntity.getText() != null && !AppState.pictureEntity.getText().equals("")) {
                DragTextControl dragText = new DragTextControl(AppState.context, "Input Text", AppState.pictureEntity.getText());
                text.addView(dragText);
                text.setVisibility(INVISIBLE);
            }
        }
        textDrawView.setTextLayout(text);

        toolBar = (ToolBar) findViewById(R.id.toolbarLayout);
        // The tool bar receives this view, the drawing view and the text layout; the drawing view
        // then receives the tool bar back.
        toolBar.setup(this, drawingView, text);

        drawingView.setToolBar(toolBar);


        // Same view that was resized above; it starts hidden and is bound to the drawing view.
        layerManager = (LayerManagerLayout) findViewById(R.id.layerManager);
        layerManager.setVisibility(INVISIBLE);
        layerManager.setBoardView(drawingView);

        colorChooser = (ColorChooser) findViewById(R.id.ColorChooser);
        colorChooser.setVisibility(INVISIBLE);
        AppState.colorChooser = colorChooser;
        colorChooser.setColorListener(new ColorChooser.ColorListener() {

            @Override
            public void onConfirm(ColorChooser picker) {
                // Confirming a color moves the switcher to its next page.
                showNextPage();
            }

            @Override
            public void onColorChanged(ColorChooser picker, boolean viaUser, boolean isCustomClick) {
                // Every change, whether from the user or not, updates the tool bar, the drawing
                // view and AppState.defaultColor; only user changes mark the drawing view, with
                // the custom-color click marked separately.
                toolBar.setChooserColor(picker);
                drawingView.setChooserColor(picker);
                AppState.defaultColor = picker.getSelectedColor();
                if (viaUser) {
                    if (isCustomClick) {
                        drawingView.markCustomColorChanged();
                    } else {
                        drawingView.markColorChanged();
                    }
                }
            }
        });

        penPanel = (LinearLayout) findViewById(R.id.penPanle);
        viewSwitcher = (ViewSwitcher) findViewById(R.id.viewswitcher);
        slideInAnimation = AnimationUtils.loadAnimation(AppState.context,
                R.anim.slide_in_up);
        slideOutAnimation = AnimationUtils.loadAnimation(AppState.context,
                R.anim.slide_out_down);
        viewSwitcher.setInAnimation(slideInAnimation);
        viewSwitcher.setOutAnimation(slideOutAnimation);
        // Slides the tool bar from tool_h below its place up to its place, once, when init runs.
        this.translateVertical(toolBar, getResources().getDimension(R.dimen.tool_h), 0);
        ImageView layerbutton=(ImageView)findViewById(R.id.icon_layer);
        // Opens the layer manager only when it is not already visible, sliding it in from
        // layermanager_w to the right; false keeps it visible once the animation ends.
        layerbutton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (layerManager.getVisibility()!=VISIBLE){
                    layerManager.setVisibility(VISIBLE);
                    translateHorizontal(layerManager,getResources().getDimension(R.dimen.layermanager_w), 0, false);
                }
            }
        });
        // The icon's position depends on its measured size, so it is set on the first global
        // layout and the listener then removes itself. It sits 1.2 icon widths from the right edge
        // and 1.2 heights above the bottom minus the banner offset; e.g. a 100 px icon on a
        // 1080x1920 screen with a 150 px offset lands at x 960, y 1650.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                View view = findViewById(R.id.icon_layer);
                ViewHelper.setX(view, AppState.screenWidth - view.getWidth() * 1.2f);
                ViewHelper.setY(view, AppState.screenHeight - GameContext.getBannerOffset() - view.getHeight() * 1.2f);
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }
    /**
     * Unlike the first placement, this leaves out the banner offset, setting the icon 1.2 heights
     * above the screen bottom, and asks the drawing view to reposition its reduction image.
     */
    public void updateIconPosition(){
        View view = findViewById(R.id.icon_layer);
        ViewHelper.setY(view, AppState.screenHeight - view.getHeight() * 1.2f);
        DrawingView reductionlayout=(DrawingView)findViewById(R.id.drawingView);
        reductionlayout.updateReductionPosition();
    }

    /**
     * Plays a one-shot decelerating vertical slide from the from offset to the to offset in
     * pixels, lasting 750 ms after a 200 ms delay.
     */
    public void translateVertical(final View btn, float from, float to) {
        TranslateAnimation translateAnimatiom = new TranslateAnimation(0, 0, from, to);
        translateAnimatiom.setInterpolator(new DecelerateInterpolator(2f));
        translateAnimatiom.setDuration(750);
        translateAnimatiom.setStartOffset(200);
        translateAnimatiom.setAnimationListener(new TranslateAnimation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

        });
        btn.startAnimation(translateAnimatiom);
    }

    /**
     * Horizontal counterpart lasting 550 ms after a 100 ms delay; when bl is true the view is made
     * invisible at the end, so a slide-out can finish hidden.
     */
    public void translateHorizontal(final View btn, float from, float to, final boolean bl) {
        TranslateAnimation translateAnimatiom = new TranslateAnimation(from, to, 0, 0);
        translateAnimatiom.setInterpolator(new DecelerateInterpolator(2f));
        translateAnimatiom.setDuration(550);
        translateAnimatiom.setStartOffset(100);
        translateAnimatiom.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (bl) {
                    btn.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        btn.startAnimation(translateAnimatiom);
    }

    public PageActivity getPageActivity() {
        return activity;
    }

    public ToolBar getToolBar()   {
        return toolBar;
    }


    /**
     * Drops the tool bar and activity references and empties the layer manager and this layout;
     * after this getToolBar returns null.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        toolBar = null;
        layerManager.removeAllViews();
        activity = null;
        removeAllViews();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);

        // 失去焦点期间不计入完成时间
        if(hasWindowFocus){
            // On regaining focus the paused span is added to startTime; e.g. focus lost at 10 000
            // ms and regained at 14 000 ms adds 4 000, so getCompleteTime skips those 4 s. With
            // pauseTime still 0, nothing is added.
            long num = 0;
            if(pauseTime != 0 ){

                num = System.currentTimeMillis() - pauseTime;
            }
            startTime += num;
        }else{
            pauseTime = System.currentTimeMillis();
        }

    }



}
