/*
 * Hosts a GL-backed drawing engine, turns bridge messages into UI actions, handles billing and ad
 * callbacks, and turns a chosen image into a masked PNG. onCreate sizes DrawConfig from the
 * display, builds the renderer and surface, sets up billing and then checks the launch. When the
 * engine reports creation, onEngineCreated sets the RenderEngine statics and posts onDrawInit to
 * the engine task queue, which creates the DrawScene. For a chosen image, onImageChosen shows a
 * LoadingScene while processImage runs in the background and saves the result through saveBitmap.
 * onImageProcessed then gives the saved name to the DrawScene's image layer, so it relies on
 * onDrawInit having run first.
 */
package com.renroro.paper;

import android.Manifest;
import android.annotation.SuppressLint;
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
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;

import com.ixtafen.ad.card.IxtafenAdCard;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.AdInfo;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.billing.BillingHelper;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.ProductConfig;
import com.ixtafen.lib.billing.core.info.ProductInfo;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.sdk.IxtafenSdk;
import com.ixtafen.paperone.R;
import com.ixtafen.sdkx.LaunchAction;
import com.k3d.engine.core.RendererActivity;
import com.renroro.paper.Database.DataManager;
import com.umeng.analytics.MobclickAgent;

import adevents.AdEventDefaults;
import adevents.AdEventListener;
import async.BackgroundExecutor;
import billing.BillingListenerDefaults;
import bridge.Bridge;
import bridge.BridgeMessage;
import bridge.MessageHandler;
import bridge.Params;
import device.DeviceInfo;
import engine.Engine;
import engine.EngineResources;
import engine.EngineSurfaceView;
import engine.EngineUtils;
import ixtafen.drawboard.DebugLog;
import ixtafen.drawboard.DrawBoardActivity;
import ixtafen.drawboard.DrawConfig;
import ixtafen.drawboard.Html5Activity;
import imaging.BitmapLoader;
import launch.LaunchChecker;
import layout.ScreenInfo;
import preload.Preloader;
import render.EngineRenderer;
import render.RenderEngine;
import scenes.LoadingScene;
import support.BackController;
import support.EngineLoader;
import support.Preferences;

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

public class Main extends RendererActivity {

	/**
	 * Set outside this class; onRequestPermissionsResult posts it to the engine task queue once
	 * write permission is granted, then clears it so it runs at most once per grant.
	 */
	public static Runnable pendingPermissionTask;
	private final BridgeHandler bridge = new BridgeHandler();

	/**
	 * Registered under the name "main" in onCreate and unregistered in onDestroy; actions it does
	 * not recognise fall through every branch and are ignored.
	 */
	private class BridgeHandler extends MessageHandler {

		@NonNull
		@Override
		public String getName() {
			return "main";
		}

		@Override
		public void onMessage(@NonNull BridgeMessage message) {
			// Every action runs on the UI thread, so calls that start activities, request
			// permissions or show ads happen there whichever thread delivered the message.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (message.getAction().equals("chooseImage")) {
						String path = message.getString("path");
						onImageChosen(path);
					} else if (message.getAction().equals("requestPermissions")) {
						// Request code 1 is the one onRequestPermissionsResult checks before
						// running the pending task.
						ActivityCompat.requestPermissions(Main.this, permissions, 1);
					} else if (message.getAction().equals("startActivity")) {
						Intent intent = new Intent(Engine.getContext(), Html5Activity.class);
						intent.putExtra("extra", message.get("tmp"));
						// Request code 1 sends the result to the reload branch of onActivityResult
						// instead of forwarding it over the bridge.
						startActivityForResult(intent, 1);
						// 去除动画
						Main.this.overridePendingTransition(0, 0);
					} else if (message.getAction().equals("startDrawBoardActivity")) {
						Intent intent = new Intent(Engine.getContext(), DrawBoardActivity.class);
						startActivityForResult(intent, 1);
						// 去除动画
						Main.this.overridePendingTransition(0, 0);
					} else if (message.getAction().equals("show_ixtafen_ad_card")) {
						IxtafenAdCard.show(Main.this);
					} else if (message.getAction().equals("yearly")) {
						BillingHelper.purchase(Main.this, "yearly");
					} else if (message.getAction().equals("monthly")) {
						BillingHelper.purchase(Main.this, "monthly");
					} else if (message.getAction().equals("remove_ad")) {
						BillingHelper.purchase(Main.this, "remove_ad");
					} else if (message.getAction().equals("show_banner")) {
						IxtafenAd.showBanner(Main.this, new SceneInfo.Builder()
							.setParam("gravity", "80").build(), null);
					} else if (message.getAction().equals("hide_banner")) {
						// nothing to do here
					} else if (message.getAction().equals("show_interstitial")) {
						IxtafenAd.showInterstitial(Main.this, new SceneInfo.Builder().build());
					}
				}
			});
		}
	}

	/**
	 * Shared with BridgeHandler's permission request; onRequestPermissionsResult inspects only the
	 * first entry.
	 */
	public static final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public static List<String> finished = new ArrayList<String>();
	private static Date date = new Date();
	private static DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

	/**
	 * Stays null until onDrawInit runs on the engine queue, which is why the billing callback and
	 * onActivityResult check it before use.
	 */
	DrawScene drawScene;
	EngineResources engine;

	private ProgressDialog progressDialog;

	/**
	 * Message codes handled by uiHandler below: LOADING_MSG and OUTSIDE_BACK both show a
	 * non-cancelable indeterminate dialog, LOADING_OUT_MSG hides it and FINISH_MSG closes the
	 * activity.
	 */
	public static final int LOADING_OUT_MSG = 1012;
	private static final int LOADING_MSG = 1011;
	public static final int FINISH_MSG = 1014;
	private static final int OUTSIDE_BACK = 1015;

	/**
	 * Bound to the main looper and handed to Engine in onDrawInit, so messages posted from engine
	 * code are handled on the UI thread.
	 */
	private Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case OUTSIDE_BACK:
					progressDialog = ProgressDialog.show(Main.this, null, "Loading...", true, false);
					break;
				case LOADING_OUT_MSG:
					// Without a shown dialog this message does nothing; clearing the reference
					// makes repeated hide messages no-ops as well.
					if (progressDialog != null) {
						if (progressDialog.isShowing()) {
							progressDialog.hide();
						}
						progressDialog = null;
					}
					break;
				case LOADING_MSG:
					progressDialog = ProgressDialog.show(Main.this, null, "Loading...", true, false);
					break;
				case FINISH_MSG:
					Main.this.finish();
					break;
			}
		}
	};


	/**
	 * The loading scene shown while an image is processed; both the failure path of processImage
	 * and onImageProcessed close it.
	 */
	private LoadingScene gameScene;

	/**
	 * The bitmap work runs on a background executor while the loading scene is queued on the
	 * engine; refresh follows each post to the task queue here and elsewhere, since the surface
	 * renders only when dirty outside of touches.
	 */
	private void onImageChosen(final String path) {
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				processImage(path);
			}
		});
		Engine.getTaskQueue().post(new Runnable() {
			@Override
			public void run() {
				gameScene = new LoadingScene();
				Engine.getSceneManager().setScene(gameScene);
			}
		});
		Engine.getView().refresh();
	}

	// 通过反射读取系统状态栏高度
	public static int getStatusBarHeight(Context context) {
		try {
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			// The field holds the resource id, which is turned into an int before being resolved
			// to pixels.
			int x = Integer.parseInt(field.get(o).toString());
			return context.getResources().getDimensionPixelSize(x);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Products are registered by type before init; once connected, onConnection queries orders for
	 * both types, and those results decide the unlock and ad-removed state.
	 */
	private void setupBilling() {
		BillingHelper.setDebug(true);
		BillingHelper.setLogEnabled(true);
		BillingHelper.addProducts(InappProducts, "all_pen_unlock");
		BillingHelper.addProducts(SubsProducts, "yearly", "monthly", "yearly_discounted");
		BillingHelper.addProducts(InappProducts, "remove_ad");
		BillingHelper.setListener(billingListener);
		BillingHelper.addListener(billingListener);
		BillingHelper.init(this);
	}

	/**
	 * The EGL version is set before setRenderer, as GLSurfaceView requires; rendering happens only
	 * when dirty, and dispatchTouchEvent switches to continuous rendering for the length of a
	 * touch.
	 */
	private void setupRenderer() {
		renderEngine = new RenderEngine(this);
		final EngineRenderer renderer = new EngineRenderer(renderEngine);
		Engine.setRenderer(renderer);
		surfaceView = new EngineSurfaceView(this);
		surfaceView.setEGLContextClientVersion(2);
		configureSurface();
		surfaceView.setPreserveEGLContextOnPause(true);
		surfaceView.setRenderer(renderer);
		surfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		Engine.setView(surfaceView);
		attachSurface();
	}

	/**
	 * Runs on the UI thread and hands the work to the engine queue, where it assumes drawScene and
	 * gameScene have both been created.
	 */
	private void onImageProcessed(final String path) {
		Engine.getTaskQueue().post(new Runnable() {
			@Override
			public void run() {
				drawScene.imageLayer.setImagePath(path);
				Engine.getView().refresh();
				gameScene.close();
			}
		});
		Engine.getView().refresh();
	}

	/**
	 * Runs on a background thread. If loading fails it only closes the loading scene and saves
	 * nothing.
	 */
	private void processImage(String path) {
		Bitmap src = BitmapLoader.load(path);
		if (src == null || src.isRecycled()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Engine.getTaskQueue().post(new Runnable() {
						@Override
						public void run() {
							gameScene.close();
						}
					});
					Engine.getView().refresh();
				}
			});
			return;
		}
		Bitmap mask = EngineUtils.loadAssetBitmap(Engine.getContext(), "images/mask.png");
		Bitmap dest = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dest);
		Matrix matrix = new Matrix();
		// The source is scaled by fitScale and centred by shifting it half its overflow: with a
		// 1000x500 source, a 400x400 mask and scale 0.8 the scaled image is 800x400, so it moves
		// -200 horizontally and 0 vertically.
		float scale = EngineUtils.fitScale(src.getWidth(), src.getHeight(), dest.getWidth(), dest.getHeight());
		matrix.postScale(scale, scale);
		matrix.postTranslate(-(src.getWidth() * scale - dest.getWidth()) / 2f,
				-(src.getHeight() * scale - dest.getHeight()) / 2f);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		canvas.drawBitmap(src, matrix, paint);
		paint = new Paint();
		// DST_IN keeps the pixels already drawn only where the mask has alpha, weighted by that
		// alpha, which cuts the photo to the mask's shape.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
		matrix.reset();
		canvas.drawBitmap(mask, 0, 0, paint);
		// A null name makes saveBitmap pick a random file name; all three bitmaps are recycled
		// only after the result is written, since the PNG on disk is what later steps use.
		final String pathDest = saveBitmap(dest, null);
		src.recycle();
		mask.recycle();
		dest.recycle();

		// Returns to the UI thread, from which onImageProcessed posts the scene update to the
		// engine queue.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onImageProcessed(pathDest);
			}
		});
	}

	/**
	 * The activity finishes unless the launch check reports a first launch.
	 */
	private void onLaunchResult(LaunchAction action, Boolean firstLaunch) {
		if (!firstLaunch) {
			finish();
		}
	}

	private void initLaunch() {
		LaunchChecker.check(this, this::onLaunchResult);
	}

	private BillingListener billingListener = new BillingListener();

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The SDK, ad listener and bridge handler are registered before window setup, so bridge
		// messages and ad events can arrive as soon as the engine starts.
		super.onCreate(savedInstanceState);
		IxtafenSdk.onCreate(this);
		IxtafenAd.addAdListener(new AdListener());
		Bridge.register(bridge);

		MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);

		// requestWindowFeature must run before any content view is set, so the window flags come
		// before the surface is attached in setupRenderer.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
		Main.this.getWindowManager().getDefaultDisplay().getMetrics(metrics);

		int toolWidth = windowManager.getDefaultDisplay().getWidth();
		int toolHeight = windowManager.getDefaultDisplay().getHeight();
		// The tool bar height is taken off the display height to size the board, e.g. a 2000 px
		// tall display with a 160 px tool_h gives a board 1840 px tall.
		int marginTop = (int) getResources().getDimension(R.dimen.tool_h);

		DebugLog.log("tool_main_h:" + toolHeight + " " + marginTop);

		getStatusBarHeight(this);

		DrawConfig.screenWidth = toolWidth;
		int screenHight = DrawConfig.screenHeight = toolHeight - marginTop + 0;
		DrawConfig.boardWidth = toolWidth;
		DrawConfig.boardHeight = screenHight;

		DeviceInfo.init();
		Log.v("K3dEngine", "Activity onCreate");
		int color = Color.parseColor("#000010");

		// Stored for layout; the earlier call's result is discarded.
		ScreenInfo.statusBarHeight = getStatusBarHeight(this);

		// Order: surface and renderer first, then billing, then the launch check, which may finish
		// the activity.
		setupRenderer();

		setupBilling();

		initLaunch();

	}

	/**
	 * Requests a frame for every touch that reaches here, while still reporting the event as
	 * unhandled.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {

		Engine.getView().refresh();
		super.onTouchEvent(event);
		return false;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Product type strings, used both when registering products and as the order query types in
	 * onConnection.
	 */
	private static final String SubsProducts = "subs";
	private static final String InappProducts = "inapp-non-consumable";

	@SuppressWarnings("Convert2Lambda")
	private class BillingListener implements BillingEasyListener {

		/**
		 * Never reset, so once any valid non-"remove_ad" purchase is seen it stays true for the
		 * rest of this listener's life, across both order queries.
		 */
		boolean unlockAll = false;

		@Override
		public void onAcknowledge(BillingEasyResult result, String code) {
			BillingListenerDefaults.onAcknowledge(this, result, code);
		}

		@Override
		public void onConnection(@NonNull BillingEasyResult result) {
			if (result.isSuccess) {
				BillingHelper.queryOrder(InappProducts);
				BillingHelper.queryOrder(SubsProducts);
			}
		}

		@Override
		public void onConsume(BillingEasyResult result, String code) {
			BillingListenerDefaults.onConsume(this, result, code);
		}

		@Override
		public void onDisconnected() {
			BillingListenerDefaults.onDisconnected(this);
		}

		@Override
		public void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> list) {

		}

		@Override
		public void onQueryProduct(@NonNull BillingEasyResult result, @NonNull List<ProductInfo> list) {

		}

		/**
		 * Called once per queried type; for each valid purchase, "remove_ad" marks ads removed and
		 * any other product code unlocks everything. The flag is written even when the query
		 * failed, carrying whatever earlier queries found.
		 */
		@Override
		public void onQueryOrder(@NonNull BillingEasyResult result, String type, @NonNull List<PurchaseInfo> list) {
			if (result.isSuccess) {
				for (PurchaseInfo info : list) {
					if (info.isValid()) {
						for (ProductConfig config : info.getProductList()) {
							if (!Objects.equals(config.getCode(), "remove_ad")) {
								unlockAll = true;
							} else {
								Preferences.getInstance().setAdRemoved();
							}
						}
					}
				}
			}

			Preferences.getInstance().putBoolean("unlock_all", unlockAll);
			// The scene may not exist yet if billing answers before onDrawInit; it then reads the
			// stored flag when it is created.
			DrawScene scene = Main.this.drawScene;
			if (scene != null) {
				scene.updateUnlockState();
			}
		}

		@Override
		public void onQueryOrderHistory(BillingEasyResult result, String type, List list) {
			BillingListenerDefaults.onQueryOrderHistory(this, result, type, list);
		}

	}

	/**
	 * Runs on the engine task queue after onEngineCreated; it publishes the scene through
	 * DrawConfig.currentScene and creates the EngineResources that releaseEngine frees.
	 */
	public void onDrawInit() {
		Log.v("K3dEngine", "onDrawInit");
		Engine.setUiHandler(uiHandler);
		DrawConfig.currentScene = drawScene = new DrawScene(0.0f, 0.0f, 1, 1);
		Engine.getSceneManager().setScene(drawScene);
		Engine.getView().refresh();
		engine = new EngineResources(renderEngine);
	}

	/**
	 * Counts interstitials shown while ads are not removed; one instance is registered in
	 * onCreate, so the count lasts for the activity.
	 */
	private class AdListener implements AdEventListener {
		private int adCounter = 0;

		@Override
		public void onAdLoaded(Object ad) {
			AdEventDefaults.onAdLoaded(this, ad);
		}

		@Override
		public void onAdClicked(Object ad) {
			AdEventDefaults.onAdClicked(this, ad);
		}

		@Override
		public void onAdShown(@NonNull Object a, boolean isInter) {
			// The SDK passes an untyped object; it is cast to AdInfo and handled by the overload
			// below.
			onAdShown((AdInfo) a, isInter);
		}

		@Override
		public void onAdRequested(Object ad) {
			AdEventDefaults.onAdRequested(this, ad);
		}

		@Override
		public void onAdLoadFailed(Object ad, String error) {
			AdEventDefaults.onAdLoadFailed(this, ad, error);
		}

		@Override
		public void onAdRewarded(Object ad) {
			AdEventDefaults.onAdRewarded(this, ad);
		}

		@Override
		public void onAdOpened(Object ad) {
			AdEventDefaults.onAdOpened(this, ad);
		}

		@Override
		public void onAdShowFailed(Object ad, String error) {
			AdEventDefaults.onAdShowFailed(this, ad, error);
		}

		/**
		 * Only interstitials count, and only while ads are not removed; otherwise neither the
		 * counter nor the promo check runs.
		 */
		public void onAdShown(@NonNull AdInfo ad, boolean isFailedShowAd) {
			if (ad.getType().equals("interstitial")) {
				if (!Preferences.getInstance().isAdRemoved()) {
					adCounter++;
					runOnUiThread(this::showPromo);
				}
			}
		}

		// 每两次插屏广告后显示一次推广弹窗
		private void showPromo() {
			// Example: the counter goes 1, 2, 3, 4 over four interstitials, so the promo dialog
			// appears after the second and fourth.
			if (adCounter % 2 == 0) {
				new PromoDialog(Main.this).show();
			}
		}
	}

	/**
	 * Writes to the app's files directory, deleting any existing file of that name first. It
	 * returns the file name rather than a full path, and returns it even when writing failed.
	 */
	public String saveBitmap(Bitmap bitmap, String dw_path) {
		String path;
		if (dw_path == null) {
			path = UUID.randomUUID().toString() + ".png";
		} else {
			path = dw_path;
		}
		File file = new File(Engine.getContext().getFilesDir(), path);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream out;
		try {
			out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			out.close();

			DebugLog.log("保存图片成功");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return path;
	}


	/**
	 * 系统执行方法 监听触摸事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// Passes the event to the views first, then stores the scaled coordinates in EngineUtils
		// for the engine. Only down, move and up are forwarded; any other action just updates the
		// coordinates, and true is returned either way.
		super.dispatchTouchEvent(event);
		float lastX = event.getX();
		float lastY = event.getY();
		EngineUtils.touchX = lastX * RenderEngine.scaleX;
		EngineUtils.touchY = lastY * RenderEngine.scaleY;

		switch (event.getAction()) {

			// 手指按下
			case MotionEvent.ACTION_DOWN:
				Engine.getInput().reset();
				// Rendering stays continuous from finger down until finger up, so drawing updates
				// every frame while the finger moves.
				Engine.getView().setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
				Engine.getView().sendTouch(touchDownEvent);
				break;

			// 手指移动
			case MotionEvent.ACTION_MOVE:
				Engine.getView().sendTouch(touchMoveEvent);
				break;

			// 手指抬起
			case MotionEvent.ACTION_UP:
				Engine.getView().sendTouch(touchUpEvent);
				Engine.getView().setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
				break;

		}

		return true;
	}

	@Override
	public void onEngineCreated() {

		// Scale factors of 1 make the touch coordinates in dispatchTouchEvent map one to one to
		// display pixels.
		Engine.setRenderEngine(renderEngine);
		renderEngine.getTimer().setTime(0L);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int w = metrics.widthPixels;
		int h = metrics.heightPixels;
		RenderEngine.screenWidth = w;
		RenderEngine.screenHeight = h;
		RenderEngine.scaleX = 1.0f;
		RenderEngine.scaleY = 1.0f;
		Engine.setLoader(new EngineLoader(renderEngine));
		Engine.setBackController(new BackController());
		Preloader.load();
		// 加载渲染场景
		Engine.getTaskQueue().post(new Runnable() {
			@Override
			public void run() {
				onDrawInit();
			}
		});

	}

	/**
	 * 释放引擎GL引擎资源
	 */
	@Override
	public void releaseEngine() {
		// Null until onDrawInit has run, in which case there is nothing to release.
		if (engine != null) {
			engine.release();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		Log.e("K3dEngine", "onActivityResult:1");

		// Request code 1 is used for both activities this class starts; a result code of 1 with
		// the "back" extra equal to "Back Data" reloads the drawing. Any other request code is
		// forwarded over the bridge under "main".
		if(requestCode == 1){
			if (resultCode == 1) {
				String result = data.getExtras().getString("back");
				if (result.equals("Back Data")) {
					if (drawScene != null) {
						drawScene.reload();
					}
				}
			}
		}else{
			Bridge.send("main", "onActivityResult", new Params.Builder()
				.put("requestCode", requestCode)
				.put("resultCode", resultCode)
				.put("data", data)
				.build());
		}
	}

	/**
	 * 返回键监听
	 */
	@Override
	public void onBackPressed() {
		// The back action runs on the engine queue; any exception from these engine calls is
		// swallowed, so the press is then ignored.
		try {
			Engine.getTaskQueue().post(new Runnable() {
				@Override
				public void run() {
					Engine.getBackController().back();
				}
			});
			Engine.getView().handleBackKey();
			Engine.getView().refresh();
		} catch (Exception e) {

		}

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Banner visibility is also driven through the bridge: this handler ignores "hide_banner",
		// while onPause hides the banner directly.
		Bridge.send("main", "hide_banner", null);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		IxtafenSdk.onDestroy(this);
		Bridge.unregister(bridge);
		// The dialog is dismissed here so it does not outlive its window.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		DataManager.getInstance().reSet();
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPageEnd("main");
		IxtafenSdk.onPause(this);
		IxtafenAd.hideBanner(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		MobclickAgent.onPageStart("main");

		IxtafenSdk.onResume(this);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first permission is checked; a grant runs and clears the pending task, and
		// anything else shows the toast.
		if (requestCode == 1) {
			if (permissions.length > 0 && grantResults.length > 0
					&& permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (pendingPermissionTask != null) {
					Engine.getTaskQueue().post(pendingPermissionTask);
					Engine.getView().refresh();
					pendingPermissionTask = null;
				}
			} else {
				Toast.makeText(this, R.string.granted_text, Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The banner is requested again each time the window gains focus, for example after
		// returning from another activity.
		if (hasFocus) {
			Bridge.send("main", "show_banner", null);
		}
	}
}
