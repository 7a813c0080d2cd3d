/*
 * Drives the drawing screen's toolbar. setup inflates the layout, wires the buttons and sliders
 * and builds the pen panel, and it must run before the other methods because it assigns the
 * switchers, buttons and text layer. toolState (0 background photo, 1 drawing, 2 text) decides
 * which mode button looks active and whether the canvas is touch-locked, and each mode change
 * pairs showNext/showPrevious calls on two ViewSwitchers to keep them in step with it. Pen taps
 * end in selectPen, which swaps the brush and restores its alpha and size saved in
 * SubscriptionPrefs, values the sliders write back. finishDrawing gathers canvas state on the UI
 * thread, savePicture stores files and the database row on a worker thread, and a post to the main
 * handler closes the activity.
 */
package ixtafen.drawboard;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.TryRoom;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixtafen.greendao.PicaureEntity;
import com.ixtafen.lib.config.ConfigStore;
import com.ixtafen.paperone.R;
import com.renroro.paper.Database.DataBaseHelper;
import com.renroro.paper.MainPage;
import com.renroro.paper.view.PaperSpaceView;
import com.luck.picture.lib.entity.LocalMedia;
import com.nineoldandroids.view.ViewHelper;
import com.safedk.android.utils.Logger;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropImageEngine;

import ixtafen.drawboard.changebg.ChangeBgDialog;
import ixtafen.drawboard.drawpad.DrawLayer;
import ixtafen.drawboard.drawpad.DrawingView;

import imageutil.EventTracker;
import app.engine.GameContext;
import util.BillingLocalStore;
import app.brush.MagicBrush;
import app.brush.FountainBrush;
import app.brush.GreasepaintBrush;
import app.brush.InkJetBrush;
import app.brush.WatercolourBrush;
import app.brush.MagicBrush2;
import app.brush.CrayonBrush;
import app.brush.OilBrush;
import app.brush.PaintbrushBrush;
import app.brush.PencilBrush;
import app.brush.RubberBrush;
import app.brush.RulerBrush;
import app.brush.SmoothBrush;
import app.brush.WatercolorBrush;
import common.ActivityUtils;
import compress.CompressListener;
import lifecycle.ActivityHolder;
import engine.CompressEngine;
import engine.CropEngine;
import imaging.BitmapFilter;
import listener.CompressResultCallback;
import listener.ResultCallback;
import loading.SavingDialog;
import menu.BgOptionDialog;
import picker.ImagePicker;
import app.engine2.SubscriptionPrefs;
import selector.PermissionType;
import shape.BitmapLoader;
import shape.GlideImageLoader;
import shape.PermissionRequest;
import top.zibin.luban.Luban;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ToolBar extends RelativeLayout implements SeekBar.OnSeekBarChangeListener, SeekBarPenSize.ProgressListener {
    /**
     * Request codes that handleActivityResult switches on; a result with any other code falls
     * through its switch untouched.
     */
    private final int REQUESTTYPE_CAMERA = 0;

    private final int REQUESTTYPE_GALLERY = 1;

    private final int REQUESTTYPE_GALLERY_KITKAT = 3;

    /**
     * Static defaults copied into currentPenMode and lastPenDefault by the field initialisers when
     * each ToolBar is constructed, so changing them later does not reach an existing instance.
     */
    static public int defaultPenMode;

    static public int defaultPenSetting;

    static public int TOOL_MAIN = 1;

    public int currentPenMode = defaultPenMode;

    static public int TOOL_PEN = 2;

    /**
     * showPenPanel sets this to defaultPenSetting; selectPen sets it to TOOL_PEN when the
     * highlighted pen is tapped again to close the panel.
     */
    public int lastPenDefault = defaultPenSetting;

    /**
     * Toolbar mode as applied by updateToolButtons: 0 background photo, 1 drawing, 2 text. Starts
     * in drawing mode with both switchers on their first child.
     */
    private int toolState = 1;

    /**
     * Set when the photo picker is opened so further pick-photo taps are refused; in this class
     * only resetPenFlags clears it.
     */
    public boolean isBusy = false;

    /**
     * Set by finishDrawing when a save starts; resetPenFlags clears it.
     */
    public boolean isSaving = false;

    private final int requestCode = 1001;

    /**
     * Main-looper handler that savePicture posts its closing work to from the worker thread. Its
     * queue is emptied on detach and just before the activity finishes.
     */
    private Handler uiHandler = new Handler(Looper.getMainLooper());

    /**
     * Stops finishDrawing from starting a second save; the runnable posted at the end of
     * savePicture clears it.
     */
    private boolean isFinishing = false;

    /**
     * Filled only by the two-argument constructor; the three-argument constructor leaves it null.
     */
    TypedArray styleAttributes;

    /**
     * A ViewSwitcher holds two children, so showNext and showPrevious just flip between them.
     * toolSwitcher is on its second child only in mode 0; rightToolSwitcher is on its second child
     * in modes 0 and 2.
     */
    ViewSwitcher toolSwitcher;

    ViewSwitcher rightToolSwitcher;

    ImageButton cameraButton;

    ViewSwitcher penSwitcher;

    ImageButton addTextButton;

    ImageButton drawButton;

    ImageButton undoButton;

    ImageButton redoButton;

    PaperView paperView;

    DragTextToolBar textToolBar;

    Animation slideInAnimation;

    Animation slideOutAnimation;

    private RelativeLayout textLayer;

    /**
     * Created once by the runnable posted in setup. selectPen reuses it to move penSettingIcon
     * under the newly selected pen.
     */
    RelativeLayout.LayoutParams penIconLayoutParams;

    SeekBar bgAlphaSeekBar;

    SeekBar penAlphaSeekBar;

    SeekBarPenSize penSizeSeekBar;

    private DrawingView drawingView;

    ImageView penSettingIcon;

    /**
     * Filled in setup with one ToolSpec per pen button and used only to bind the buttons.
     * selectPen picks the brush from the view id, not from the spec.
     */
    ArrayList<ToolSpec> penItems = new ArrayList();

    /**
     * The pen drawn at full alpha; every other pen sits at 0.3. Starts as the crayon pen.
     */
    private ImageView selectedPenView;

    /**
     * Icon showing the current pen on the closed panel; selectPen changes its image and tapping it
     * opens the panel.
     */
    private ImageView nowPenView;

    /**
     * Draws nothing itself; the child buttons are still drawn by the normal child dispatch.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    @Override
    protected void onMeasure(int wSpec, int hSpec) {
        // Re-tints the chooser icon with AppState.defaultColor on every measure pass. This relies
        // on setup having inflated the view with id chooserColorMain.
        super.onMeasure(wSpec, hSpec);
        setChooserColor(AppState.defaultColor);
    }

    /**
     * Only the background alpha slider is applied while dragging. The pen sliders take effect
     * once, when the finger lifts, in onStopTrackingTouch.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        LogUtil.logError("seekbar:" + progress);
        if (seekBar.equals(bgAlphaSeekBar)) {
            AppState.drawingView.setBgPhotoAlpha(progress);
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Keys are the brush name plus "alpha" or "penSize", so each brush keeps its own values, which
     * selectPen reads back on selection. Alpha is stored as progress + 1, so progress 0 is saved
     * and applied as 1.
     */
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar.equals(penAlphaSeekBar)) {
            SubscriptionPrefs.getInstance().putInt(this.drawingView.getBrush().getName() + "alpha", seekBar.getProgress() + 1);
            this.drawingView.getBrush().setAlpha(seekBar.getProgress() + 1);
            this.drawingView.markBrushSettingChanged();
        }
        if (seekBar.equals(penSizeSeekBar)) {
            // Size is stored as the raw progress, on the same scale that onProgressChanged2 writes
            // as 100 times its fraction.
            SubscriptionPrefs.getInstance().putInt(this.drawingView.getBrush().getName() + "penSize", seekBar.getProgress());
            this.drawingView.getBrush().setSize(seekBar.getProgress());
            this.drawingView.markBrushSettingChanged();
        }
    }

    private void showBackgroundDialog() {
        // The background dialog is not offered while the toolbar is already in photo mode.
        if (toolState == 0) {
            return;
        }

        new BgOptionDialog(AppState.context, R.style.dialog).setCallback(new BgOptionDialog.Callback() {
            @Override
            public void onOpenChangeBg() {
                new ChangeBgDialog(AppState.context, R.style.dialog);
            }

            @Override
            public void onPickPhoto() {
                // Checked again because the mode can change between opening the dialog and
                // choosing this option.
                if (toolState == 0) {
                    return;
                }

                // isBusy is set when the picker opens and stays set, so later picks are refused
                // until resetPenFlags runs.
                if (isBusy) {
                    return;
                }

                // With a background already loaded, no picker is needed and the toolbar only
                // enters mode 0. From text mode rightToolSwitcher is already advanced, so the text
                // bar is removed instead of flipping it again.
                if (AppState.drawingView.isBgLoaded()) {
                    if (toolState == 2) {
                        hideTextToolBar();
                    } else {
                        rightToolSwitcher.showNext();
                    }
                    toolSwitcher.showNext();

                    toolState = 0;
                    updateToolButtons();
                } else {
                    // 点开选择图片界面
                    EventTracker.countTarget("ChangeBGImage");
                    isBusy = true;

                    Context context = GameContext.getContext();
                    // From API 33 the WRITE_EXTERNAL_STORAGE grant no longer applies, so the
                    // picker opens without it. Below that it opens only when the permission is
                    // granted; otherwise the system prompt is requested with code 1.
                    int permission = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (Build.VERSION.SDK_INT >= 33/*Build.VERSION_CODES.TIRAMISU*/ || permission == PackageManager.PERMISSION_GRANTED) {
                        // Single-image picker with compression, cropping and Glide loading. Its
                        // result replaces the canvas background and puts the toolbar into photo
                        // mode.
                        ImagePicker.create(getContext())
                                .openGallery(PermissionType.ofImage())
                                .setMaxSelectNum(1)
                                .setCompressEngine(new CompressEngine() {
                                    @Override
                                    public void onStartCompress(Context context, final ArrayList<Uri> uris, final CompressResultCallback callback) {
                                        // Luban skips files under 100 KB and reports the first
                                        // source URI's path together with the compressed file's
                                        // path. On error it reports null for both.
                                        Luban.with(context)
                                                .load(uris)
                                                .ignoreBy(100)
                                                .setCompressListener(new CompressListener() {
                                                    @Override
                                                    public void onStart() {
                                                    }

                                                    @Override
                                                    public void onSuccess(File file) {
                                                        if (callback != null) {
                                                            callback.onCallback(uris.get(0).getPath(), file.getAbsolutePath());
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        if (callback != null) {
                                                            callback.onCallback(null, null);
                                                        }
                                                    }
                                                })
                                                .launch();
                                    }
                                })
                                .setEnabled(true)
                                .setCropEngine(new CropEngine() {
                                    @Override
                                    public void onStartCrop(Fragment fragment, Uri currentUri, Uri destinationUri, ArrayList<String> dataSource, int requestCode) {
                                        // 裁剪的功能
                                        UCrop uCrop = UCrop.of(currentUri, destinationUri, dataSource)
                                                .withMaxResultSize(1024, 1024);
                                        // Crop output is capped at 1024 by 1024. UCrop loads its
                                        // previews through this engine: Glide decodes at the size
                                        // UCrop asks for, and a failed load passes null to the
                                        // callback.
                                        uCrop.setImageEngine(new UCropImageEngine() {
                                            @Override
                                            public void loadImage(Context context, Uri url, int maxWidth, int maxHeight, final OnCallbackListener<Bitmap> call) {
                                                Glide.with(context).asBitmap()
                                                        .override(maxWidth, maxHeight).load(url).into(
                                                        new CustomTarget<Bitmap>() {
                                                            @Override
                                                            public void onLoadCleared(@Nullable Drawable placeholder) {

                                                            }

                                                            @Override
                                                            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                                                                if (call != null) {
                                                                    call.onCall(null);
                                                                }
                                                            }

                                                            @Override
                                                            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                                                                if (call != null) {
                                                                    call.onCall(resource);
                                                                }
                                                            }
                                                        }
                                                );
                                            }

                                            @Override
                                            public void loadImage(Context context, String url, ImageView imageView) {
                                                if (!ActivityUtils.isValid(context)) return;
                                                Glide.with(context).load(url)
                                                        .into(imageView);
                                            }

                                        });
                                        uCrop.start(fragment.getActivity(), fragment, requestCode);
                                    }
                                })
                                .setImageEngine(GlideImageLoader.getInstance())
                                .forResult(new ResultCallback<LocalMedia>() {
                                    @Override
                                    public void onResult(ArrayList<LocalMedia> medias) {
                                        // An empty selection, or a drawing view that is already
                                        // gone, leaves everything unchanged.
                                        if (medias.isEmpty() || AppState.drawingView == null) return;

                                        LocalMedia file = medias.get(0);
                                        // Uses the same background arguments as the camera and
                                        // gallery results in handleActivityResult. After it the
                                        // toolbar enters photo mode; from text mode rightToolSwitcher
                                        // is already advanced, so the text bar is removed instead.
                                        AppState.drawingView.setBgPhoto(false, file.m(), 0, 0, 1, 100);
                                        if (toolState == 2) {
                                            hideTextToolBar();
                                        } else {
                                            rightToolSwitcher.showNext();
                                        }
                                        toolState = 0;
                                        updateToolButtons();
                                        toolSwitcher.showNext();
                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                    } else {
                        // We don't have permission so prompt the user
                        ActivityCompat.requestPermissions((Activity) AppState.context, MainPage.PERMISSIONS_STORAGE, 1);
                    }
                }
            }
        });
    }

    /**
     * The active mode's button is drawn at full alpha and the other two at 0.4. The canvas is
     * touch-locked only in mode 0. A toolState outside 0 to 2 changes nothing.
     */
    private void updateToolButtons() {
        if (toolState == 0) {
            AppState.drawingView.setTouchLocked(true);
            ViewHelper.setAlpha(this.addTextButton, 0.4f);
            ViewHelper.setAlpha(this.cameraButton, 1.0f);
            ViewHelper.setAlpha(this.drawButton, 0.4f);
        }
        if (toolState == 1) {
            AppState.drawingView.setTouchLocked(false);
            ViewHelper.setAlpha(this.addTextButton, 0.4f);
            ViewHelper.setAlpha(this.cameraButton, 0.4f);
            ViewHelper.setAlpha(this.drawButton, 1.0f);
        }
        if (toolState == 2) {
            AppState.drawingView.setTouchLocked(false);
            ViewHelper.setAlpha(this.addTextButton, 1.0f);
            ViewHelper.setAlpha(this.cameraButton, 0.4f);
            ViewHelper.setAlpha(this.drawButton, 0.4f);
        }
    }

    // 保存图片entity
    private void savePicture(final PicaureEntity entity, final ArrayList<DrawLayer> layers, final Bitmap allBitmap,
                             final int ishaveBg, final String bgurl, final float bg_x, final float bg_y, final float bg_scale, final float bg_alpha,
                             final String bg_color, final int completeTime, final int nowLayers, final String text,
                             final SavingDialog dialog) {
        // 缩小图片
        Bitmap smallBitmap = BitmapFilter.scale(allBitmap, 1.0f / 4);
        // Runs on the worker thread started by finishDrawing. The thumbnail is allBitmap scaled by
        // 1/4, turned into bytes and recycled at once. The method then rewrites the layer files,
        // inserts or updates the PicaureEntity row, reports progress, and posts the activity's
        // closing to the main thread.
        byte[] smallBitmapByte = BitmapLoader.toByteArray(smallBitmap);
        smallBitmap.recycle();

        // 保存之前删除一些图片
        if (entity != null) {
            // For an existing entity, layer paths in the old "big" array that start with "1" are
            // parsed as numeric keys and those rows are deleted from the image entity table. A
            // path that is not a number is skipped silently, and malformed JSON is only logged.
            int i;
            try {
                JSONObject obj = new JSONObject(entity.getPath());//将字符串转化成json对象
                JSONArray bigLayers = obj.getJSONArray("big");

                for (i = 0; i < bigLayers.length(); i++) {
                    JSONObject layerJson = new JSONObject(bigLayers.get(i).toString());
                    String path = layerJson.getString("path");
                    if (path.startsWith("1")) {
                        try {
                            long id = Long.valueOf(path);
                            DataBaseHelper.getInstance().getImageEntityDao().deleteByKey(id);
                            LogUtil.logError("savecheck deleteid:" + id);
                        } catch (Exception e) {
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (entity == null) {
            // The path JSON is built from the new entity's code, so it is set after construction
            // and before the insert.
            final PicaureEntity newEntity = new PicaureEntity(null, AppState.currentName,
                    "picture", null, ishaveBg, text, bgurl, bg_x, bg_y, bg_scale, bg_alpha, bg_color,
                    smallBitmapByte, UUID.randomUUID().toString(), System.currentTimeMillis());
            JSONObject pathJson = buildPictureJson(newEntity.getCode(), layers);
            newEntity.setPath(pathJson.toString());
            DataBaseHelper.getInstance().getPicaureEntityDao().insert(newEntity);
            // Publishing the new row as AppState.pictureEntity makes a later finishDrawing treat
            // it as existing and delete its files before saving again.
            AppState.pictureEntity = newEntity;
            if (newEntity.getCode().startsWith("sample")) {
                EventTracker.reportProgressCompleted(completeTime, nowLayers, newEntity.getCode());
            } else {
                EventTracker.reportProgressCompleted(completeTime, nowLayers, "diy");
            }
            PaperSpaceView paperSpace = AppState.paperView;
            if (paperSpace != null) {
                paperSpace.addSavedPicture(pathJson.toString(), newEntity.getId());
            }
        } else {
            // 样本修改过，保存为diy
            if (entity.getCode() == null || entity.getCode().isEmpty()) {
                // An existing picture without a code gets one. A name other than "picture" gives
                // "sample_" plus the name with "picture" removed (for example "picture12" gives
                // "sample_12"); otherwise a fresh UUID is used.
                if (!entity.getName().equals("picture")) {
                    entity.setCode("sample_" + entity.getName().replace("picture", ""));
                } else {
                    entity.setCode(UUID.randomUUID().toString());
                }
            }

            // buildPictureJson writes the layer files under fresh counter-based names. The
            // previous files were already deleted by finishDrawing before the save started.
            entity.setPath(buildPictureJson(entity.getCode(), layers).toString());
            entity.setText(text);
            entity.setIshavebg(ishaveBg);
            entity.setBg_url(bgurl);
            entity.setBg_x(bg_x);
            entity.setBg_y(bg_y);
            entity.setBg_scale(bg_scale);
            entity.setBg_alpha(bg_alpha);
            entity.setBg_color(String.valueOf(bg_color));
            entity.setSmallpath(smallBitmapByte);
            DataBaseHelper.getInstance().getPicaureEntityDao().update(entity);
            if (entity.getCode().startsWith("sample")) {
                EventTracker.reportProgressCompleted(completeTime, nowLayers,entity.getCode());
            } else {
                EventTracker.reportProgressCompleted(completeTime,  nowLayers,"diy");
            }
            PaperSpaceView paperView = AppState.paperView;
            if (paperView != null) {
                paperView.refreshPreview();
            }
        }
        // View and activity work has to run on the main thread. The runnable clears the layer
        // list, closes the dialog, resets isFinishing, drops other pending posts and finishes the
        // page activity with "no Back Data" in the result.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                layers.clear();
                dialog.dismiss();
                isFinishing = false;
                // 返回主页面
                Intent intent = new Intent();
                intent.putExtra("back", "no Back Data");
                uiHandler.removeCallbacksAndMessages(null);
                paperView.getPageActivity().setResult(DrawBoardActivity.RESULT_CODE, intent);
                paperView.getPageActivity().finish();
            }
        });
    }

    /**
     * Writes each layer bitmap to its own file and returns JSON whose "small" key holds the code
     * and whose "big" array holds one display flag and path per layer, in layer order. Names come
     * from a persisted counter with default 10000. With counter 10000 and three layers the files
     * are code_10001, code_10002 and code_10003, and the counter is then stored as 10010, so the
     * next save uses other names.
     */
    private static JSONObject buildPictureJson(String itemCode, ArrayList<DrawLayer> layers) {
        JSONObject pathJson = new JSONObject();
        JSONArray big = new JSONArray();
        long imageEntitycount = SubscriptionPrefs.getInstance().getInt("ImageEntitycount", 10000);
        try {
            pathJson.put("small", itemCode);
            for (int i = 0; i < layers.size(); i++) {
                JSONObject layerJson = new JSONObject();
                String name = itemCode + "_" + (i + imageEntitycount + 1);
                saveBitmapToFile(layers.get(i).getBitmap(), name);
                layerJson.put("display", layers.get(i).getVisibility());
                layerJson.put("path", name);
                big.put(layerJson);
            }
            imageEntitycount += 10;
            SubscriptionPrefs.getInstance().putInt("ImageEntitycount", (int) imageEntitycount);
            pathJson.put("big", big);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return pathJson;
    }


    // 保存图片
    public static String saveBitmapToFile(Bitmap bitmap, String name) {
        // Writes the bitmap as PNG into the app's files directory, deleting any file of that name
        // first. A null name becomes a random UUID plus ".png". The name is returned even if
        // writing failed, because errors are only printed. PNG is lossless, so the quality value
        // of 100 has no effect.
        if (name == null) {
            name = UUID.randomUUID().toString() + ".png";
        }
        File file = new File(AppState.context.getFilesDir(), name);
        if (file.exists()) {
            file.delete();
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            out.close();
            LogUtil.logError("保存图片成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return name;
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        Activity activity = (Activity) AppState.context;
        // A resultCode of 0 (Activity.RESULT_CANCELED) is ignored. The gallery code crops a fixed
        // face.jpg in external storage. Camera and KitKat gallery results resolve the returned URI
        // to a path, load it as background with the same arguments as the photo picker, and flip
        // both switchers into mode 0.
        if (resultCode != 0) {
            switch (requestCode) {
                case REQUESTTYPE_GALLERY:
                    if (isExternalStorageMounted()) {
                        cropImage(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "face.jpg")));
                    }
                    break;
                case REQUESTTYPE_CAMERA:
                    AppState.drawingView.setBgPhoto(false, getFilePath(AppState.context, data.getData()), 0, 0, 1, 100);
                    toolState = 0;
                    updateToolButtons();
                    this.toolSwitcher.showNext();
                    this.rightToolSwitcher.showNext();
                    break;
                case REQUESTTYPE_GALLERY_KITKAT:
                    AppState.drawingView.setBgPhoto(false, getFilePath(AppState.context, data.getData()), 0, 0, 1, 100);
                    toolState = 0;
                    updateToolButtons();
                    this.toolSwitcher.showNext();
                    this.rightToolSwitcher.showNext();
                    break;
            }
        }
    }

    public ToolBar(Context context, AttributeSet attrs) {
        // Used when the view is inflated from XML; it also reads the SignView styled attributes.
        // The toolbar's own layout is inflated later, by setup.
        super(context, attrs);
        this.styleAttributes = AppState.context.obtainStyledAttributes(attrs, ixtafen.drawboard.R.styleable.SignView);
    }

    public ToolBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected void onDetachedFromWindow() {
        // Besides dropping the children, this discards every pending post on uiHandler, including
        // a savePicture completion that is still queued.
        super.onDetachedFromWindow();
        removeAllViews();
        uiHandler.removeCallbacksAndMessages(null);
    }

    public void hideTextToolBar() {
        // Leaves text editing visually: the drawing view shows its own text again, and the text
        // layer is hidden while keeping its control, so getTextJson can still read it. The
        // floating text toolbar is removed. toolState and the switchers are left to the caller.
        drawingView.showTextView();
        textLayer.setVisibility(View.INVISIBLE);
        removeView(textToolBar);
        textToolBar = null;
    }

    public void exitTextMode() {
        // Returns from text mode to drawing mode. rightToolSwitcher goes back to the first child
        // it left when text mode was entered.
        this.rightToolSwitcher.showPrevious();
        toolState = 1;
        updateToolButtons();
        hideTextToolBar();
    }

    private void addTextToolBar(DragTextControl textControl) {
        this.textToolBar = new DragTextToolBar(AppState.context, paperView, textControl);
        addView(this.textToolBar);
    }

    private void showTextInput() {
        DragTextControl textView;
        // Enters text mode only once; a call while already in mode 2 does nothing. The first child
        // of the text layer is reused, so the same text keeps being edited; otherwise a control
        // holding the placeholder string is created. The drawing view hides its own rendering of
        // the text while the editable control is visible.
        if (toolState != 2) {
            toolState = 2;
            updateToolButtons();
            if (this.textLayer.getChildCount() > 0) {
                textView = (DragTextControl) this.textLayer.getChildAt(0);
            } else {
                textView = new DragTextControl(AppState.context, getResources().getString(R.string.inputtext), null);
                this.textLayer.addView(textView);
            }
            drawingView.hideTextView();
            this.textLayer.setVisibility(View.VISIBLE);
            addTextToolBar(textView);
        }
    }

    private void confirmClearAll() {
        // After confirmation, strokes are purged through purgeLayerStrokes and the VM is asked to
        // collect garbage. Cancelling does nothing.
        new AlertHelper(AppState.context, getResources().getString(R.string.clear_all), true).setCallback(new AlertHelper.Callback() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onConfirm() {
                EventTracker.countTarget("EmptyCanvas");
                DrawingView drawingView = AppState.drawingView;
                if (drawingView != null) {
                    drawingView.purgeLayerStrokes();
                }
                System.gc();
            }
        });
    }

    public static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        // Reads the "_data" column of the first matching row. It returns null when the query gives
        // no cursor or no rows, and getColumnIndexOrThrow throws IllegalArgumentException if the
        // provider lacks that column. The finally block closes the cursor on every path.
        Cursor cursor = null;
        String[] projection = new String[]{"_data"};
        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                String string = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
                return string;
            }
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    @SuppressLint({"NewApi"})
    public static String getFilePath(Context context, Uri uri) {
        // Plain content URIs are resolved through the _data column, except those of the photos
        // provider, whose last path segment is returned. File URIs give their own path, and any
        // other plain scheme gives null.
        if (!DocumentsContract.isDocumentUri(context, uri)) {
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                if (isGooglePhotosUri(uri)) {
                    return uri.getLastPathSegment();
                }
                return getDataColumn(context, uri, null, null);
            } else if ("file".equalsIgnoreCase(uri.getScheme())) {
                return uri.getPath();
            } else {
                return null;
            }
        } else if (isExternalStorageDocument(uri)) {
            // External storage document ids look like "primary:DCIM/a.jpg". Only the primary
            // volume is mapped, giving the external storage directory plus "/DCIM/a.jpg"; other
            // volumes return null.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            if ("primary".equalsIgnoreCase(split[0])) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        } else if (isDownloadsDocument(uri)) {
            // Download document ids are parsed as a long and appended to the public downloads URI.
            // A non-numeric id throws NumberFormatException.
            return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(DocumentsContract.getDocumentId(uri)).longValue()), null, null);
        } else if (!isMediaDocument(uri)) {
            return null;
        } else {
            // Media document ids look like "image:42". The type picks the images, video or audio
            // table, and "42" fills the _id=? selection.
            String[] split = DocumentsContract.getDocumentId(uri).split(":");
            String type = split[0];
            Uri contentUri = null;
            if ("image".equals(type)) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(type)) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(type)) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            }
            return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
        }
    }

    public static boolean isExternalStorageMounted() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            return true;
        }
        return false;
    }

    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    public static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }

    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    public void finishDrawing() {
        // Repeated taps on done while a save is running return at once. With unsaved changes the
        // picture is saved on a worker thread; otherwise the activity finishes straight away with
        // "Back Data" as its result.
        if (isFinishing) return;

        DrawingView drawingView = AppState.drawingView;
        if (drawingView.dirty) {
            drawingView.clearStrokes();
            isFinishing = true;
            isSaving = true;
            final PicaureEntity entity = AppState.pictureEntity;
            if (entity != null) {
                // The previous files of the current entity are deleted first: the file named by
                // "small" and each "big" layer path. If the stored path is not JSON, it is treated
                // as a bare file name, and both that name and its "small_" variant are deleted.
                String path = entity.getPath();
                try {
                    JSONObject obj = new JSONObject(path);
                    JSONArray bigLayers = obj.getJSONArray("big");
                    File file = new File(GameContext.getContext().getFilesDir() + "/" + obj.getString("small"));
                    if (file.exists()) {
                        file.delete();
                    }
                    for (int i = 0; i < bigLayers.length(); i++) {
                        JSONObject layerJson = (JSONObject) bigLayers.get(i);
                        String opath = layerJson.getString("path");
                        file = new File(GameContext.getContext().getFilesDir() + "/" + opath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // 保存之前删除之前存储的各个图层
                    File file = new File(GameContext.getContext().getFilesDir() + "/small_" + path);
                    if (file.exists()) {
                        file.delete();
                    }
                    file = new File(GameContext.getContext().getFilesDir() + "/" + path);
                    if (file.exists()) {
                        file.delete();
                    }
                }
            }

            // 保存缩略图到文件
            final SavingDialog dialog = new SavingDialog(paperView.getPageActivity());
            dialog.show();

            // Layers are collected in their new order, and the text is merged into one bitmap
            // before the worker starts.
            AppState.drawingView.resetView();
            final ArrayList<DrawLayer> layers = this.drawingView.getNewOrderLayerData();
            //合并图片为一张大图 包括文字这个图层，先合并文字
            final Bitmap allBitmap = this.drawingView.renderTextToBitmap(getTextJson());

            // Background, progress and text values are read here on the UI thread and passed to
            // the worker as finals, so savePicture does not query the views for them.
            final int ishaveBg = this.drawingView.getIsHaveBg();
            final String bgurl = this.drawingView.getBgPath();
            final float bg_x = this.drawingView.getBgX();
            final float bg_y = this.drawingView.getBgY();
            final float bg_scale = this.drawingView.getBgScale();
            final float bg_alpha = this.drawingView.getBgAlpha();
            final String bg_color = String.valueOf(this.drawingView.getBgColor());
            final int completeTime = paperView.getCompleteTime();
            final int nowLayers = paperView.getNowLayers();
            final String text = getTextJson();
            // savePicture runs off the main thread and posts back to uiHandler to dismiss the
            // dialog and finish.
            new Thread() {
                @Override
                public void run() {
                    savePicture(entity, layers, allBitmap, ishaveBg, bgurl,
                            bg_x, bg_y, bg_scale, bg_alpha, bg_color, completeTime, nowLayers, text,
                            dialog);
                }
            }.start();
        } else {
            // No changes were made: the banner is scheduled, references are dropped and pending
            // posts are cleared before the page activity finishes.
            PaperSpaceView paperView = AppState.paperView;
            if (paperView != null) {
                paperView.showBannerDelayed();
            }
            AppState.drawingView.clearStrokes();
            this.textToolBar = null;
            this.drawingView = null;
            uiHandler.removeCallbacksAndMessages(null);
            Intent intent = new Intent();
            intent.putExtra("back", "Back Data");
            this.paperView.getPageActivity().setResult(DrawBoardActivity.RESULT_CODE, intent);
            this.paperView.getPageActivity().finish();
            this.paperView = null;
        }
    }

    public void resetPenFlags() {
        // Clears both flags. In this class this is the only place isBusy is reset after the photo
        // picker has opened.
        this.isSaving = false;
        this.isBusy = false;
    }

    public void updateUndoRedo(int strokeCount, int offset) {
        LogUtil.logError("setUndoRedo:" + strokeCount + " " + offset);
        // Offset arrives as zero or negative and is negated to count undone strokes. With 5
        // strokes: offset 0 lights undo only, offset -5 lights redo only, and offset -2 lights
        // both. With no strokes both are dimmed to 0.1.
        offset = -offset;
        if (strokeCount == 0) {
            ViewHelper.setAlpha(this.undoButton, 0.1f);
            ViewHelper.setAlpha(this.redoButton, 0.1f);
        }
        if (strokeCount > 0) {
            if (offset == 0) {
                ViewHelper.setAlpha(this.undoButton, 1.0f);
                ViewHelper.setAlpha(this.redoButton, 0.1f);
            } else if (offset == strokeCount) {
                ViewHelper.setAlpha(this.undoButton, 0.1f);
                ViewHelper.setAlpha(this.redoButton, 1.0f);
            } else {
                ViewHelper.setAlpha(this.undoButton, 1.0f);
                ViewHelper.setAlpha(this.redoButton, 1.0f);
            }
        }
    }

    public void resetToMainTools() {
        // Same steps as the back button. It expects mode 0 or 2, because rightToolSwitcher is
        // flipped back in every case.
        if (toolState == 0) {
            toolState = 1;
            toolSwitcher.showPrevious();
        }
        if (toolState == 2) {
            toolState = 1;
            hideTextToolBar();
        }
        rightToolSwitcher.showPrevious();
        updateToolButtons();
    }

    public void setChooserColor(int color) {
        // Tints the main chooser icon; needs the layout inflated by setup.
        ImageView chooserView = (ImageView) findViewById(R.id.chooserColorMain);
        chooserView.setColorFilter(color);
    }

    public void setChooserColor(ColorChooser chooser) {
        ImageView chooserView = (ImageView) findViewById(R.id.chooserColorMain);
        chooserView.setColorFilter(chooser.getSelectedColor());
        LogUtil.logError("chooserColor.getSelectedColor():" + chooser.getSelectedColor());
    }

    public void setSeekberValue(float reductiveX) {
        // The cast truncates, so 37.9 becomes progress 37. If the value changes, onProgressChanged
        // then applies it as the background alpha.
        bgAlphaSeekBar.setProgress((int) reductiveX);
    }


    public void showPenPanel() {
        // Flips the pen panel open. selectPen flips it back when the highlighted pen is tapped
        // again.
        penSwitcher.showNext();
        lastPenDefault = defaultPenSetting;
    }

    // 开始裁剪图片
    public void cropImage(Uri uri) {
        // Null URIs are only logged. The crop asks for output in screen proportions: aspectX 1 and
        // aspectY screenHeight / screenWidth (1920 / 1080 gives about 1.78). The full screen size
        // is requested as output, with the bitmap returned in the result under request code 2.
        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
            return;
        }

        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(Uri.fromFile(new File(getFilePath(AppState.context, uri))), "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", (float) AppState.screenHeight / (float) AppState.screenWidth);
        intent.putExtra("outputX", AppState.screenWidth);
        intent.putExtra("outputY", AppState.screenHeight);
        intent.putExtra("return-data", true);
        safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221((Activity) AppState.context, intent, 2);
    }

    public static void safedk_Activity_startActivityForResult_206f42f0b65887e835d87ee52d14d221(Activity activity, Intent intent, int requestCode) {
        // Logs a line through Logger, then starts the activity for a result only when the intent
        // is non-null.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent != null) {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void onProgressChanged2(float progress) {
        // Fractional size from SeekBarPenSize, scaled by 100: 0.4 is stored and applied as size
        // 40, the inverse of selectPen passing penSize / 100f.
        SubscriptionPrefs.getInstance().putInt(this.drawingView.getBrush().getName() + "penSize", (int) (100 * progress));
        this.drawingView.getBrush().setSize((int) (100 * progress));
        this.drawingView.markBrushSettingChanged();
    }

    // 文字的json
    public String getTextJson() {
        // Serialises the text layer's first control as a one-element JSON array, or returns ""
        // when the layer has no child. x and y are the EditText's left and top within its parent,
        // w is its width, and fontColor is the default colour of its text colours.
        JSONObject json;
        JSONArray jsonArray;
        DragTextControl textControl = (DragTextControl) textLayer.getChildAt(0);
        if (textControl == null) {
            return "";
        }
        EditText editText = textControl.getTextView();
        String text = String.valueOf(editText.getText());
        int x = editText.getLeft();
        int y = editText.getTop();
        int fontSize = textControl.getFontSize();
        String fontType = textControl.getfontType();
        int Color = editText.getTextColors().getDefaultColor();
        jsonArray = new JSONArray();
        json = new JSONObject();
        try {
            json.put("text", text);
            json.put("fontSize", fontSize);
            json.put("fontColor", Color);
            json.put("x", x);
            json.put("y", y);
            json.put("w", editText.getWidth());
            json.put("fontType", fontType);
            json.put("align", textControl.getAlign());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        jsonArray.put(json);
        return jsonArray.toString();
    }

    public void setup(PaperView paperView, DrawingView drawingView, RelativeLayout textLayer) {
        // Must be called once before the toolbar is used. It keeps the three views, inflates the
        // toolbar layout into this view, publishes itself as AppState.toolBar and wires the
        // buttons and sliders.
        this.paperView = paperView;
        this.drawingView = drawingView;
        this.textLayer = textLayer;
        Context context = getContext();
        LayoutInflater.from(context).inflate(R.layout.toolbar, this);
        AppState.toolBar = this;
        this.toolSwitcher = (ViewSwitcher) findViewById(R.id.toolSwictcher);
        this.slideInAnimation = AnimationUtils.loadAnimation(AppState.context, R.anim.slide_in_up);
        this.slideOutAnimation = AnimationUtils.loadAnimation(AppState.context, R.anim.slide_out_down);
        this.toolSwitcher.setInAnimation(slideInAnimation);
        this.toolSwitcher.setOutAnimation(slideOutAnimation);
        this.rightToolSwitcher = (ViewSwitcher) findViewById(R.id.rightToolSwitcher);
        this.undoButton = (ImageButton) findViewById(R.id.undo);
        this.undoButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // 记录撤销按钮点击量
                int undoCount = BillingLocalStore.getInt("game_undo_count", 1);
                // The tap count is persisted: the first tap reports 1 and stores 2. Redo uses the
                // same scheme under its own key.
                EventTracker.countTargetAmount("Undo", undoCount);
                BillingLocalStore.putInt("game_undo_count", undoCount + 1);
                AppState.drawingView.undo();
                invalidate();
            }
        });
        // Undo and redo start dimmed; updateUndoRedo brightens them once strokes exist.
        ViewHelper.setAlpha(this.undoButton, 0.1f);
        this.redoButton = (ImageButton) findViewById(R.id.redo);
        this.redoButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // 记录恢复按钮点击量
                int undoCount = BillingLocalStore.getInt("game_redo_count", 1);
                EventTracker.countTargetAmount("Redo", undoCount);
                BillingLocalStore.putInt("game_redo_count", undoCount + 1);
                AppState.drawingView.redo();
            }
        });
        ViewHelper.setAlpha(this.redoButton, 0.1f);
        ((ImageButton) findViewById(R.id.smokecolor)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                EventTracker.countTarget("ColorPicker");
                AppState.drawingView.enableRuler();
            }
        });
        ((ImageButton) findViewById(R.id.reset)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                confirmClearAll();
            }
        });
        ImageView chooserView = (ImageView) findViewById(R.id.chooserColor);
        chooserView.setClickable(true);
        chooserView.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                ToolBar.this.paperView.showPreviousPage();
            }
        });
        ((ImageButton) findViewById(R.id.done)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                finishDrawing();
            }
        });
        this.addTextButton = (ImageButton) findViewById(R.id.toolbar_addtext);
        this.addTextButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Text mode is gated behind the "InputText" request. On allow the canvas is marked
                // dirty, so done will save it. From photo mode toolSwitcher flips back while
                // rightToolSwitcher stays advanced; from drawing mode rightToolSwitcher advances.
                // showTextInput then sets mode 2.
                PermissionRequest.request(context, "InputText", new PermissionRequest.PermissionCallback() {
                    @Override
                    public void onConfirmed(boolean isAllow) {
                        if (isAllow) {
                            EventTracker.countTarget("InputText");
                            ToolBar.this.drawingView.dirty = true;
                            AppState.drawingView.resetView();
                            if (toolState == 0) {
                                toolSwitcher.showPrevious();
                            }
                            if (toolState == 1) {
                                rightToolSwitcher.showNext();
                            }
                            showTextInput();
                        }
                    }
                });
            }
        });
        this.cameraButton = (ImageButton) findViewById(R.id.camera);
        this.cameraButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                showBackgroundDialog();
            }
        });

        // init pen panel
        penItems.add(new ToolSpec(R.id.pen_ruler, "pen_ruler", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_rubber, "pen_rubber", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_paintbrushes, "pen_paintbrushes", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_pencil, "pen_pencil", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_ocrayon, "pen_ocrayon", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_lnk, "pen_lnk", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_brush, "pen_brush", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_oilpen, "pen_oilpen", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_watercolor, "pen_watercolor", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_fountain, "pen_fountain", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_dryink, "pen_dryink", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_inkjet, "pen_inkjet", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_greasepaint, "pen_greasepaint", RubberBrush.class));
        penItems.add(new ToolSpec(R.id.pen_magic, "pen_magic", RubberBrush.class));
        // Each pen button is dimmed to 0.3 and wired through BrushClickListener.
        for (int i = 0; i < penItems.size(); i++) {
            bindPenButton(penItems.get(i));
        }
        penSettingIcon = (ImageView) findViewById(R.id.penSettingIcon);


        // Binding dimmed every pen, so the initial crayon pen is raised to full alpha afterwards.
        // Its brush is not set here.
        selectedPenView = (ImageView) findViewById(R.id.pen_ocrayon);
        ViewHelper.setAlpha(selectedPenView, 1);

        this.drawButton = (ImageButton) findViewById(R.id.draw);
        this.drawButton.setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Returns to drawing mode by flipping back whichever switchers the current mode
                // had advanced. Already in mode 1, only the buttons are refreshed.
                if (toolState == 2) {
                    hideTextToolBar();
                    rightToolSwitcher.showPrevious();
                }
                if (toolState == 0) {
                    toolSwitcher.showPrevious();
                    rightToolSwitcher.showPrevious();
                }
                toolState = 1;
                updateToolButtons();
            }
        });

        ((ImageButton) findViewById(R.id.back)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Identical to resetToMainTools: leaves photo or text mode and flips
                // rightToolSwitcher back.
                if (toolState == 0) {
                    toolState = 1;
                    toolSwitcher.showPrevious();
                }
                if (toolState == 2) {
                    toolState = 1;
                    hideTextToolBar();
                }
                rightToolSwitcher.showPrevious();
                updateToolButtons();
            }
        });
        ((ImageButton) findViewById(R.id.trashPhoto)).setOnClickListener(new OnClickListener() {
            public void onClick(View view) {
                // Removes the background photo and goes from mode 0 back to drawing, flipping both
                // switchers back.
                AppState.drawingView.resetBgView();
                toolState = 1;
                toolSwitcher.showPrevious();
                rightToolSwitcher.showPrevious();
                updateToolButtons();
            }
        });

        // The background alpha slider is applied live through onProgressChanged.
        bgAlphaSeekBar = (SeekBar) findViewById(R.id.bgalphaSeekBar);
        bgAlphaSeekBar.setOnSeekBarChangeListener(this);
        updateToolButtons();

        penSwitcher = (ViewSwitcher) findViewById(R.id.penSwitcher);
        Animation slideInAnimation = AnimationUtils.loadAnimation(AppState.context, R.anim.slide_in_up);
        Animation slideOutAnimation = AnimationUtils.loadAnimation(AppState.context, R.anim.slide_out_down);
        this.penSwitcher.setInAnimation(slideInAnimation);
        this.penSwitcher.setOutAnimation(slideOutAnimation);
        this.nowPenView = (ImageView) findViewById(R.id.nowpen);
        nowPenView.setEnabled(true);
        nowPenView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                showPenPanel();
            }
        });
        this.penAlphaSeekBar = (SeekBar) findViewById(R.id.penAlphaSeekBar);
        this.penAlphaSeekBar.setOnSeekBarChangeListener(this);

        this.penSizeSeekBar = (SeekBarPenSize) findViewById(R.id.penSizeSeekBar);
        this.penSizeSeekBar.setOnSeekBarChangeListener(this);
        ActivityHolder.getHandler().post(new Runnable() {
            @Override
            public void run() {
                // Deferred so that the pen views' position and width are read after setup rather
                // than during it. Before layout they report zero. The params are created only once
                // here; later moves happen in selectPen.
                if (penIconLayoutParams == null) {
                    penIconLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    penIconLayoutParams.leftMargin = (int) (selectedPenView.getX() + (selectedPenView.getWidth() - penSettingIcon.getWidth()) / 2);
                    penIconLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 1);
                    penSettingIcon.setLayoutParams(penIconLayoutParams);
                }
            }
        });
    }

    final void selectPen(ImageView newPen, ToolSpec spec) {
        // Tapping the highlighted pen again only closes the panel and records TOOL_PEN. Otherwise
        // the highlight moves, a new brush instance is chosen by view id, and the panel icon
        // changes. The four gated pens show a vip or ad icon: the config value "A", which is also
        // the default, gives the vip image.
        if (selectedPenView != null && selectedPenView.equals(newPen)) {
            penSwitcher.showPrevious();
            lastPenDefault = TOOL_PEN;
            return;
        }
        ViewHelper.setAlpha(selectedPenView, 0.3f);
        selectedPenView = newPen;
        ViewHelper.setAlpha(newPen, 1);
        if (newPen.getId() == R.id.pen_rubber) {
            TryRoom.DianePie();
            drawingView.setBrush(new RubberBrush(drawingView));
            nowPenView.setImageResource(R.drawable.pen_rubber);
        }
        if (newPen.getId() == R.id.pen_ruler) {
            TryRoom.DianePie();
            drawingView.setBrush(new RulerBrush(drawingView));
            nowPenView.setImageResource(R.drawable.pen_ruler);
        }
        if (newPen.getId() == R.id.pen_paintbrushes) {
            TryRoom.DianePie();
            drawingView.setBrush(new PaintbrushBrush(drawingView));
            nowPenView.setImageResource(R.drawable.pen_paintbrushes);
        }
        if (newPen.getId() == R.id.pen_fountain) {
            TryRoom.DianePie();
            drawingView.setBrush(new FountainBrush(drawingView));
            nowPenView.setImageResource(R.drawable.pen_fountain);
        }
        if (newPen.getId() == R.id.pen_ocrayon) {
            TryRoom.DianePie();
            drawingView.setBrush(new CrayonBrush(drawingView));
            nowPenView.setImageResource(R.drawable.pen_ocrayon);
        }
        if (newPen.getId() == R.id.pen_watercolor) {
            TryRoom.DianePie();
            drawingView.setBrush(new WatercolorBrush(drawingView));
            nowPenView.setImageResource(R.drawable.pen_watercolor);
        }
        if (newPen.getId() == R.id.pen_lnk) {
            TryRoom.DianePie();
            drawingView.setBrush(new WatercolourBrush(drawingView));
            nowPenView.setImageResource(R.drawable.pen_lnk);
        }
        if (newPen.getId() == R.id.pen_oilpen) {
            TryRoom.DianePie();
            drawingView.setBrush(new OilBrush(drawingView));
            nowPenView.setImageResource(R.drawable.pen_oilpen);
        }
        if (newPen.getId() == R.id.pen_brush) {
            TryRoom.DianePie();
            drawingView.setBrush(new SmoothBrush(drawingView));
            nowPenView.setImageResource(R.drawable.pen_brush);
        }
        if (newPen.getId() == R.id.pen_pencil) {
            TryRoom.DianePie();
            drawingView.setBrush(new PencilBrush(drawingView));
            nowPenView.setImageResource(R.drawable.pen_pencil);
        }
        if (newPen.getId() == R.id.pen_dryink) {
            TryRoom.DianePie();
            drawingView.setBrush(new MagicBrush(drawingView));
            if ("A".equals(ConfigStore.getString("ad_20231018", "A"))) {
                nowPenView.setImageResource(R.drawable.pen_dryink_vip);
            } else {
                nowPenView.setImageResource(R.drawable.pen_dryink_ad);
            }
        }
        if (newPen.getId() == R.id.pen_inkjet) {
            TryRoom.DianePie();
            drawingView.setBrush(new InkJetBrush(drawingView));
            if ("A".equals(ConfigStore.getString("ad_20231018", "A"))) {
                nowPenView.setImageResource(R.drawable.pen_inkjet_vip);
            } else {
                nowPenView.setImageResource(R.drawable.pen_inkjet_ad);
            }
        }
        if (newPen.getId() == R.id.pen_greasepaint) {
            TryRoom.DianePie();
            drawingView.setBrush(new GreasepaintBrush(drawingView));
            if ("A".equals(ConfigStore.getString("ad_20231018", "A"))) {
                nowPenView.setImageResource(R.drawable.pen_greasepaint_vip);
            } else {
                nowPenView.setImageResource(R.drawable.pen_greasepaint_ad);
            }
        }
        if (newPen.getId() == R.id.pen_magic) {
            TryRoom.DianePie();
            drawingView.setBrush(new MagicBrush2(drawingView));
            if ("A".equals(ConfigStore.getString("ad_20231018", "A"))) {
                nowPenView.setImageResource(R.drawable.pen_magic_vip);
            } else {
                nowPenView.setImageResource(R.drawable.pen_magic_ad);
            }
        }
        int alpha;
        // Read after setBrush, so the key uses the new brush's name. Per-pen defaults are 90 for
        // paintbrushes, 25 for the oil pen, 50 for watercolor and 100 for the rest.
        if (newPen.getId() == R.id.pen_paintbrushes) {
            alpha = SubscriptionPrefs.getInstance().getInt(drawingView.getBrush().getName() + "alpha", 90);
        } else if (newPen.getId() == R.id.pen_oilpen) {
            alpha = SubscriptionPrefs.getInstance().getInt(drawingView.getBrush().getName() + "alpha", 25);
        } else if (newPen.getId() == R.id.pen_watercolor) {
            alpha = SubscriptionPrefs.getInstance().getInt(drawingView.getBrush().getName() + "alpha", 50);
        } else {
            alpha = SubscriptionPrefs.getInstance().getInt(drawingView.getBrush().getName() + "alpha", 100);
        }
        penAlphaSeekBar.setProgress(alpha);
        drawingView.getBrush().setAlpha(alpha);

        // Size defaults to the brush's getProgressPercent. The panel slider takes a fraction, so a
        // size of 40 shows as 0.4.
        int penSize = SubscriptionPrefs.getInstance().getInt(drawingView.getBrush().getName() + "penSize", drawingView.getBrush().getProgressPercent());
        penSizeSeekBar.setProgress(penSize / 100f);
        drawingView.getBrush().setSize(penSize);
        // Centres the setting icon under the new pen once setup's posted runnable has created the
        // params. For example, x 200, pen width 80 and icon width 40 give a margin of 200 + (80 -
        // 40) / 2 = 220.
        if (penIconLayoutParams != null) {
            penIconLayoutParams.leftMargin = (int) (selectedPenView.getX() + (selectedPenView.getWidth() - penSettingIcon.getWidth()) / 2);
            penSettingIcon.setLayoutParams(penIconLayoutParams);
        }

        drawingView.setBrushName(spec.label);
    }

    private void bindPenButton(ToolSpec spec) {
        // Dims the pen and attaches BrushClickListener. For the four gated pens it also picks the
        // vip or ad icon from the same config value that selectPen uses.
        ImageView penView = (ImageView) findViewById(spec.id);
        ViewHelper.setAlpha(penView, 0.3f);
        penView.setClickable(true);
        penView.setOnClickListener(new BrushClickListener(this, penView, spec));
        if (penView.getId() == R.id.pen_dryink) {
            if ("A".equals(ConfigStore.getString("ad_20231018", "A"))) {
                penView.setImageResource(R.drawable.pen_dryink_vip);
            } else {
                penView.setImageResource(R.drawable.pen_dryink_ad);
            }
        }
        if (penView.getId() == R.id.pen_inkjet) {
            if ("A".equals(ConfigStore.getString("ad_20231018", "A"))) {
                penView.setImageResource(R.drawable.pen_inkjet_vip);
            } else {
                penView.setImageResource(R.drawable.pen_inkjet_ad);
            }
        }
        if (penView.getId() == R.id.pen_greasepaint) {
            if ("A".equals(ConfigStore.getString("ad_20231018", "A"))) {
                penView.setImageResource(R.drawable.pen_greasepaint_vip);
            } else {
                penView.setImageResource(R.drawable.pen_greasepaint_ad);
            }
        }
        if (penView.getId() == R.id.pen_magic) {
            if ("A".equals(ConfigStore.getString("ad_20231018", "A"))) {
                penView.setImageResource(R.drawable.pen_magic_vip);
            } else {
                penView.setImageResource(R.drawable.pen_magic_ad);
            }
        }
    }

}
