/*
 * Hosts a stack of drawing layers over a background view, turns touch input into brush strokes or
 * two-finger zoom and pan, and keeps a bitmap history for undo and redo. While a stroke is in
 * progress, its pixels sit in the catch view's bitmap. On lift, commitStroke posts work to the
 * main looper that paints that bitmap onto the current layer and stores a cropped copy in
 * strokeCache. Undo erases every layer and replays the cache up to undoIndex, redo redraws one
 * entry, and trimStrokeCache flattens old entries to bound memory. One matrix built from scale and
 * the imageX/imageY offset is pushed to every child, so all of them pan and zoom together; init
 * must run first, since it creates the lists, brush, layers and the layout listener that builds
 * that matrix.
 */
package ixtafen.drawboard.drawpad;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.Xfermode;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.brush.Brush;
import app.brush.CrayonBrush;
import app.brush.RulerBrush;
import app.engine.GameContext;

import com.ixtafen.greendao.PicaureEntity;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.paperone.R;
import com.renroro.paper.Database.DataManager;
import com.nineoldandroids.view.ViewHelper;

import ixtafen.drawboard.AppHolder;
import ixtafen.drawboard.ColorChooser;
import ixtafen.drawboard.LogUtil;
import ixtafen.drawboard.Stroke;
import ixtafen.drawboard.TouchPoint;
import ixtafen.drawboard.ColorLoupe;
import ixtafen.drawboard.StrokeBitmap;
import ixtafen.drawboard.ToolBar;

import imageutil.EventTracker;

import shape.BitmapLoader;
import shape.BitmapMath;
import shape.StrokeShapeDetector;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DrawingView extends RelativeLayout {

    /**
     * Full-screen background bitmap created in initBackground and filled with bgColor;
     * renderTextToBitmap draws the visible layers and optional text through bgCanvas and returns
     * this same object.
     */
    Bitmap bgBitmap;
    DrawingBgView bgView;//背景图层
    /**
     * View transform shared by every child: screen point = canvas point × scale + (imageX,
     * imageY). It stays null until the first global layout set up in init, and applyMatrix returns
     * early until then.
     */
    Matrix ivMatrix;
    private Canvas drawCanvas = null;//用于操作Bitmap
    public ToolBar toolBar;
    TextDrawView textView;
    public boolean dirty = false;//是否被修改过,需要存储
    public boolean bgTouched = false;

    /*
        * //===================================================================缩放
        * */
    int viewWidth, viewHeight;
    /**
     * Copied from AppHolder when the view is built and read only to center the canvas on first
     * layout; the rest of the class reads AppHolder's sizes directly.
     */
    int screenWidth = AppHolder.screenWidth;
    int screenHeight = AppHolder.screenHeight;
    /**
     * Screen offset of the canvas origin in pixels; pinching and resetView change it, and
     * applyMatrix folds it into ivMatrix.
     */
    float imageX, imageY;
    float minScale = 0.2f;
    float maxScale = 10.0f;

    /**
     * scale is the current zoom. baseScale is scale captured at ACTION_DOWN, and every pinch step
     * sets scale to baseScale plus pinchDelta, so changes do not compound from event to event.
     */
    float scale = 1.0f;
    float baseScale = 1;
    /**
     * pinchStartDistance is 0 until the first two-finger move of a gesture records the finger
     * spacing; pinchDelta keeps the last applied scale change, which the pan formula also uses.
     */
    float pinchStartDistance;
    float pinchDelta;

    /**
     * Offset and finger midpoint captured when a pinch starts; the pan formula measures all later
     * finger motion from them.
     */
    float pivotX = -1;
    float pivotY = -1;
    float pivotCenterX = -1;
    float pivotCenterY = -1;

    private int pointerCount = 0;

    /**
     * drawingFlag turns true once collectMovePoints feeds samples to the brush and false when a
     * pinch takes over; pinchFlag stays true until the next ACTION_DOWN, so a pinch blocks drawing
     * for the rest of that gesture.
     */
    Boolean drawingFlag = false;
    Boolean pinchFlag = false;
    Boolean touchEnabled = true;
    /**
     * Turns true when the finger first leaves the move_dis radius or a pinch begins; after that no
     * more samples are buffered in pendingPoints.
     */
    private Boolean movedFlag = false;

    ImageView reductionView;

    private int bgColor = Color.argb(255, 244, 243, 239);
    /*
    *
    *圖層
    * */
    private ArrayList<TouchPoint> pendingPoints = new ArrayList<TouchPoint>();
    /**
     * Layers in creation order; each is also a child view, and drawOrder holds indexes into this
     * list.
     */
    private ArrayList<DrawLayer> layers = new ArrayList<DrawLayer>();
    /**
     * downPoint starts at the touch-down spot, but collectMovePoints moves it to each historical
     * sample it draws, so the move_dis test in onTouchEvent measures from the latest drawn sample;
     * clearPoint stays at the touch-down spot.
     */
    TouchPoint downPoint, clearPoint, lastPoint = null;
    ArrayList<TouchPoint> points;

    /*
    *
    * 筆刷
    * */
    private Stroke stroke;
    private boolean inStroke = false;
    public ArrayList<Stroke> strokes;
    private Brush brush;
    /**
     * Each flag is set by a setter or mark method and consumed once by reportBrushChanges at the
     * next touch; brushChanged starts true so the first touch reports the starting brush.
     */
    private boolean brushChanged = true;
    private boolean brushSettingChanged = false;
    private boolean customColorChanged = false;
    private boolean colorChanged = false;
    private String lastBrushName = null;
    private String brushName = "pen_ocrayon";

    /*
    *
    * ***********Bmp************
    * */

    DrawLayer nowLayer;
    private Canvas bgCanvas = null;

    /*
    *
    * * ***********取色************
    * */
    ColorLoupe loupe;
    /**
     * While true, moves drive the color loupe instead of drawing, and the next ACTION_UP hands the
     * sampled color to the chooser and clears the mode.
     */
    Boolean rulerMode = false;

    /**
     * drawOrder[i] is the layer index drawn at position i; addLayer and removeLayer rebuild it as
     * 0, 1, 2 and so on.
     */
    private int[] drawOrder = new int[0];
    /*
    *子视图绘制顺序重设
    * */
    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // Consulted only after setChildrenDrawingOrderEnabled(true) in onGlobalLayout; the array
        // needs an entry for every child position, which here means one per layer.
        return drawOrder[drawingPosition];
    }

    public DrawingView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public DrawingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Matrix getIVMatrix() {
        return ivMatrix;
    }

    public float getImageX() {
        return imageX;
    }

    public float getImageY() {
        return imageY;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Every stroke is in strokes from the moment it is lifted, so none waits outside it.
     */
    public int getPendingCount() {
        return 0;
    }


    public int getIsHaveBg() {
        return bgView.getIsHaveBg();
    }



    public float getBgAlpha() {
        return bgView.getBgAlpha();
    }

    public Bitmap getBgBitmap() {
        return bgBitmap;
    }

    public String getBgPath() {
        return bgView.getBgPath();
    }

    public float getBgScale() {
        return bgView.getBgScale();
    }

    public float getBgX() {
        return bgView.getBgX();
    }

    public float getBgY() {
        return bgView.getBgY();
    }

    public int getUndoIndex() {
        return undoIndex;
    }

    /**
     * 取得第一個圖層的 Bitmap
     */
    public Bitmap getBitmap()
    {
        // Reads the first layer in creation order, not in drawOrder.
        return layers.get(0).getBitmap();
    }



    /**
     * 判断背景图是否加载
     */
    public boolean isBgLoaded() {
        return bgView.hasPhoto();
    }

    public ArrayList<DrawLayer> getLayerData() {
        return layers;
    }

    public ArrayList<DrawLayer> getNewOrderLayerData() {
        ArrayList<DrawLayer> newOrderLayers = new ArrayList<DrawLayer>();
        // Lists layers in drawing sequence: with drawOrder {2, 0, 1} the result is layer 2, layer
        // 0, layer 1.
        for (int i = 0; i < layers.size(); i++) {
            newOrderLayers.add(layers.get(drawOrder[i]));
        }
        return newOrderLayers;
    }

    public void markBrushSettingChanged() {
        brushSettingChanged = true;
    }

    public void markCustomColorChanged() {
        customColorChanged = true;
    }

    public void markColorChanged() {
        colorChanged = true;
    }

    /**
     * Find how many stroke caches can be saved
     */
    public void getMemoryMaxCache() {
        LogUtil.logError("---> maxMemory=" + (int) Runtime.getRuntime().maxMemory()/1024/1024 + "M"
                + ",totalMemory=" + (int) Runtime.getRuntime().totalMemory()/1024/1024 + "M"
                + ",freeMemory=" + (int) Runtime.getRuntime().freeMemory()/1024/1024 + "M");
        ActivityManager am = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Headroom is the heap limit minus what is in use right now, so the figures depend on when
        // init calls this.
        long usedDynamicMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
        am.getLargeMemoryClass();
        long maxFreeMemory = Runtime.getRuntime().maxMemory() - usedDynamicMemory;
        // One full-screen ARGB_8888 bitmap takes width × height × 4 bytes. With 200 MB of headroom
        // on a 1080 × 1920 screen: 0.4 × 209,715,200 / 8,294,400 gives about 10.
        maxCacheCount = (int) (maxFreeMemory * .4f / (AppHolder.screenWidth * AppHolder.screenHeight * 4));
        // trimStrokeCache begins flattening entries once cached bitmaps exceed 30% of this figure.
        maxCacheBytes = maxFreeMemory;
        LogUtil.logError("MaxCache:" + maxCacheCount);
        LogUtil.logError("maxAvailableMemory:" + maxFreeMemory);
    }

    /**
     * Zero or negative: minus the number of entries at the end of strokeCache that are undone.
     * Entries 0 to size + undoIndex − 1 are the ones currently painted on the layers.
     */
    int undoIndex = 0;
    private ArrayList<String> undoHistory;
    /**
     * Bitmaps in the order they were painted, each tagged with its layer, offset, scale and
     * transfer mode, so undo can rebuild every layer by redrawing them in sequence; initBackground
     * puts the loaded pictures first.
     */
    ArrayList<StrokeBitmap> strokeCache;
    long maxCacheBytes = 0;
    int maxCacheCount = 8;
    /**
     * The first undoFloor entries are the pictures loaded with the page: undo stops above them.
     */
    int undoFloor = 0;


    /**
     * 把筆畫區域裁切後存入 strokeCache，供 undo/redo 使用
     */

    private void cacheStrokeBitmap(Bitmap bitmap,int bounds_x, int bounds_y, int bounds_width, int bounds_height, Xfermode xfermode,boolean noScale) {
        String.valueOf(new Date().getTime());
        LogUtil.logError("undoCount1:"+undoIndex+":"+undoHistory.size() + "StrokeBmpCache:"+strokeCache.size());
        // A new entry discards the redo tail first. With 10 entries and undoIndex −3, i runs 9, 8,
        // 7 (stopping at 6), recycling and removing the three undone entries, then undoIndex
        // returns to 0.
        final int strSize = strokeCache.size() - 1;
        if (undoIndex < 0) {
            for (int i = strSize; i > undoIndex + strSize; i--) {
                //Recycle Undo Bitmap
                strokeCache.get(i).bitmap.recycle();
                strokeCache.remove(i);
            }
            undoIndex = 0;
            LogUtil.logError("undoCount:" + undoIndex);
        }

        // The background step is empty; the task exists so that onPostExecute invalidates this
        // view later on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... params) {
                        return null;
                    }
                    @Override
                    protected void onPostExecute(Void result) {
                        DrawingView.this.invalidate();
                    }
                };
                task.execute();

            }
        });
        // Clamps the crop to the source bitmap. A rectangle left with zero or negative size makes
        // createBitmap throw, which the catch below logs, leaving the cache unchanged.
        if (bounds_x < 0) bounds_x = 0;
        if (bounds_y < 0) bounds_y = 0;

        try {
            if (bounds_x + bounds_width > bitmap.getWidth()) {
                bounds_width = bitmap.getWidth() - bounds_x;
            }
            if (bounds_y + bounds_height > bitmap.getHeight()) {
                bounds_height = bitmap.getHeight() - bounds_y;
            }

            // Crops the stroke area and copies it to a mutable ARGB_8888 bitmap, so the entry
            // keeps its own pixels after the source is erased.
            Bitmap cropBmp = Bitmap.createBitmap(bitmap,bounds_x , bounds_y, bounds_width, bounds_height).copy(Bitmap.Config.ARGB_8888,true);

            LogUtil.logError(" x:"+ bounds_x+" y:"+ bounds_y +" width:"+ bounds_width+" height:"+ bounds_height);
            // noScale means the bounds are already canvas coordinates. Otherwise they are screen
            // coordinates mapped to the canvas as x = (bounds_x − imageX) / scale with draw scale
            // 1/scale: imageX 100, scale 2 and bounds_x 300 place the entry at x 100, drawn at
            // half size.
            if(noScale){
                strokeCache.add(new StrokeBitmap(nowLayer,cropBmp, bounds_x,bounds_y,1,xfermode));
            }else{
                strokeCache.add(new StrokeBitmap(nowLayer,cropBmp, -(imageX - bounds_x) * (1/scale),-(imageY - bounds_y) * (1/scale),(1/scale),xfermode));
            }
            // Clears the source, normally the catch bitmap, so the next stroke starts from
            // transparency.
            bitmap.eraseColor(0);

        } catch (Exception e) {
            LogUtil.logError("StrokeBmpCache error:"+e.toString());
        }
        // Refreshes the undo/redo buttons from the new size and the reset undoIndex.
        if (toolBar != null) {
            toolBar.updateUndoRedo(strokeCache.size(), undoIndex);
        }
    }


    public Brush getBrush() {
        return brush;
    }

    public int getBgColor() {
        return bgColor;
    }

    /*
    新增圖層
     */
    public DrawLayer addLayer() {
        // The new layer becomes current, receives the shared matrix (still null before first
        // layout) and resets drawOrder to identity, discarding any custom order.
        nowLayer = new DrawLayer(getContext());
        this.addView(nowLayer);
        layers.add(nowLayer);
        nowLayer.setIVMatrix(ivMatrix);
        rebuildDrawOrder();
        return nowLayer;
    }

    /**
     * 初始化背景
     */
    public void initBackground() {
        // A second call only recreates and refills the background bitmap; layers, the cache and
        // undoFloor are left as they are.
        boolean recreate = bgBitmap != null;
        bgBitmap = Bitmap.createBitmap(AppHolder.screenWidth, AppHolder.screenHeight, Bitmap.Config.ARGB_8888);
        bgView.setBitmap(bgBitmap);
        bgCanvas = bgView.getCanvas();
        bgCanvas.drawColor(bgColor);

        if (recreate) return;
        if (AppHolder.pictureEntity != null) {
            try {
                // The picture path is first read as a JSON object whose "big" array lists one
                // layer per element; an empty array adds no layer. All layers are created before
                // any is filled, so on a first call layer i matches element i.
                JSONArray jsonarray = new JSONObject(AppHolder.pictureEntity.getPath()).getJSONArray("big");
                for (int i = 0; i < jsonarray.length(); i++) {
                    addLayer();
                }
                for (int i = 0; i < jsonarray.length(); i++) {
                    DrawLayer layer = layers.get(i);
//        图片
                    Bitmap bitmapCache = null;
                    try {
                        // Each element's "path" is tried first as a file under the app files
                        // directory; if that throws, the same key is read as an integer image ID
                        // and decoded from the database, and if that also throws the layer gets no
                        // picture.
                        bitmapCache = BitmapFactory.decodeFile(GameContext.getContext().getFilesDir() + "/" + new JSONObject(jsonarray.get(i).toString()).getString("path")).copy(Bitmap.Config.ARGB_8888, true);
                    } catch (Exception e) {
                        try {
                            long imgID;
                            imgID = Long.valueOf(new JSONObject(jsonarray.get(i).toString()).getInt("path"));
                            bitmapCache = BitmapLoader.decodeBitmap(DataManager.getInstance().getImageEntityByID(imgID).getData());
                        } catch (Exception e1) {
                            bitmapCache = null;
                        }
                    }

                    try {
                        // A loaded picture also becomes a full-size, scale-1 cache entry, so undo
                        // replay repaints it. "display" 0 shows the layer and any other value
                        // hides it.
                        layer.getCanvas().drawBitmap(bitmapCache, 0, 0, null);
                        strokeCache.add(new StrokeBitmap(layers.get(i), bitmapCache, 0, 0, 1, null));
                        if (new JSONObject(jsonarray.get(i).toString()).getInt("display") == 0) {
                            layers.get(i).setVisibility(ImageView.VISIBLE);
                        } else {
                            layers.get(i).setVisibility(ImageView.INVISIBLE);

                        }
                    } catch (Exception e) {
                        LogUtil.logError("Exception:" + e.toString());
                    }
                }
            } catch (JSONException e) {
                // When the path is not that JSON form, it is one picture: a file name under the
                // files directory, or failing that a numeric image ID.
                e.printStackTrace();

                addLayer();
                DrawLayer layer = layers.get(0);
//        图片
                Bitmap bitmapCache = null;
                try {
                    bitmapCache = BitmapFactory.decodeFile(GameContext.getContext().getFilesDir() + "/" + AppHolder.pictureEntity.getPath()).copy(Bitmap.Config.ARGB_8888, true);
                    layer.getCanvas().drawBitmap(bitmapCache, 0, 0, null);
                    strokeCache.add(new StrokeBitmap(layers.get(0), bitmapCache, 0, 0, 1, null));
                } catch (Exception e1) {
                    try {
                        long imgID = Long.valueOf(AppHolder.pictureEntity.getPath());
                        bitmapCache = BitmapLoader.decodeBitmap(DataManager.getInstance().getImageEntityByID(imgID).getData());
                        layer.getCanvas().drawBitmap(bitmapCache, 0, 0, null);
                        strokeCache.add(new StrokeBitmap(layers.get(0), bitmapCache, 0, 0, 1, null));
                    } catch (Exception e2) {

                    }
                }
            }

        } else {
            addLayer();
        }
        // Everything cached so far is loaded content; undo never goes below this count.
        undoFloor = strokeCache.size();
            // ivMatrix is normally still null here; onGlobalLayout later hands the real matrix to
            // every view.
            bgView.setIVMatrix(ivMatrix);
            invalidate();

    }


    public void setBrush(Brush newBrush) {
        // Any stroke in progress is abandoned, and the old brush is released before the swap. If a
        // point is still held from the last move and the new brush is not interactive, that point
        // goes to the new brush's onTouchUp.
        inStroke = false;//handle interrupted stroke..
        brush.release();
        brush = newBrush;

        if (lastPoint != null && !newBrush.isInteractive()) {
            brush.onTouchUp(lastPoint.getPointX(), lastPoint.getPointY(), System.currentTimeMillis());
        }
    }

    public void setToolBar(ToolBar bar) {
        this.toolBar = bar;
        if(AppHolder.pictureEntity!=null) {
            // Restores the saved background alpha onto the toolbar's seek bar.
            toolBar.setSeekberValue(AppHolder.pictureEntity.getBg_alpha());
        }
    }

    public void setChooserColor(ColorChooser colorChooser) {
        brush.setColor(colorChooser.getSelectedColor());
    }

    public void setNowLayer(DrawLayer nowLayer) {
        this.nowLayer = nowLayer;
    }

    /**
     * Ends the current stroke: the synchronous part records it and marks the picture dirty, while
     * the posted part paints the catch bitmap onto nowLayer, caches the touched area for undo and
     * trims the cache. Without a catch view nothing is recorded.
     */
    private void commitStroke(final TouchPoint downPoint, MotionEvent event) {
        final CatcheView catchview = AppHolder.catchView;
        if (catchview == null) {
            return;
        }

        // The stroke joins strokes before its final point is appended; the list holds the same
        // object, so that point still lands in it.
        points.clear();
        strokes.add(stroke);

        if (brush.isInteractive()) {
            brush.drawEnd(drawCanvas, downPoint);
        }

        stroke.addPoint(downPoint);
        final Bitmap catchBmp = catchview.getCacheBitmap();
        Handler mHandler = new Handler(Looper.getMainLooper());
        // The runnable reads stroke, nowLayer, scale and the offsets when it runs, not when
        // posted, and holds the catch bitmap's monitor while transferring and erasing it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                synchronized (catchBmp) {
                    CatcheView catchView = AppHolder.catchView;
                    if (nowLayer != null&&catchView!=null) {
                        LogUtil.logError("addPointMouseUp");
                        // Padding is the brush width, multiplied by the zoom unless the brush is
                        // finished, because the box is measured in screen pixels.
                        float cutPadding = brush.getBrushWidth();//画笔触磨大小
                        //下面在算区域
                        float rectLeft = AppHolder.screenWidth, rectTop = AppHolder.screenHeight, rectBottom = 0, rectRight = 0;
                        if(!getBrush().finished){
                            cutPadding *= scale;
                        }
                        // The box starts inverted (left at screen width, right at 0) so the first
                        // point sets all four edges.
                        for (int i = 0; i < stroke.points.size(); i++) {
                            if (stroke.points.get(i).pointX < rectLeft) {
                                rectLeft = stroke.points.get(i).pointX;
                            }
                            if (stroke.points.get(i).pointX > rectRight) {
                                rectRight = stroke.points.get(i).pointX;
                            }
                            if (stroke.points.get(i).pointY < rectTop) {
                                rectTop = stroke.points.get(i).pointY;
                            }
                            if (stroke.points.get(i).pointY > rectBottom) {
                                rectBottom = stroke.points.get(i).pointY;
                            }
                        }
                        // Example: points spanning x 100–300 and y 50–150, brush width 10 and
                        // scale 2 give padding 20, start (80, 30) and size 240 × 140.
                        int startX = (int) (rectLeft - cutPadding), startY = (int) (rectTop - cutPadding), width_fin = (int) (rectRight - rectLeft + cutPadding * 2), height_fin = (int) (rectBottom - rectTop + cutPadding * 2);

                        // For the ruler brush the detected shape's bounds, in canvas coordinates,
                        // replace the box: screen x = canvas x × scale + imageX, padded by brush
                        // width × scale on each side.
                        if(brush.getName().equals("RulerBrush")) {
                            StrokeShapeDetector.ShapeResult result = ((RulerBrush) brush).getResult();
                            if (result!=null) {
                                startX = (int) ((result.bounds.left + imageX*(1/scale)) / (1/scale) - brush.getBrushWidth()*scale);
                                startY = (int) ((result.bounds.top + imageY*(1/scale)) / (1/scale) - brush.getBrushWidth()*scale);
                                width_fin = (int) ((result.bounds.right + imageX*(1/scale)) / (1/scale) - startX + brush.getBrushWidth()*scale*2);
                                height_fin = (int) ((result.bounds.bottom + imageY*(1/scale)) / (1/scale) - startY + brush.getBrushWidth()*scale*2);

                            }
                        }

                        if (startX < 0) startX = 0;
                        if (startY < 0) startY = 0;
                        if (startX + width_fin > AppHolder.screenWidth) {
                            width_fin = AppHolder.screenWidth - startX;
                        }
                        if (startY + height_fin > AppHolder.screenHeight) {
                            height_fin = AppHolder.screenHeight - startY;
                        }
                        Paint noAPaint = new Paint();
                        Matrix imageMatrix = new Matrix();
                        // Unless the brush draws in scaled form, and always once it is finished,
                        // the catch bitmap holds screen-space pixels and this matrix maps them to
                        // the canvas: canvas x = (screen x − imageX) / scale. Otherwise the
                        // identity is used.
                        if(!getBrush().isScaled()){
                            imageMatrix.postScale(1/scale, 1/scale);
                            imageMatrix.postTranslate((-imageX)*(1/scale), (-imageY)*(1/scale));
                        }
                        if(getBrush().finished){
                            imageMatrix.reset();
                            imageMatrix.postScale(1/scale, 1/scale);
                            imageMatrix.postTranslate((-imageX)*(1/scale), (-imageY)*(1/scale));
                        }
                        if(brush.getXfermode()!=null){
                            noAPaint.setXfermode(brush.getXfermode());
                        }
                        // On a hidden layer, or one without a canvas, the stroke is dropped:
                        // nothing is painted or cached, and the catch bitmap is still erased
                        // below.
                        if (nowLayer.getVisibility() == DrawLayer.VISIBLE&&nowLayer.getCanvas() != null) {
                            nowLayer.getCanvas().save();
                            nowLayer.getCanvas().drawBitmap(catchBmp, imageMatrix, noAPaint);
                                nowLayer.getCanvas().restore();

                            catchView.invalidate();
                            // A scaled, unfinished brush leaves canvas-space pixels, so the screen
                            // box is converted and cached at scale 1: imageX 100, startX 300 and
                            // scale 2 start the crop at x 100. Otherwise the screen box is cached
                            // and mapped when stored.
                            if(getBrush().isScaled()&&!getBrush().finished) {
                                cacheStrokeBitmap(catchBmp, (int) ((-imageX + startX) / scale), (int) ((-imageY + startY) / scale), (int) (width_fin / scale), (int) (height_fin / scale), brush.getXfermode(), true);

                            }else{
                                cacheStrokeBitmap(catchBmp, startX, startY, width_fin, height_fin, brush.getXfermode(), false);

                            }
                            LogUtil.logError("cutBitMap Rect:" + (int) rectLeft + " " + (int) rectTop + " " + (int) (rectRight - rectLeft) + " " + (int) (rectBottom - rectTop));
                        } else {
                            catchView.invalidate();
                        }
                        // cacheStrokeBitmap already erased it when the crop succeeded; this covers
                        // the failed-crop and hidden-layer cases.
                        catchBmp.eraseColor(0);
                        nowLayer.invalidate();
                        trimStrokeCache();
                    }
                }
            }
        });


        // These run right away, before the posted transfer.
        lastPoint = null;
        dirty = true;
    }

    /**
     * Flattens the oldest entries when the cache grows too large: each layer's share of the chosen
     * prefix is drawn, in order and with each entry's matrix and transfer mode, into one new
     * full-screen bitmap that replaces them at the front of the list.
     */
    private void trimStrokeCache() {
        LogUtil.logError("StrokeBmpCache size:" + strokeCache.size());
        long occupiedBytes = 0;
        for(int i = 0; i < strokeCache.size(); i++){
            Bitmap bitmap = strokeCache.get(i).bitmap;
            occupiedBytes += bitmap.getWidth() * bitmap.getHeight() * 4;
        }
        LogUtil.logError("StrokeBmpCache Occupied:" + occupiedBytes);
        if (occupiedBytes > maxCacheBytes * 0.3f) {
            // The prefix length is the memory used in full-screen units: 3.5 screens' worth gives
            // newStart 3.
            int newStart = (int)(occupiedBytes/(AppHolder.screenWidth*AppHolder.screenHeight*4));
            Canvas workCanvas = null;
            Paint noAPaint = new Paint();
            Bitmap workBitmap = null;
            ArrayList<StrokeBitmap> newCaches = new ArrayList<StrokeBitmap>();
            int count = 0;
            for(int j = 0; j < layers.size(); j ++){
                boolean isStrokeBitmapWorkBitmap = false;
                for(int i = 0; i < newStart; i++){
                    if(!layers.get(j).equals(strokeCache.get(i).layer))
                        continue;
                    if (!isStrokeBitmapWorkBitmap) {
                        workBitmap = Bitmap.createBitmap(AppHolder.screenWidth, AppHolder.screenHeight, Bitmap.Config.ARGB_8888);
                        workCanvas = new Canvas(workBitmap);
                        isStrokeBitmapWorkBitmap = true;
                    }
                    Matrix mx = new Matrix();
                    mx.postScale(strokeCache.get(i).scale,strokeCache.get(i).scale);
                    mx.postTranslate(strokeCache.get(i).x,strokeCache.get(i).y);
                    // The paint is shared across entries, so the transfer mode is set or cleared
                    // for every one.
                    if(strokeCache.get(i).xfermode!=null){
                        noAPaint.setXfermode(strokeCache.get(i).xfermode);
                    }else{
                        noAPaint.setXfermode(null);
                    }
                    workCanvas.drawBitmap(strokeCache.get(i).bitmap, mx, noAPaint);
                }
                if(isStrokeBitmapWorkBitmap) {
                    count++;
                    newCaches.add(new StrokeBitmap(layers.get(j) , workBitmap, 0, 0, 1, null));
                }
            }
            // Inserting backwards keeps the merged entries in newCaches order at the front; the
            // originals then sit at indices count to newStart − 1 + count. Example: newStart 3
            // over two layers gives count 2, so indices 2 to 4 are recycled and removed and the
            // list shrinks by one.
            for(int i = newCaches.size() - 1; i >= 0; i--)
                strokeCache.add(0, newCaches.get(i));
            newCaches.clear();
            for(int i = newStart - 1 + count; i >= count; i--){
                strokeCache.get(i).bitmap.recycle();
                strokeCache.remove(i);
            }
            LogUtil.logError("StrokeBmpCache new1:" + newStart + " " + strokeCache.size());
            System.gc();
        }
        // Apart from memory, more than 40 entries triggers merging of the first 17, indices 0 to
        // 16. With 41 entries all on one layer, one merged entry replaces 17 and 25 remain.
        if (strokeCache.size() > 40) {
            int newStart = 16;
            Canvas workCanvas = null;
            Paint noAPaint = new Paint();
            Bitmap workBitmap = null;
            ArrayList<StrokeBitmap> newCaches = new ArrayList<StrokeBitmap>();
            int count = 0;
            for(int j = 0; j < layers.size(); j ++){
                boolean isStrokeBitmapWorkBitmap = false;
                for(int i = 0; i < newStart + 1; i++){
                    if(!layers.get(j).equals(strokeCache.get(i).layer))
                        continue;
                    if (!isStrokeBitmapWorkBitmap) {
                        workBitmap = Bitmap.createBitmap(AppHolder.screenWidth, AppHolder.screenHeight, Bitmap.Config.ARGB_8888);
                        workCanvas = new Canvas(workBitmap);
                        isStrokeBitmapWorkBitmap = true;
                    }
                    Matrix mx = new Matrix();
                    mx.postScale(strokeCache.get(i).scale,strokeCache.get(i).scale);
                    mx.postTranslate(strokeCache.get(i).x,strokeCache.get(i).y);
                    if(strokeCache.get(i).xfermode!=null){
                        noAPaint.setXfermode(strokeCache.get(i).xfermode);
                    }else{
                        noAPaint.setXfermode(null);
                    }
                    workCanvas.drawBitmap(strokeCache.get(i).bitmap, mx, noAPaint);
                }
                if(isStrokeBitmapWorkBitmap) {
                    count++;
                    newCaches.add(new StrokeBitmap(layers.get(j) , workBitmap, 0, 0, 1, null));
                }
            }
            for(int i = newCaches.size() - 1; i >= 0; i--)
                strokeCache.add(0, newCaches.get(i));
            newCaches.clear();
            // The 17 originals now occupy indices count to 16 + count.
            for(int i = newStart + count; i >= count; i--){
                strokeCache.get(i).bitmap.recycle();
                strokeCache.remove(i);
            }
            System.gc();

            LogUtil.logError("StrokeBmpCache new2:" + (newStart + 1) + " " + strokeCache.size());
        }
    }

    /**
     * Sends each pending analytics event once and clears its flag. A custom color change also
     * clears colorChanged, so it is counted as custom only, not as both.
     */
    private void reportBrushChanges() {
        if (brushChanged) {
            brushChanged = false;
            EventTracker.countTargetId("ChangeBrush", brushName);
        }
        if (brushSettingChanged) {
            brushSettingChanged = false;
            EventTracker.countTargetId("ChangeBrushSetting", brushName);
        }
        if (customColorChanged) {
            customColorChanged = false;
            colorChanged = false;
            EventTracker.countTargetId("ChangeBrushCustomColor", brushName);
        }
        if (colorChanged) {
            colorChanged = false;
            EventTracker.countTargetId("ChangeBrushColor", brushName);
        }
        lastBrushName = brushName;
    }

    /**
     *
     * 绘制中事件
     */
    private void collectMovePoints(TouchPoint touchPoint, MotionEvent event) {


        // Drawing lags one event: the historical samples gathered by the previous call go to
        // brush.drawStart one by one, then drawBackground gets the batch and the previous point,
        // and only that previous point is added to the stroke. On the first call nothing is drawn
        // yet.
        if (lastPoint != null) {
            drawingFlag = true;
            for (int i = 0; i < points.size(); i++) {
                float x = points.get(i).pointX;
                float y = points.get(i).pointY;
                BitmapMath.distance(x, y, downPoint.pointX, downPoint.pointY);
                downPoint = new TouchPoint(x, y, points.get(i).time);
                brush.drawStart(drawCanvas, downPoint);
            }
            brush.drawBackground(drawCanvas, points, lastPoint);
            if (brush.isInteractive()) {
                brush.drawStroke(drawCanvas, lastPoint);//详细画法
            }
            stroke.addPoint(lastPoint);
        }
        // The current point and this event's historical samples wait for the next call; at lift,
        // commitStroke receives the final point instead.
        lastPoint = touchPoint;
        points.clear();


        // Historical samples are the positions batched into this move event ahead of its current
        // one.
        final int N = event.getHistorySize();
        for (int i = 0; i < N; i++) {
            final float x = event.getHistoricalX(i);
            final float y = event.getHistoricalY(i);
            final float p = event.getHistoricalPressure(i);
            final long t = event.getHistoricalEventTime(i);
            points.add(new TouchPoint(x, y));
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent e) {
        // Touch is ignored, returning false, while locked, before init has supplied the background
        // view, or while no catch view exists.
        if (e == null||!touchEnabled) {
            return false;
        }
        final CatcheView catchView = AppHolder.catchView;
        if (bgView == null || catchView==null) {
            return false;
        }
        // Pending brush analytics go out at the start of each touch event, not when the setting
        // changes.
        reportBrushChanges();

        boolean tag = false;
        TouchPoint touchPoint = new TouchPoint(e.getX(), e.getY(), System.currentTimeMillis());

        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // In ruler mode a touch-down only claims the gesture.
                if (!rulerMode) {
                    lastPoint = null;
                    drawingFlag = pinchFlag = false;
                    inStroke = true;
                    points.clear();

                    //缩放
                    pinchStartDistance = 0f;
                    pinchDelta = 0f;
                    // Captures the zoom at gesture start; a pinch scales relative to it.
                    baseScale = scale;
                    pointerCount = 1;

                    downPoint = new TouchPoint(e.getX(), e.getY());
                    clearPoint = new TouchPoint(e.getX(), e.getY());

                    brush.onTouchUp(e.getX(),e.getY(), System.currentTimeMillis());
                    // A fresh Stroke starts with the default color and the brush index, and the
                    // down point is buffered so it can be drawn once movement is confirmed.
                    stroke = new Stroke(AppHolder.defaultColor, brush.index);
                    stroke.addPoint(clearPoint);
                    movedFlag = false;
                    pendingPoints.clear();
                    pendingPoints.add(downPoint);
                }
                tag = true;
                break;
            case MotionEvent.ACTION_MOVE:
                tag = true;
                if (rulerMode) {
                    loupe.drawAt(e.getX(), e.getY());
                    break;
                }
                // Until a single finger leaves the move_dis radius, samples are only buffered, not
                // drawn.
                float distance = BitmapMath.distance(touchPoint.pointX, touchPoint.pointY, downPoint.pointX, downPoint.pointY);
                if (e.getPointerCount() == 1 && distance < getResources().getDimension(R.dimen.move_dis)) {
                    if (!movedFlag) pendingPoints.add(touchPoint);
                } else if (pointerCount >= 1) {
                    if (e.getPointerCount() == 2) {
                        movedFlag = true;
                        // Switching to a pinch mid-stroke: if the finger is still within
                        // move_clear_dis of where it went down, the partial stroke is thrown away;
                        // otherwise it is committed. The catch bitmap is erased in both cases.
                        if (drawingFlag) {//如果正在画点。转到缩放点。把之前的点全部清空
                            distance = BitmapMath.distance(touchPoint.pointX, touchPoint.pointY, clearPoint.pointX, clearPoint.pointY);
                            if (distance < getResources().getDimension(R.dimen.move_clear_dis)) {
                                catchView.getCacheBitmap().eraseColor(Color.TRANSPARENT);//返回tranparent
                                catchView.invalidate();
                            } else {
                                commitStroke(downPoint, e);
                            }

                            // Posted after the commit, so the stroke is transferred before the clear.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    catchView.getCacheBitmap().eraseColor(Color.TRANSPARENT);//返回tranparent
                                    catchView.invalidate();
                                }
                            });
                            drawingFlag = false;
                        }
                        // 画笔缩放中宣告
                        pinchFlag = true;
                        //双指缩放计算
                        final float xTouch0, yTouch0, xTouch1, yTouch1, xMidPoint, yMidPoint, xPinchVector, yPinchVector;
                        xTouch0 = e.getX(0);//双指第一指
                        yTouch0 = e.getY(0);//双指第一指
                        xTouch1 = e.getX(1);//双指第二指
                        yTouch1 = e.getY(1);//双指第二指
                        xPinchVector = xTouch0 - xTouch1;//方向向量
                        yPinchVector = yTouch0 - yTouch1;//方向向量
                        xMidPoint = (xTouch0 + xTouch1) / 2;//中间点
                        yMidPoint = (yTouch0 + yTouch1) / 2;
                        final float currentDistance = (float) Math.sqrt(xPinchVector
                                * xPinchVector + yPinchVector * yPinchVector);
                        // The first two-finger move records the spacing and pivots. Later moves
                        // change scale only when spacing differs by 10 pixels or more, as a
                        // fraction of baseScale: baseScale 1, start 200, now 300 gives delta 0.5
                        // and scale 1.5, clamped to minScale and maxScale.
                        if (pinchStartDistance == 0f) {// 双指距离为0直接跳键,pinchStartDistance == 0f应该是移动前的状态
                            pinchStartDistance = currentDistance;//得出距离
                            pivotX = imageX;
                            pivotY = imageY;
                            pivotCenterX = xMidPoint;
                            pivotCenterY = yMidPoint;
                        } else if (currentDistance - pinchStartDistance >= 10 || currentDistance - pinchStartDistance <= -10) {

                            pinchDelta = (currentDistance - pinchStartDistance) / pinchStartDistance * (baseScale);
                            if (baseScale + pinchDelta > maxScale) {
                                pinchDelta = maxScale - baseScale;
                            }
                            if (baseScale + pinchDelta < minScale) {
                                pinchDelta = minScale - baseScale;
                            }
                            applyScaleDelta(pinchDelta);//scale
                        }
                        //缩放影响位置 ...

                        float new_translationX = pivotX - (pivotCenterX - xMidPoint) - viewWidth / 2 * (1 - (viewWidth * baseScale / 2 + pivotX - pivotCenterX) / (viewWidth * baseScale / 2)) * pinchDelta;
                        float new_translationY = pivotY - (pivotCenterY - yMidPoint) - viewHeight / 2 * (1 - (viewHeight * baseScale / 2 + pivotY - pivotCenterY) / (viewHeight * baseScale / 2)) * pinchDelta;

                        setImageOffset(new_translationX, new_translationY);//移动
                        applyMatrix();//移动缩放结合后的结果
                        // 缩放的时候显示回复按鈕
                        this.reductionView.setVisibility(ImageView.VISIBLE);
                        ViewHelper.setX(reductionView, AppHolder.screenWidth - reductionView.getWidth() * 1.2f);
                        ViewHelper.setY(reductionView, AppHolder.screenHeight - GameContext.getBannerOffset() - reductionView.getHeight() * 2.2f);
                    } else if (e.getPointerCount() == 1) {

                        // One-finger drawing happens only if no pinch occurred this gesture. On
                        // the first real move the buffered samples near the down point are drawn
                        // before normal sampling begins.
                        if (!pinchFlag) {
                            if (!movedFlag) {
                                for (int i = 0; i < pendingPoints.size(); i++)
                                    brush.drawStroke(drawCanvas, pendingPoints.get(i));
                            }
                            movedFlag = true;//开启追踪点
                            collectMovePoints(touchPoint, e);
                        }
                    }
                }

                break;
            // Lifting in ruler mode picks the loupe's color and ends the mode; otherwise the
            // stroke is committed unless the gesture became a pinch.
            case MotionEvent.ACTION_UP:
                tag = true;
                pointerCount = 0;
                if (rulerMode) {
                    rulerMode = false;
                    AppHolder.colorChooser.setColor(loupe.getSampledColor(), true, false);
                    loupe.release();
                } else if (!pinchFlag) {

                    commitStroke(touchPoint, e);

                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                tag = true;
                pointerCount += 1;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                tag = true;
                pointerCount -= 1;

                break;
            case MotionEvent.ACTION_CANCEL:

                break;

        }

        // True for every handled action so later events of the gesture keep arriving;
        // ACTION_CANCEL returns false and changes nothing.
        return tag;
    }


    /**
     * Starts ruler mode with a loupe at the screen center; a call while the mode is active keeps
     * the existing loupe.
     */
    public void enableRuler() {
        if (!rulerMode) {
            rulerMode = true;
            loupe = new ColorLoupe();
            loupe.drawAt(AppHolder.screenWidth / 2, AppHolder.screenHeight / 2);
        }
    }

    public void selectLayer(DrawLayer layer) {
        nowLayer = layer;
    }

    public void dismissToolBarPopup() {
        toolBar.finishDrawing();
    }



    /**
     * Locking blocks all touch handling and shows bgView's border; unlocking hides it.
     */
    public void setTouchLocked(boolean locked) {
        if (locked) {
            touchEnabled = false;
            bgView.showBorder();
        } else {
            touchEnabled = true;
            bgView.hideBorder();
        }
    }


    public void undo() {
        // Nothing applied is left above the pictures loaded in initBackground, which are entries
        // too: undo replays them but never removes them.
        if (strokeCache.size() + undoIndex <= undoFloor) return;
        // Example: with 12 entries, undoFloor 1 and undoIndex 0, undoIndex becomes −1, every layer
        // bitmap is erased and entries 0 to 10 are redrawn onto their own layers.
        undoIndex--;
        LogUtil.logError("undo:" + strokeCache.size() + " " + (strokeCache.size() - 1 + undoIndex));

        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).getBitmap().eraseColor(0);
        }
        Paint noAPaint = new Paint();
        for (int i = 0; i < strokeCache.size() + undoIndex; i++) {
            // The paint is reset per entry so one entry's transfer mode cannot carry over to the
            // next.
            noAPaint.reset();
            Matrix mx = new Matrix();
            mx.postScale(strokeCache.get(i).scale,strokeCache.get(i).scale);
            mx.postTranslate(strokeCache.get(i).x,strokeCache.get(i).y);
            if(strokeCache.get(i).xfermode!=null){
                noAPaint.setXfermode(strokeCache.get(i).xfermode);
            }else{
                noAPaint.setXfermode(null);
            }
            strokeCache.get(i).layer.getCanvas().drawBitmap(strokeCache.get(i).bitmap, mx, noAPaint);
        }



        toolBar.updateUndoRedo(strokeCache.size(), undoIndex);
        invalidate();

    }

    public void redo() {
        // Nothing to redo while no entry is undone.
        if (undoIndex == 0) return;
        undoIndex++;
        int strSize = undoHistory.size() - 1;
        LogUtil.logError("redo:"+undoHistory.size()+":"+(strSize+undoIndex)+":"+undoIndex);
        // The first undone entry is at size − 1 + undoIndex after the increment: with 12 entries
        // and undoIndex −2 it becomes −1, so entry 10 is drawn on top of the intact layers with no
        // full replay.
        StrokeBitmap bgb = strokeCache.get(strokeCache.size()-1+undoIndex);
        Bitmap bgBmp = bgb.bitmap;
        Matrix mx = new Matrix();
        mx.postScale(bgb.scale,bgb.scale);
        mx.postTranslate(bgb.x,bgb.y);
        Paint pp = new Paint();
        if(bgb.xfermode!=null){
            pp.setXfermode(bgb.xfermode);
        }
        bgb.layer.getCanvas().drawBitmap(bgBmp, mx, pp);
        invalidate();
        toolBar.updateUndoRedo(strokeCache.size(), undoIndex);
    }

    /**
     * Drops the whole history, including loaded pictures, so undo and redo both stop; layer pixels
     * are left as they are.
     */
    public void clearStrokes() {
        for (int i = strokeCache.size() - 1; i > 0; i--) {
                strokeCache.get(i).bitmap.recycle();
                LogUtil.logError("StrokeBmpCache:" + i + " recycle");
        }
        strokeCache.clear();
        undoIndex = 0;
        undoFloor = 0;
        if (toolBar != null) {
            toolBar.updateUndoRedo(strokeCache.size(), undoIndex);
        }
    }

    /**
     * Purging works on nowLayer, so the layer is made current first; drawOrder then returns to
     * identity over the remaining layers.
     */
    public void removeLayer(DrawLayer layer) {
        //**把图层清空，再清除界面
        nowLayer = layer;
        purgeNowLayerStrokes();
        removeView(layer);
        layers.remove(layer);
        IxtafenLog.i("removeLayer:" + layers.size());
        rebuildDrawOrder();
    }

    // 清空所有圖層 (clear all)
    public void purgeLayerStrokes() {
        // Purges every layer in turn through nowLayer, then restores the previous current layer.
        DrawLayer current = nowLayer;
        for (DrawLayer layer : layers) {
            nowLayer = layer;
            purgeNowLayerStrokes();
        }
        nowLayer = current;
    }

    // 移除當前圖層的所有筆畫快取
    private void purgeNowLayerStrokes() {
        CatcheView catchView = AppHolder.catchView;
        if(catchView==null){
            return;
        }
        // The loop covers the last −undoIndex entries, the undone ones, counting those on
        // nowLayer; raising undoIndex by that count keeps the rest undone after removal. Example:
        // 10 entries, undoIndex −3, entry 8 on nowLayer: undoIndex becomes −2, matching entries 7
        // and 9 left at the end.
        int strSize = strokeCache.size()-1;
        int undoCount = -undoIndex-1;
        int undoss = 0;
        for (int i = undoCount; i >= 0; i--) {
            if (!strokeCache.get(strSize-i).layer.equals(nowLayer)) {
            }else{
                undoss++;
            }
        }
        undoIndex+=undoss;
        // Removes every entry of nowLayer from the end down, recycling its bitmap and lowering
        // undoFloor for each loaded picture removed. The layer bitmap is erased only when at least
        // one entry matched.
        for (int i = strokeCache.size() - 1; i >= 0; i--) {
            if (!strokeCache.get(i).layer.equals(nowLayer)) {
            }else{
                strokeCache.get(i).bitmap.recycle();
                strokeCache.get(i).layer = null;
                LogUtil.logError("StrokeBmpCache:" + i + " recycle");
                strokeCache.remove(i);
                if (i < undoFloor) undoFloor--;
                nowLayer.getBitmap().eraseColor(0);
            }
        }
        // Re-sends the matrix and redraws background and layers; toolBar must be set by this
        // point.
        bgView.setIVMatrix(ivMatrix);

        catchView.setIVMatrix(ivMatrix);
        bgView.invalidate();
        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).invalidate();
        }
        toolBar.updateUndoRedo(strokeCache.size(), undoIndex);
        System.gc();
    }
/*
*控制项
 */
//控制项-参考图
    public void resetBgView() {
        bgView.clearBg();
    }




    public void refreshTextView() {
        textView.invalidate();
    }
    public void hideTextView() {
        textView.setVisibility(View.INVISIBLE);
    }
    public void showTextView() {
        textView.setVisibility(View.VISIBLE);
        textView.invalidate();
    }


    /**
     * 生成的筆畫合併圖層
     */
    public Bitmap renderTextToBitmap(String fontToString) {


        // Draws each visible, unrecycled layer into bgCanvas in drawOrder, so the result stacks
        // layers as they appear on screen; the returned object is bgBitmap itself, not a copy.
        for (int i = 0; i < layers.size(); i++) {

            if (layers.get( drawOrder[i]).getVisibility() == DrawLayer.VISIBLE) {
                Bitmap layerBmp = layers.get( drawOrder[i]).getBitmap();
                if (layerBmp != null && !layerBmp.isRecycled()) {
                    bgCanvas.drawBitmap(layerBmp, 0, 0, null);//把paint(某Layer)画入view的Canvas上(参数1)
                }
            }

        }
        // Optional text comes as a JSON array whose first object gives color, size in sp, a font
        // file under /system/fonts (a load failure keeps the default face), text, wrap width w,
        // alignment code and x, y position; a JSON error skips the text but still returns the
        // bitmap.
        if (fontToString != null&&!fontToString.equals("")) {
            try {
                JSONObject jsonObj= (JSONObject) new JSONArray(fontToString).get(0);
                float scale = getResources().getDisplayMetrics().density;
                TextPaint textPaint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
                textPaint.setColor(jsonObj.getInt("fontColor"));
                textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, jsonObj.getInt("fontSize"), getResources().getDisplayMetrics()));
                try {
                    textPaint.setTypeface(Typeface.createFromFile("/system/fonts/" + jsonObj.getString("fontType")));
                } catch (Exception e) {

                }
                String since = jsonObj.getString("text");
                Layout.Alignment align = null;
                // Only the codes 3, 17 and 5 map to an alignment.
                if (jsonObj.getInt("align") == 3)
                    align = Layout.Alignment.ALIGN_NORMAL;
                if (jsonObj.getInt("align") == 17)
                    align = Layout.Alignment.ALIGN_CENTER;
                if (jsonObj.getInt("align") == 5)
                    align = Layout.Alignment.ALIGN_OPPOSITE;

                StaticLayout staticLayout = new StaticLayout(since, textPaint, jsonObj.getInt("w"), align, 1.0F, 0.0F, false);
                EditText et = new EditText(AppHolder.context);
                et.setDrawingCacheEnabled(true);
                et.setText(since);
                bgCanvas.save();
                // The layout is drawn with its top-left at (x, y), then the canvas state is
                // restored.
                bgCanvas.translate(jsonObj.getInt("x"), jsonObj.getInt("y"));
                staticLayout.draw(bgCanvas);
                bgCanvas.restore();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return bgBitmap;
    }

    public void updateReductionPosition() {
        ViewHelper.setX(reductionView, AppHolder.screenWidth - reductionView.getWidth() * 1.2f);
        ViewHelper.setY(reductionView, AppHolder.screenHeight - reductionView.getHeight() * 2.2f);
    }

    /**
     * Returns to scale 1 with the canvas origin at the view's top-left and hides the reset button.
     */
    public void resetView() {
        pinchDelta = 0;
        scale = 1f;
        setImageOffset(0, 0);
        applyMatrix();
        reductionView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds ivMatrix as scale then translate by the offset, then pushes it to the background,
     * catch view, each layer and the text view, invalidating each; nothing happens until ivMatrix
     * exists and both views are present.
     */
    protected void applyMatrix() {


        if (ivMatrix == null)
            return;
        final DrawingBgView bgView = this.bgView;
        final CatcheView catchView = AppHolder.catchView;
        if (bgView==null||catchView == null) {
            return;
        }
        ivMatrix.reset();

        ivMatrix.postScale(scale, scale);

        float new_translationX ;
        float new_translationY ;
        new_translationX = imageX;
        new_translationY = imageY;
        imageX = new_translationX;
        imageY = new_translationY;
        ivMatrix.postTranslate(new_translationX, new_translationY);

        bgView.setIVMatrix(ivMatrix);
        catchView.setIVMatrix(ivMatrix);
        bgView.invalidate();

        for (int i = 0; i < layers.size(); i++) {
            layers.get(i).setIVMatrix(ivMatrix);
            layers.get(i).invalidate();
        }
        textView.setIVMatrix(ivMatrix);
        textView.invalidate();
    }

    private void setImageOffset(float tx, float ty) {
        imageX = tx;
        imageY = ty;
    }

    private void applyScaleDelta(float d) {
        scale = baseScale + d;
    }
    public void setBgPhotoAlpha(int process) {
        bgView.setPhotoAlpha(process);
    }

    public void setReduction(ImageView reduction) {
        reductionView = reduction;
        reduction.setClickable(true);
        reductionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetView();
            }
        });
    }

    /**
     * A photo restored from the database does not mark the picture dirty; one chosen now does.
     */
    public void setBgPhoto(Boolean fromDb,String bmpPath,float image_x,float image_y,float image_scale,float image_alpha) {
        if(!fromDb){
            dirty = true;
        }
        bgView.addPhotoToBg(fromDb,bmpPath,image_x,image_y,image_scale,image_alpha);
    }

    public void setBgColor(int new_color ) {
        bgColor = new_color;
        bgView.setBgColor(new_color);
        bgView.invalidate();
        dirty = true;
    }

    /**
     * Identity order: position i draws layer i, discarding any order from setDrawOrder.
     */
    private void rebuildDrawOrder() {
        drawOrder = new int[layers.size()];
        for (int i = 0; i < layers.size(); i++) {
            drawOrder[i] = i;
        }
    }
    public void setDrawOrder(int[] drawOrder) {
        // The caller's array is kept by reference and needs one index per layer, each used once.
        this.drawOrder  = drawOrder;
        this.postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Releases the background, the layers and the cached stroke bitmaps, and drops the toolbar
        // reference.
        bgBitmap.recycle();

        bgCanvas = null;
        layers.clear();
        drawCanvas = null;
        this.removeAllViews();
        for (int i = strokeCache.size() - 1; i > 0; i--) {
                strokeCache.get(i).bitmap.recycle();
                LogUtil.logError("StrokeBmpCache:" + i + " recycle");
        }
        toolBar = null;
    }

    public void reloadBitmap() {
        try {
            // Decodes the saved picture file, draws it through drawCanvas and recycles the decoded
            // copy; any failure is logged and the view is still invalidated.
            Bitmap bm1 = BitmapFactory.decodeFile(GameContext.getContext().getFilesDir() + "/" + AppHolder.pictureEntity.getPath()).copy(Bitmap.Config.ARGB_8888, true);
            drawCanvas.drawBitmap(bm1, 0, 0, null);
            bm1.recycle();
        } catch (Exception e) {
            LogUtil.logError("Exception:" + e.toString());
        }
        invalidate();
    }

    public void setBrushName(String brushName) {
        // The change is reported at the next touch event.
        brushChanged = true;
        this.brushName = brushName;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
    //Init
    public void init( DrawingBgView bg_View,TextDrawView text_view){
        // Order matters: the lists, brush and cache limits must exist before initBackground, which
        // fills strokeCache and creates layers, and bgColor must be settled before the background
        // bitmap is filled.
        textView = text_view;
        bgView = bg_View;
        dirty = false;
        AppHolder.drawingView = this;
        PicaureEntity pik = AppHolder.pictureEntity;
        points = new ArrayList<TouchPoint>();
        strokes = new ArrayList<Stroke>();
        undoHistory = new ArrayList<String>();
        brush = new CrayonBrush(this);
        strokeCache = new ArrayList<StrokeBitmap>();
        getMemoryMaxCache();
        if(pik!=null){
            if(pik.getBg_color()!=null){
                // The stored color is a decimal integer string, applied to both the field and
                // bgView.
                int bgC = Integer.parseInt(pik.getBg_color());
                bgColor = bgC;
                bgView.setBgColor(bgC);
            }else{
                bgView.setBgColor(bgColor);
            }
        }else{
            bgView.setBgColor(bgColor);
        }

        initBackground();
        if(pik!=null&&pik.getIshavebg() ==1){
            // fromDb is true, so restoring the saved photo does not mark the picture dirty.
            setBgPhoto(true,pik.getBg_url(),pik.getBg_x(),pik.getBg_y(),pik.getBg_scale(),pik.getBg_alpha());
        }

        // Runs once after the first layout, when the view's size is known, then removes itself.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            public void onGlobalLayout() {

                viewWidth = DrawingView.this.getWidth();
                viewHeight = DrawingView.this.getHeight();

                // Only the first time, the view is centered in the screen: a 1080 × 1920 screen
                // and a 1080 × 1700 view give the offset (0, 110).
                if (ivMatrix == null) {
                    ivMatrix = new Matrix();
                    setImageOffset(screenWidth / 2 - viewWidth / 2, screenHeight / 2 - viewHeight / 2);
                }

                // Pushes the matrix to the layers created in initBackground, which received null
                // from addLayer, and only then enables the custom child order.
                applyMatrix();
                DrawingView.this.setChildrenDrawingOrderEnabled(true);
                DrawingView.this.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });

    }

}
