/*
 * Runs a side panel of small layer thumbnails that mirrors the layers of a DrawingView and lets
 * the user add, select, reorder and delete them. setBoardView builds one SmallLayer for each
 * existing DrawLayer and pairs the two in a LayerNode in the layers list, whose order is both the
 * bottom-up slot order on screen and the draw order sent to the board by pushLayerOrder. The
 * thumbnail touch handlers share the touch coordinates, selectedLayer, topLayer and the dragging
 * flag. A timer sets dragging after a half-second hold, so later moves drag the thumbnail, and a
 * drop on the delete button asks to remove that layer. layoutButtons puts every view back into its
 * slot after each change in list size or order.
 */
package ixtafen.drawboard;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixtafen.paperone.R;
import com.nineoldandroids.view.ViewHelper;

import analytics.Analytics;
import app.engine.GameContext;
import app.engine.GameState;
import app.engine2.SubscriptionPrefs;
import app.engine2.VibrationHelper;
import ixtafen.drawboard.drawpad.DrawLayer;
import ixtafen.drawboard.drawpad.DrawingView;
import lifecycle.ActivityHolder;
import imageutil.EventTracker;
import shape.BitmapMath;
import shape.PermissionRequest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class LayerManagerLayout extends RelativeLayout {
    /**
     * The thumbnail touched last, which is the one dragged or tapped. The add button replaces it
     * with the newly added thumbnail.
     */
    private SmallLayer selectedLayer;
    /**
     * The thumbnail showing the layer_top marker, which is the one whose DrawLayer was last chosen
     * on the board.
     */
    private SmallLayer topLayer;
    /**
     * Index 0 is the lowest slot on screen. The same index order becomes the board's draw order in
     * pushLayerOrder.
     */
    ArrayList<LayerNode> layers;

    private ImageView deleteButton;
    private int layerWidth;

    /**
     * Raw screen coordinates of the last ACTION_DOWN, on the panel or on a thumbnail, used as the
     * origin for drag distances.
     */
    private float touchDownX;
    private float touchDownY;
    private float rawX;
    private float rawY;
    /**
     * Position of the pressed thumbnail at ACTION_DOWN. A drag offsets layerTop by the finger's
     * vertical travel.
     */
    private float layerLeft;
    private float layerTop;

    /**
     * Finger offset from the down point. Only the Y part moves a thumbnail.
     */
    private int dragDeltaX;
    private int dragDeltaY;

    DrawingView boardView;

    private int baseY = AppState.screenHeight;

    /**
     * Set on the hold timer's thread and read by the touch handlers on the UI thread. ACTION_UP
     * clears it.
     */
    private boolean dragging = false;
    /**
     * Recomputed from device memory on every add-button press before the limit is checked.
     */
    int maxLayers = 4;

    /**
     * Stops the slide-out from restarting on further touches. onAnimationEnd clears it.
     */
    private boolean animating = false;
    public LayerManagerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public LayerManagerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Replaced with a new Timer on each thumbnail press, because a cancelled java.util.Timer
     * cannot schedule tasks again.
     */
    Timer holdTimer = new Timer();
    TimerTask holdTask = new TimerTask() {
        @Override
        public void run() {
            dragging = true;
            holdTimer.cancel();
            holdTask.cancel();
        }
    };

    private void initView() {
        layers = new ArrayList<>();
        // Panel width in pixels, truncated to int. It is used to place the buttons and thumbnails
        // in from the right screen edge.
        layerWidth = (int) getResources().getDimension(R.dimen.layermanager_w);

        // The buttons' sizes are only known after layout, so wiring and placement wait for the
        // first global layout. The listener then removes itself so it runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout()
            {

                ImageView addButton = (ImageView) findViewById(R.id.layermanager_add);
                addButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // When not all content is unlocked and two or more layers exist, the
                        // purchase dialog opens instead of adding a layer. So the free path
                        // further down only runs with at most one layer.
                        if (!SubscriptionPrefs.getInstance().isAllUnlocked() && LayerManagerLayout.this.layers.size() > 1) {
                            BuyDialog buy = new BuyDialog(getContext());
                            Bundle args = new Bundle();
                            args.putString("scene", "Layers");
                            args.putString("popup_id", "Layers");
                            buy.restoreState(args);
                            // Closing the dialog clears the scene_id analytics parameter that the
                            // dialog scene set.
                            buy.setDismissListener(this::clearSceneId);
                            buy.show(ActivityHolder.getActivity().getFragmentManager(), "Layers");
                            return;
                        }
                        // Layer creation goes ahead only when the callback reports true.
                        PermissionRequest.request(getContext(), "Layers", new PermissionRequest.PermissionCallback() {
                            @Override
                            public void onConfirmed(boolean request) {
                                if (request) {
                                    ActivityManager am = (ActivityManager) GameContext.getContext().getSystemService(Context.ACTIVITY_SERVICE);
                                    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
                                    am.getMemoryInfo(mi);
                                    // rough memory tier of the device, used to cap the number of layers
                                    float memory_real_base = 0.5f;
                                    // The integer division happens before the float cast. For
                                    // example, a totalMem of 3,000,000,000 gives 6, then 3.0, so
                                    // maxLayers becomes 3. A totalMem of 6,000,000,000 gives 12,
                                    // then 6.0, which is also 3.
                                    float memory = (float) (mi.totalMem / 500000000L) * memory_real_base;

                                    if (memory <= 2.0f) {
                                        maxLayers = 2;
                                    } else if (memory <= 4.0f) {
                                        maxLayers = 3;
                                    } else if (memory <= 6.0f) {
                                        maxLayers = 3;
                                    } else if (memory <= 8.0f) {
                                        maxLayers = 4;
                                    } else if (memory <= 12.0f) {
                                        maxLayers = 4;
                                    } else {
                                        maxLayers = 5;
                                    }

                                    // At the cap, unlocked users get a memory toast, while the
                                    // free branch below adds nothing and shows nothing.
                                    if (SubscriptionPrefs.getInstance().isAllUnlocked()) {
                                        // 如果 開了
                                        if (layers.size() < maxLayers) {
                                            EventTracker.countTarget("AddLayer");

                                            // The markers are cleared on every thumbnail, and the
                                            // new thumbnail becomes both selected and top. It is
                                            // appended to the end of the list, which is the
                                            // highest slot, so the order is pushed again to draw
                                            // it last.
                                            for (int i = 0; i < layers.size(); i++) {
                                                layers.get(i).smallLayer.findViewById(R.id.layer_top).setVisibility(View.INVISIBLE);
                                            }
                                            selectedLayer.findViewById(R.id.layer_top).setVisibility(View.INVISIBLE);
                                            // A null DrawLayer makes addLayer request a new layer
                                            // from the board and then re-run layoutButtons.
                                            selectedLayer = addLayer(null, true);
                                            topLayer = selectedLayer;
                                            selectedLayer.findViewById(R.id.layer_top).setVisibility(View.VISIBLE);
                                            pushLayerOrder();
                                        } else {
                                            Toast.makeText(GameContext.getContext().getApplicationContext(), R.string.memory_limited, Toast.LENGTH_SHORT).show();
                                        }
                                    } else {

                                        // Free users are capped at three layers even on devices
                                        // whose memory tier allows more.
                                        maxLayers = Math.min(maxLayers, 3);
                                        if (layers.size() < maxLayers) {
                                            EventTracker.countTarget("AddLayer");

                                            for (int i = 0; i < layers.size(); i++) {
                                                layers.get(i).smallLayer.findViewById(R.id.layer_top).setVisibility(View.INVISIBLE);
                                            }
                                            selectedLayer.findViewById(R.id.layer_top).setVisibility(View.INVISIBLE);
                                            selectedLayer = addLayer(null, true);
                                            topLayer = selectedLayer;
                                            selectedLayer.findViewById(R.id.layer_top).setVisibility(View.VISIBLE);
                                            pushLayerOrder();
                                        }
                                    }
                                }
                            }
                        });
                    }

                    private void clearSceneId() {
                        Analytics.setParam("scene_id", null);
                    }
                });

                deleteButton = (ImageView) findViewById(R.id.layermanager_delete);
                // The delete button stays hidden until a long press on a thumbnail starts a drag.
                deleteButton.setVisibility(View.INVISIBLE);
                layoutButtons();
                LayerManagerLayout.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

        // Touching the panel background while it is visible slides it right by the panel width and
        // hides it when the animation ends. Returning false leaves the event unconsumed.
        setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        if (animating == false && getVisibility() == View.VISIBLE) {
                            animating = true;
                            slideView(LayerManagerLayout.this, 0, getResources().getDimension(R.dimen.layermanager_w), true);
                        }
                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();
                    }
                    break;
                    case MotionEvent.ACTION_MOVE:
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Stacks everything up from the screen bottom, above the banner's space as the layer icon is,
     * in equal slots of addH + addMargin, centred in the panel width at the right edge. With addH
     * 80, addMargin 10, a screen height of 1920, no banner and two layers, layer 0 sits at 1830,
     * layer 1 at 1740, add at 1650 and delete at 1560.
     */
    private void layoutButtons() {
        // the delete button and the layers are spaced like the add button
        ImageView add = (ImageView) findViewById(R.id.layermanager_add);
        int addH = add.getHeight();
        // Half the horizontal space left beside the add button. It centres each item across the
        // panel and also serves as the vertical gap between slots.
        int addMargin = (layerWidth - add.getWidth()) / 2;
        {
            int baseY = AppState.screenHeight - GameContext.getBannerOffset();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) add.getLayoutParams();
            layoutParams.leftMargin = AppState.screenWidth - layerWidth + addMargin;
            // The add button sits one slot above the highest layer and the delete button two slots
            // above, so both move up as layers are added.
            layoutParams.topMargin = baseY - addH * (layers.size() + 1) - addMargin * (layers.size() + 1);
            add.setLayoutParams(layoutParams);
        }
        {
            ImageView delete = (ImageView) findViewById(R.id.layermanager_delete);
            int deleteBaseY = AppState.screenHeight - GameContext.getBannerOffset();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) delete.getLayoutParams();
            layoutParams.leftMargin = AppState.screenWidth - layerWidth + addMargin;
            layoutParams.topMargin = deleteBaseY - addH * (layers.size() + 2) - addMargin * (layers.size() + 2);
            delete.setLayoutParams(layoutParams);
        }
        for (int i = 0; i < layers.size(); i++) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layers.get(i).smallLayer.getLayoutParams();

            layoutParams.leftMargin = AppState.screenWidth - layerWidth + addMargin;
            layoutParams.topMargin = AppState.screenHeight - GameContext.getBannerOffset() - addH * (i + 1) - addMargin * (i + 1);
            // During a drag the selected thumbnail keeps the position the finger gave it, and only
            // the others snap into their slots.
            if (dragging) {
                if (!selectedLayer.equals(layers.get(i).smallLayer)) {
                    layers.get(i).smallLayer.setLayoutParams(layoutParams);
                }
            } else {
                layers.get(i).smallLayer.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * For each panel slot i, order[i] is the index of that slot's DrawLayer in the board's layer
     * data. For example, board data [A, B, C] with panel order [B, A, C] gives [1, 0, 2]. A slot
     * whose DrawLayer is not found keeps the default 0.
     */
    private void pushLayerOrder() {
        int[] order = new int[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            for (int j = 0; j < boardView.getLayerData().size(); j++) {
                if (boardView.getLayerData().get(j).equals(layers.get(i).drawLayer)) {
                    order[i] = j;
                }
            }
        }
        boardView.setDrawOrder(order);
    }

    /**
     * Creates a thumbnail and pairs it with the given DrawLayer, or with a new one from the board
     * when drawLayer is null. The pair is appended at the top slot and the drag and select touch
     * handling is attached. Only the first thumbnail created while topLayer is null gets the
     * marker. layoutButtons is false during the bulk setup in setBoardView.
     */
    private SmallLayer addLayer(DrawLayer drawLayer, boolean layoutButtons) {
        final SmallLayer newLayer = new SmallLayer(getContext());
        newLayer.setLayers(layers);
        newLayer.setVisibilityListener(new SmallLayer.LayerVisibilityListener() {

            // The node is looked up by thumbnail on each call because swaps during drags change
            // its index in the list.
            @Override
            public void show() {
                boardView.dirty = true;
                for (int i = 0; i < layers.size(); i++) {
                    if (layers.get(i).smallLayer.equals(newLayer)) {
                        layers.get(i).drawLayer.setVisibility(View.VISIBLE);
                    }
                }
                boardView.postInvalidate();
            }

            @Override
            public void hide() {
                for (int i = 0; i < layers.size(); i++) {
                    if (layers.get(i).smallLayer.equals(newLayer)) {
                        layers.get(i).drawLayer.setVisibility(View.INVISIBLE);
                    }
                }
                boardView.postInvalidate();
                boardView.dirty = true;
            }
        });
        newLayer.setBackgroundResource(R.drawable.layermanager_layer);

        if (drawLayer != null) {
            layers.add(new LayerNode(drawLayer, newLayer));
        } else {
            layers.add(new LayerNode(boardView.addLayer(), newLayer));
        }

        // Only the first thumbnail created while topLayer is null gets the marker.
        if (topLayer == null) {
            topLayer = newLayer;
            newLayer.findViewById(R.id.layer_top).setVisibility(View.VISIBLE);
        }

        addView(newLayer);
        newLayer.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Records the start positions, makes this thumbnail the selected one and arms
                    // a 500 ms hold that turns later moves into a drag.
                    case MotionEvent.ACTION_DOWN: {
                        layerLeft = newLayer.getLeft();
                        layerTop = newLayer.getTop();
                        selectedLayer = newLayer;

                        touchDownX = event.getRawX();
                        touchDownY = event.getRawY();

                        LogUtil.logError("LayerManagerLayout ACTION_DOWN layer");

                        // a long press starts dragging the layer
                        holdTimer = new Timer();
                        // The task runs on the Timer's background thread. It sets dragging at
                        // once, but posts the view changes to the main looper because views may
                        // only be touched on the UI thread.
                        holdTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                dragging = true;
                                holdTimer.cancel();
                                holdTask.cancel();
                                Handler handler = new Handler(Looper.getMainLooper());
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The 1.2x scale and 0.7 alpha are drag feedback, and
                                        // ACTION_UP resets both to 1.
                                        ViewHelper.setScaleX(selectedLayer, 1.2f);
                                        ViewHelper.setScaleY(selectedLayer, 1.2f);
                                        ViewHelper.setAlpha(selectedLayer, 0.7f);
                                        VibrationHelper.vibrate();
                                        deleteButton.setVisibility(View.VISIBLE);
                                    }
                                });
                            }
                        }, 500);
                    }
                    break;
                    case MotionEvent.ACTION_MOVE: {
                        rawX = event.getRawX();
                        rawY = event.getRawY();
                        dragDeltaX = (int) (rawX - touchDownX);
                        dragDeltaY = (int) (rawY - touchDownY);
                        // Moving more than 20 * GameState.scale pixels before the hold fires
                        // cancels it, so a quick swipe never becomes a drag. With a scale of 2
                        // that is 40 px.
                        if (BitmapMath.distance(touchDownX, touchDownY, rawX, rawY) > 20 * GameState.scale)
                            holdTimer.cancel();
                        if (dragging) {

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) selectedLayer.getLayoutParams();
                            // Only the vertical position follows the finger. For example, a
                            // layerTop of 1740 with the finger 100 px higher gives a topMargin of
                            // 1640.
                            layoutParams.topMargin = (int) (layerTop + dragDeltaY);
                            selectedLayer.setLayoutParams(layoutParams);

                            // Scans from the highest slot down for another thumbnail whose
                            // vertical centre is within half its height of the finger's raw Y. The
                            // first hit wins.
                            int pos = -1;
                            for (int i = layers.size() - 1; i >= 0; i--) {
                                View temp = layers.get(i).smallLayer;
                                if (temp.equals(selectedLayer)) {
                                    continue;
                                } else {
                                    int tempCenterY = temp.getTop() + temp.getHeight() / 2;
                                    if (Math.abs(event.getRawY() - tempCenterY) < temp.getHeight() / 2) {
                                        pos = i;
                                        break;
                                    }
                                }
                            }
                            if (dragging && pos != -1) {
                                boardView.dirty = true;
                                for (int i = 0; i < layers.size(); i++) {
                                    if (layers.get(i).smallLayer.equals(selectedLayer)) {
                                        // The dragged thumbnail trades list positions with the one
                                        // under the finger, and layoutButtons snaps the others
                                        // around it. The board's draw order is only updated on
                                        // ACTION_UP.
                                        Collections.swap(layers, i, pos);
                                        break;
                                    }
                                }
                                layoutButtons();
                            }

                            {
                                // Highlights the thumbnail's delete area while the finger is over
                                // the delete button. The INVISIBLE check makes it vibrate only on
                                // entering, not on every move.
                                int deleteCenterY = deleteButton.getTop() + deleteButton.getHeight() / 2;
                                if (Math.abs(event.getRawY() - deleteCenterY) < deleteButton.getHeight() / 2) {
                                    if (selectedLayer.findViewById(R.id.layermanager_delete_area).getVisibility() == View.INVISIBLE) {
                                        selectedLayer.findViewById(R.id.layermanager_delete_area).setVisibility(View.VISIBLE);
                                        VibrationHelper.vibrate();
                                    }
                                } else {
                                    selectedLayer.findViewById(R.id.layermanager_delete_area).setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    }
                    break;
                    case MotionEvent.ACTION_UP: {
                        // A release without a hold counts as a tap, which makes this layer the
                        // board's current layer and moves the marker to it.
                        if (!dragging) {
                            for (int i = 0; i < layers.size(); i++) {
                                if (layers.get(i).smallLayer.equals(selectedLayer)) {
                                    boardView.selectLayer(layers.get(i).drawLayer);
                                    topLayer.findViewById(R.id.layer_top).setVisibility(View.INVISIBLE);
                                    selectedLayer.findViewById(R.id.layer_top).setVisibility(View.VISIBLE);
                                    topLayer = selectedLayer;
                                }
                            }
                        } else {
                            int deleteCenterY = deleteButton.getTop() + deleteButton.getHeight() / 2;
                            if (Math.abs(event.getRawY() - deleteCenterY) < deleteButton.getHeight() / 2) {
                                LogUtil.logError("layerList.size():" + layers.size());
                                // The last remaining layer cannot be deleted. Dropping it on the
                                // delete button only clears the highlight.
                                if (layers.size() > 1) {
                                    for (int i = layers.size() - 1; i >= 0; i--) {
                                        layers.get(i).smallLayer.findViewById(R.id.layer_top).setVisibility(View.INVISIBLE);
                                    }
                                    for (int i = layers.size() - 1; i >= 0; i--) {

                                        if (layers.get(i).smallLayer.equals(selectedLayer)) {
                                            // The index is captured for the confirmation callback,
                                            // which runs later after the dialog is answered.
                                            int finalI = i;
                                            new AlertHelper(AppState.context, getResources().getString(R.string.remove_layer), true).setCallback(new AlertHelper.Callback() {
                                                @Override
                                                public void onCancel() {

                                                }

                                                @Override
                                                public void onConfirm() {
                                                    boardView.removeLayer(layers.get(finalI).drawLayer);
                                                    layers.remove(finalI);
                                                    removeView(selectedLayer);
                                                    // After removal, slot 0 becomes the selected, marked
                                                    // and current board layer. The list is then relaid
                                                    // out and the order pushed again.
                                                    topLayer = selectedLayer = layers.get(0).smallLayer;
                                                    selectedLayer.findViewById(R.id.layer_top).setVisibility(View.VISIBLE);
                                                    boardView.setNowLayer(layers.get(0).drawLayer);
                                                    boardView.dirty = true;
                                                    layoutButtons();
                                                    pushLayerOrder();
                                                    System.gc();
                                                }
                                            });
                                            break;
                                        }
                                    }
                                }
                                // The highlight is cleared right away, whether or not the removal
                                // is confirmed later.
                                selectedLayer.findViewById(R.id.layermanager_delete_area).setVisibility(View.INVISIBLE);
                                layoutButtons();
                            }
                        }
                        // Every release pushes the order and ends any drag. It also cancels a hold
                        // that has not fired yet, restores the thumbnail's scale and alpha, and
                        // re-snaps all slots.
                        pushLayerOrder();
                        dragging = false;
                        holdTimer.cancel();

                        ViewHelper.setScaleX(selectedLayer, 1f);
                        ViewHelper.setScaleY(selectedLayer, 1f);
                        ViewHelper.setAlpha(selectedLayer, 1f);
                        layoutButtons();
                        deleteButton.setVisibility(View.INVISIBLE);
                    }
                    break;

                }
                // Consuming the event keeps ACTION_MOVE and ACTION_UP coming to this thumbnail.
                return true;
            }
        });

        if (layoutButtons)
            layoutButtons();
        return newLayer;
    }

    /**
     * nextInt gives 0 to 16777214 in the low 24 bits. OR-ing with 0xff000000 sets the top byte, so
     * the result is a fully opaque ARGB colour int.
     */
    public static int getRandColorCode() {
        Random random = new Random();
        return random.nextInt(16777215) | 0xff000000;
    }

    /**
     * Moves the view horizontally from start to stop over 550 ms after a 100 ms delay, slowing
     * towards the end. When it finishes, the view becomes INVISIBLE and the animating guard is
     * released.
     */
    public void slideView(final View view, float start, float stop, boolean toRight) {
        TranslateAnimation slide = null;
        slide = new TranslateAnimation(start, stop, 0, 0);
        slide.setInterpolator(new DecelerateInterpolator(2f));
        slide.setDuration(550);
        slide.setStartOffset(100);
        slide.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                view.setVisibility(View.INVISIBLE);
                animating = false;
            }
        });

        view.startAnimation(slide);
    }

    public int getLayers() {
        return layers.size();
    }

    /**
     * Creates thumbnails for the board's existing layers in board order without relayout, so
     * selectedLayer ends on the last one. The board's current layer is set to slot 0, which needs
     * at least one layer. Each thumbnail's shown state then mirrors its DrawLayer's visibility.
     */
    public void setBoardView(DrawingView boardView) {
        this.boardView = boardView;

        for (int i = 0; i < this.boardView.getLayerData().size(); i++) {
            selectedLayer = addLayer(this.boardView.getLayerData().get(i), false);
        }
        this.boardView.setNowLayer(layers.get(0).drawLayer);
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).drawLayer.getVisibility() == View.VISIBLE) {
                layers.get(i).smallLayer.setVisible(true);
            } else {
                layers.get(i).smallLayer.setVisible(false);
            }
        }
    }

    /**
     * Pairs a board DrawLayer with the thumbnail that stands for it in the panel.
     */
    public class LayerNode {
        public LayerNode(DrawLayer layer, SmallLayer smallLayer) {
            drawLayer = layer;
            this.smallLayer = smallLayer;
        }

        public DrawLayer drawLayer;
        public SmallLayer smallLayer;
    }

}
