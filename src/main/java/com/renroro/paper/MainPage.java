package com.renroro.paper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.billing.EasyBilling2;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.paperone.R;
import com.google.firebase.auth.FirebaseUser;
import com.k3d.engine.core.EngineRenderer;
import com.k3d.engine.core.RendererActivity;
import com.k3d.engine.core.Scene;
import com.renroro.paper.Database.DataManager;
import com.renroro.paper.Utils.save.LoginHelper;
import com.renroro.paper.Utils.save.SaveHelper;
import com.umeng.analytics.MobclickAgent;

import app.engine.BitmapUtil;
import app.engine.FpsCounter;
import app.engine.GameContext;
import app.engine.SceneView;
import app.engine2.FocusStack;
import app.engine2.SubscriptionPrefs;
import app.engine2.TouchDispatcher;
import app.scene.ContainerNode;
import app.adcard.AdCardManager;

import callback.AdCallback;
import lifecycle.ActivityHolder;
import setup.Initializer;
import util.BackgroundRunner;
import imaging.BitmapFilter;
import app.math.Vector3;
import event.EventMessage;
import event.EventParams;
import event.EventReceiver;
import events.EventReporter;
import ui.StatusBarConfig;
import shape.BitmapLoader;
import util.EventLogger;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.DrawBoardActivity;
import ixtafen.drawboard.Html5Activity;
import ixtafen.drawboard.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

public class MainPage extends RendererActivity {

    public static final int K3D_REQUESTCODE = 1000;
    public static final int FINSISH_LOAD_WIDGET = 1001;
    public static final int FINSISH_LOAD_APP = 1002;
    public static final int START_LOAD_WIDGET = 1003;
    public static final int REQUEST_customcover_CODE = 1003;
    public static final int CHANGE_WIDGET = 1004;
    public static final int CHANGE_WIDGETPROVIDER = 1005;
    public static final int START_LOAD_SHORTCUT = 1006;
    public static final int CHANGE_SHORTCUT = 1007;
    public static final int DELETEAPP = 1008;
    public static final int APPINFO = 1009;
    public static final int RESTART = 1010;
    public static final int SHOW_DIALOG = 1011;
    public static final int HIDE_DIALOG = 1012;
    public static final int OPENINTENT = 1013;
    public static final int CLOSEAPP = 1014;
    public static final int SHOW_DIALOG2 = 1015;

    /**
     * Set elsewhere and run only after the storage permission is granted; see
     * onRequestPermissionsResult.
     */
    public static Runnable PermissionsResultRunnable;
    public static final String SKU_NOADS = "remove_ad";
    public static final String SKU_UNLOCK = "all_pen_unlock";

    public static final String SKU_YEAR = "yearly";
    public static final String SKU_MONTH = "monthly";
    public static final String SKU_YEAR_DIS = "yearly_discounted";


    private static final int REQUEST_CODE = 1;
    boolean isAddWidget = false;
    boolean isNeedToRestart = false;
    Vector3 _defaultPosLR;
    Vector3 _defaultPosUL;
    ContainerNode _sphere;
    WelcomeScene mainControl;
    public static Boolean isUmengOK = false;
    static final ArrayList<String> sDumpLogs = new ArrayList<>();
    static Date sDateStamp = new Date();
    static DateFormat sDateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
    static final boolean DEBUG_RESUME_TIME = false;
    static final boolean DEBUG_DUMP_LOG = false;

    FpsCounter fps;

    private ProgressDialog dialog;

    private com.renroro.paper.view.LoadingLayer mLoadingLayer;

    public static void addDumpLog(String tag, String msg, boolean enabled) {
        // Logs only when the caller passes true.
        if (enabled) {
            Log.d(tag, msg);
        }
    }

    public MainPage(Context context) {
        super(context);
        enableAnim(false);
    }

    private final BillingEventListener myBillingEasyListener = new BillingEventListener();

    private void initBilling() {
        // Products must be registered before init, so the purchase queries made on connection
        // cover both the one-time and the subscription types.
        EasyBilling2.setAutoAcknowledge(true);
        EasyBilling2.setAutoConsume(true);
        EasyBilling2.addProducts("inapp-non-consumable", SKU_UNLOCK);
        EasyBilling2.addProducts("subs", SKU_YEAR, SKU_MONTH, SKU_YEAR_DIS);
        EasyBilling2.addProducts("inapp-non-consumable", SKU_NOADS);

        // Removing the listener before adding it keeps this listener registered only once if
        // initBilling runs again.
        EasyBilling2.removeBillingListener(myBillingEasyListener);
        EasyBilling2.addBillingListener(myBillingEasyListener);
        EasyBilling2.init(getDocker());
    }

    private class BillingEventListener implements BillingEasyListener {
        boolean unlockAll = false;

        @Override
        public void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> purchaseInfos) {
            if (result.isSuccess) {
                for (PurchaseInfo i : purchaseInfos) {
                    if (i.isValid()) {
                        for (ProductConfig e : i.getProductList()) {
                            if (e.getCode().equals(SKU_NOADS)) {
                                // The flag is set and the banner hidden only the first time;
                                // repeat purchase callbacks do nothing here.
                                if (!SubscriptionPrefs.getInstance().isNoDas()) {
                                    SubscriptionPrefs.getInstance().setNoDas();
                                    Activity activity = ActivityHolder.getTopActivity();
                                    if (activity != null)
                                        IxtafenAd.hideBanner(activity);
                                }
                            }
                        }
                    }
                }
            }
            // Refreshes even when the purchase result failed.
            if (mainControl != null) {
                mainControl.refreshSpace();
            }
        }

        @Override
        public void onConnection(@NonNull BillingEasyResult result) {
            if (result.isSuccess) {
                // Each type is queried separately, so onQueryOrder runs once per type.
                EasyBilling2.queryPurchases("inapp-non-consumable");
                EasyBilling2.queryPurchases("subs");
            }
        }

        @Override
        public void onQueryOrder(@NonNull BillingEasyResult result, String type, @NonNull List<PurchaseInfo> purchaseInfoList) {
            if (result.isSuccess) {
                for (PurchaseInfo i : purchaseInfoList) {
                    if (i.isValid()) {
                        for (ProductConfig e : i.getProductList()) {
                            // Any valid product other than remove_ad sets unlockAll. The field is
                            // never reset, so once a query sets it, every later write at 219
                            // stores true.
                            if (!Objects.equals(e.getCode(), "remove_ad")) {
                                unlockAll = true;
                            } else {
                                SubscriptionPrefs.getInstance().setNoDas();
                            }
                            // Runs once per valid product, including subscriptions, so any valid
                            // purchase hides the banner. The work is posted to the UI thread
                            // because it touches views.
                            runOnUiThread(() -> {
                                hideBannerOnCurrentActivity();
                            });
                        }
                    }
                }
            }
            // Written on every query result, including failed ones, with whatever unlockAll holds
            // at that moment.
            SubscriptionPrefs.getInstance().putBoolean("unlock_all", unlockAll);
            if (mainControl != null) {
                mainControl.refreshSpace();
            }
        }

        private static void hideBannerOnCurrentActivity() {
            Activity activity = ActivityHolder.getTopActivity();
            if (activity != null)
                IxtafenAd.hideBanner(activity);
        }

        @Override
        public void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> productInfoList) {
        }
    }


    private void initRender() {
        scene = new Scene(this);

        EngineRenderer renderer = new EngineRenderer(scene);
        GameContext.setEngine(renderer);

        _glSurfaceView = new SceneView(getDocker());

        // The client version and context preservation must be set before setRenderer.
        // setRenderMode is only valid after setRenderer.
        _glSurfaceView.setEGLContextClientVersion(2);

        glSurfaceViewConfig();
        // Keeps the GL context, and its textures, alive across onPause.
        _glSurfaceView.setPreserveEGLContextOnPause(true);
        _glSurfaceView.setRenderer(renderer);
        // render only when call requestRender, not update every frame
        _glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        GameContext.setGlView(_glSurfaceView);

        onCreateSetContentView();

    }

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Animation is turned off before super.onCreate sets up the activity.
        enableAnim(false);
        super.onCreate(savedInstanceState);
        // The callback covers logins made later. The current-user check below covers a user
        // already signed in at startup.
        loginHelper.initialize(getActivity(), new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess(FirebaseUser user) {
                if (user != null) {
                    SaveHelper.enableSync(user.getUid());
                }
            }

            @Override
            public void onFail(String msg) {
            }
        });
        FirebaseUser user = LoginHelper.getCurrentUser2();
        if (user != null) {
            SaveHelper.enableSync(user.getUid());
        }
        EventReporter.register(mMessageFactory);
        MobclickAgent.setScenarioType(getContext(), MobclickAgent.EScenarioType.E_UM_NORMAL);
        WindowManager manager = (WindowManager) getDocker().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        this.getDocker().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int w = manager.getDefaultDisplay().getWidth();
        int h = manager.getDefaultDisplay().getHeight();

        // getDimension returns pixels, so the canvas height is the display height minus the
        // toolbar and banner offset. For example, 1920 - (150 + 0) = 1770.
        int tool_main_h = (int) getResources().getDimension(R.dimen.tool_h) + GameContext.getBannerOffset();
        LogUtil.logError("tool_main_h:" + h + " " + tool_main_h);

        h = h - tool_main_h;

        int status_bar_height = this.getStatusBarHeight(getContext());

        AppState.canvasWidth = w;
        AppState.canvasHeight = h;

        AppState.screenWidth = w;
        AppState.screenHeight = h;

        BitmapFilter.init();

        isNeedToRestart = false;

        Log.v("K3dEngine", "Activity " + "onCreate");

        int BACK_COLOR = Color.parseColor("#000010");
        StatusBarConfig.statusBarHeight = getStatusBarHeight(getContext());

        initRender();
        // Reset on every onCreate.
        isUmengOK = false;
        initBilling();

    }

    /**
     * Reads a hidden framework resource by reflection; any failure returns 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e1) {
        }
        return result;
    }

    public void initScene() {
        GameContext.setScene(scene);

        scene.getClock().setTime(0);

        DisplayMetrics dm = new DisplayMetrics();
        this.getDocker().getWindowManager().getDefaultDisplay().getMetrics(dm);
        Scene.screenWidth = dm.widthPixels;
        Scene.screenHeight = dm.heightPixels;
        // With a scale of 1, the touch coordinates in dispatchTouchEvent pass through unchanged.
        Scene.scaleX = 1.0f;
        Scene.scaleY = 1.0f;

        GameContext.setGestureHandler(new TouchDispatcher(scene));
        GameContext.setOverlay(new FocusStack());
        Initializer.run();
        // The drawing scene is built on the physics thread, not the UI thread.
        GameContext.getPhysics().post(new Runnable() {
            @Override
            public void run() {
                initDrawScene();
            }
        });

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        super.dispatchTouchEvent(event);
        float x = event.getX();
        float y = event.getY();
        BitmapUtil.touchX = x * Scene.scaleX;
        BitmapUtil.touchY = y * Scene.scaleY;
        switch (event.getAction()) {
            // Only down, up and move are matched; other actions leave the render mode as it is.
            case MotionEvent.ACTION_DOWN:
                GameContext.getTouchTracker().onTouchDown();
                // render continuously while a finger is down
                GameContext.getGlView().setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                GameContext.getGlView().postTouch(downRunnable);
                break;
            // Up is posted before returning to on-demand rendering, so the continuous mode set on
            // down lasts until the gesture ends.
            case MotionEvent.ACTION_UP:
                GameContext.getGlView().postTouch(upRunnable);
                GameContext.getGlView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
                break;
            case MotionEvent.ACTION_MOVE:
                GameContext.getGlView().postTouch(moveRunnable);
                break;
        }
        return true;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Requests a frame for every touch that reaches this handler, then reports it as not
        // handled.
        GameContext.getGlView().requestRender();
        super.onTouchEvent(event);
        return false;
    }


    private final MainMessageReceiver mMessageFactory = new MainMessageReceiver();

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("K3dEngine", "onActivityResult:1");

        loginHelper.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case REQUEST_CODE: {

                // When resultCode is 1, data must carry a "back" string extra; without it this
                // line throws.
                if (resultCode == DrawBoardActivity.RESULT_CODE) {
                    String s = data.getExtras().getString("back");

                    if (s.equals("Back Data")) {
                        if (mainControl != null) {
                            mainControl.resumeSpace();
                        }
                    }
                }
                break;
            }
            // Any other request code is forwarded to the "main" event namespace.
            default:
                EventReporter.report("main", "onActivityResult", new EventParams.Builder()
                        .put("requestCode", requestCode)
                        .put("resultCode", resultCode)
                        .put("data", data)
                        .build());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("main");
        if(mainControl != null){
            mainControl.refreshSpace();
        }
        if (!SubscriptionPrefs.getInstance().isNoDas()) {
            // 80 is the value of Gravity.BOTTOM, so the banner sits at the bottom of the screen.
            IxtafenAd.showBanner(getDocker(), new SceneInfo.Builder().setParam("gravity", "80").build(), null);
        } else {
            IxtafenAd.hideBanner(getDocker());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("main");

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventReporter.unregister(mMessageFactory);
        if (null != dialog) {
            dialog.dismiss();
        }
        // Resets the DataManager singleton when this activity is destroyed.
        DataManager.getInstance().reSet();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // This runs on the main looper. It is handed to GameContext in initDrawScene so that
            // other threads can post dialog and close requests.
            switch (msg.what) {
                case SHOW_DIALOG:
                    // A second show message replaces the stored reference without dismissing the
                    // earlier dialog.
                    dialog = ProgressDialog.show(MainPage.this.getContext(), null, "Loading...", true, false);
                    break;
                case SHOW_DIALOG2:
                    dialog = ProgressDialog.show(MainPage.this.getContext(), null, "Loading...", true, false);
                    break;
                case HIDE_DIALOG:
                    if (null != dialog) {
                        if (dialog.isShowing()) {
                            dialog.hide();
                        }
                        // The reference is dropped even when the dialog was not showing.
                        dialog = null;
                    }
                    break;
                case CLOSEAPP:
                    finish();
                    break;
            }
        }
    };


    @Override
    public void onBackPressed() {
        try {
            GameContext.getPhysics().post(new Runnable() {
                @Override
                public void run() {
                    GameContext.getOverlay().dispatchBack();
                }
            });
            GameContext.getGlView().pauseRendering();
            GameContext.getGlView().requestRender();
        } catch (Exception e) {
        }
    }

    private LoginHelper loginHelper = new LoginHelper();
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    public static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_EXTERNAL_STORAGE) {
            // Only the first permission and result are checked.
            if (permissions.length > 0
                && permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The pending action runs once on the physics thread and is then cleared. On denial it
            // is kept, and a toast is shown instead.
            if (PermissionsResultRunnable != null) {
                GameContext.getPhysics().post(PermissionsResultRunnable);
                GameContext.getGlView().requestRender();
                PermissionsResultRunnable = null;
            }
        }else {
            Toast.makeText(getContext(), R.string.granted_text, Toast.LENGTH_LONG).show();
        }
    }
}

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            EventReporter.report("main", "show_banner", null);
        }
    }

    private class MainMessageReceiver extends EventReceiver {
        @NonNull
        @Override
        public String onGetNameSpace() {
            return "main";
        }

        @Override
        public void onReceive(@NonNull EventMessage message) {
            // All actions run on the UI thread; unknown actions are ignored.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    switch (message.getAction()) {
                        case "requestPermissions":
                            ActivityCompat.requestPermissions(getDocker(), PERMISSIONS_STORAGE, REQUEST_EXTERNAL_STORAGE);
                            break;
                        case "logout":
                        case "login_success":
                            // The spaces may not be built yet (welcome scene still running).
                            if (mainControl != null && mainControl.spaceMain != null)
                                mainControl.spaceMain.onLoginChanged();
                            break;
                        case "login":
                            String type = message.getString("platform");
                            // Any platform other than "google" goes to Facebook login.
                            if ("google".equals(type)) {
                                loginHelper.loginWithGoogle();
                            } else {
                                loginHelper.loginWithFacebook();
                            }
                            break;
                        case "monthly":
                            EasyBilling2.purchase(getDocker(), SKU_MONTH);
                            break;
                        case "yearly":
                            EasyBilling2.purchase(getDocker(), SKU_YEAR);
                            break;
                        case "remove_ad":
                            EasyBilling2.purchase(getDocker(), SKU_NOADS);
                            break;
                        case "show_ixtafen_ad_card":
                            AdCardManager.showAdCard(getDocker());
                            break;
                        case "show_interstitial":
                            // No interstitial once no-ads is owned, as with the banner.
                            if (SubscriptionPrefs.getInstance().isNoDas()) break;
                            IxtafenAd.showInterstitial(getContext(), new SceneInfo.Builder()
                                    .setAdId(message.getString("ad_id"))
                                    .build(), new AdCallback<AdInfo>() {
                                @Override
                                public void onResult(AdInfo result) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            EventLogger.logEvent("interstitial");
                                        }
                                    });
                                }
                            });
                            break;
                        case "chooseImage":
                            String picPath = message.getString("path");
                            customCover(picPath);
                            break;
                        case "showSetting":
                            Intent i = new Intent(getDocker(), SettingPageActivity.class);
                            getDocker().startActivity(i);
                            getDocker().overridePendingTransition(R.anim.setting_activity_anim_enter,R.anim.main_activity_anim_exit);
                            break;

                        case "startActivity":
                            Intent intent = new Intent(GameContext.getAppContext(), Html5Activity.class);
                            intent.putExtra("extra", message.getExtra("tmp"));
                            // The result comes back to the REQUEST_CODE case in onActivityResult.
                            startActivityForResult(intent, REQUEST_CODE);
                            // Zero animation ids turn off the activity transition.
                            MainPage.this.overridePendingTransition(0, 0);
                            break;
                        case "startDrawBoardActivity":
                            intent = new Intent(GameContext.getAppContext(), DrawBoardActivity.class);
                            startActivityForResult(intent, REQUEST_CODE);
                            MainPage.this.overridePendingTransition(0, 0);
                            break;
                    }
                }
            });
        }
    }


    public void initDrawScene() {
        Log.v("K3dEngine", "onDrawInit");
        GameContext.setHandler(handler);

        // The same scene is also published as AppState.paperSettings.
        AppState.paperSettings = mainControl = new WelcomeScene(0.0f, 0.0f, 1, 1);
        GameContext.getScene().addChild(mainControl);
        GameContext.getGlView().requestRender();
        fps = new FpsCounter(scene);

    }

    /**
     * Does nothing until initDrawScene has created the counter.
     */
    public void updateScene() {
        if (fps != null)
            fps.update();
    }

    public String saveToPath(Bitmap cpBitmap, String url) {
        String dateString = null;
        // A null url gets a random UUID file name; otherwise the url is used as a file name
        // relative to the app's files directory.
        if (url == null) {
            UUID uuid = UUID.randomUUID();
            dateString = uuid.toString() + ".png";
        } else {
            dateString = url;
        }
        File file = new File(GameContext.getAppContext().getFilesDir(), dateString);
        // An existing file is deleted first, so the write always starts from an empty file.
        if (file.exists())
            file.delete();
        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 70 is ignored.
            cpBitmap.compress(Bitmap.CompressFormat.PNG, 70, out);
            out.flush();
            out.close();
            LogUtil.logError("保存图片成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Returns the name even when writing failed.
        return dateString;

    }

    private void customCover(final String path) {

        BackgroundRunner.execute(() -> {
            String savedPath;
            Bitmap back = BitmapLoader.loadBitmap(path);
            // A null or recycled load skips the save and the cover update, and the loading layer
            // below is taken off again.
            if (back != null && !back.isRecycled()) {
                Bitmap mask = BitmapUtil.loadAssetBitmap(GameContext.getAppContext(), "images/mask.png");
                Bitmap dst = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(dst);
                Matrix matrix1 = new Matrix();
                // Scales the picture and centres it over the mask-sized canvas, so any overflow is
                // cropped evenly from both sides. For example, a 2000x1000 picture on a 500x500
                // canvas at scale 0.5 becomes 1000x500 and shifts left by (1000-500)/2 = 250, with
                // no vertical shift.
                float scale = BitmapUtil.calculateScale(back.getWidth(), back.getHeight(), dst.getWidth(), dst.getHeight());
                matrix1.postScale(scale, scale);
                matrix1.postTranslate(-(back.getWidth() * scale - dst.getWidth()) / 2f, -(back.getHeight() * scale - dst.getHeight()) / 2);
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
                canvas.drawBitmap(back, matrix1, paint);
                paint = new Paint();
                // DST_IN keeps the cover pixels only where the mask has alpha, scaled by that
                // alpha, so the mask's shape cuts out the final cover.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                matrix1.reset();
                canvas.drawBitmap(mask, 0, 0, paint);
                savedPath = saveToPath(dst, null);
                // Recycling is done only after saveToPath returns, because the PNG is written
                // synchronously from dst.
                back.recycle();
                mask.recycle();
                dst.recycle();

                runOnUiThread(() -> {
                    GameContext.getPhysics().post(new Runnable() {
                        @Override
                        public void run() {
                            mainControl.spaceMain.setCoverImage(savedPath);
                            GameContext.getGlView().requestRender();
                            mLoadingLayer.show();
                        }
                    });
                    GameContext.getGlView().requestRender();
                });

            } else {
                runOnUiThread(() -> {
                    GameContext.getPhysics().post(() -> mLoadingLayer.show());
                    GameContext.getGlView().requestRender();
                });
            }
        });

        // This layer is posted to the physics queue after the background task starts. The
        // task's mLoadingLayer.show() calls rely on this post having already run on the same queue.
        GameContext.getPhysics().post(new Runnable() {
            @Override
            public void run() {
                mLoadingLayer = new com.renroro.paper.view.LoadingLayer();
                GameContext.getScene().addChild(mLoadingLayer);
            }
        });
        GameContext.getGlView().requestRender();
    }
}
