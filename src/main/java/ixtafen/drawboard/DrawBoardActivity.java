/*
 * Page hosting the drawing board. onCreate restores the saved picture and space into AppState,
 * sizes the canvas from the display height less the toolbar height, initialises PaperView and
 * shows a bottom banner unless the no-ads flag is set. It also registers a billing listener, which
 * finish unregisters. Other code starts a purchase by sending SUBS_MONTH or SUBS_YEAR to the
 * main-thread handler published as AppState.handler, and valid purchases hide the banner and
 * reposition PaperView's icons. Back presses first step out of tool states, then leave with
 * RESULT_CODE, asking to save when the drawing is dirty.
 */
package ixtafen.drawboard;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import event.EventParams;
import events.EventReporter;
import app.App;
import billing.BillingCallbacks;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.ad.info.SceneInfo;
import com.ixtafen.lib.billing.EasyBilling2;
import com.ixtafen.lib.billing.core.info.BillingEasyResult;
import com.ixtafen.lib.billing.core.info.PurchaseInfo;
import com.ixtafen.lib.billing.core.listener.BillingEasyListener;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.paperone.R;
import com.renroro.paper.Database.DataManager;
import com.selvinor.page.PageActivity;
import com.umeng.analytics.MobclickAgent;
import app.engine.GameContext;
import shape.PermissionRequest;
import app.engine2.SubscriptionPrefs;

import java.lang.reflect.Field;
import java.util.List;

public class DrawBoardActivity extends PageActivity {
    static final int RC_REQUEST = 10001;
    /**
     * Result code set on each back exit, together with a "back" extra.
     */
    public static final int RESULT_CODE = 1;
    PaperView paperView;
    /**
     * Set true once onCreate has read the saved state; it only decides whether the restored id is
     * logged.
     */
    private Boolean isActioveloaded = false;


    /**
     * Only the monthly and yearly SKUs are purchased in this class, through the handler below.
     */
    static final String SKU_MONTH= "monthly";
    static final String SKU_YEAR= "yearly";
    static final String SKU_UNLOCK = "all_pen_unlock";
    static final String SKU_UNLOCK_SUBSCRIBE = "unlock_all_pen_subscribe2";
    /**
     * One instance is kept so finish removes the same object that onCreate added.
     */
    private BillingListener billingEasyListener = new BillingListener();
    Boolean billingAvailabel = true;
    private View bannerLayout;

    /**
     * Message codes for the handler; each one starts the purchase of the matching SKU.
     */
    static final int SUBS_MONTH = 1201;
    static final int SUBS_YEAR = 1200;
    /**
     * Bound to the main looper, so a purchase starts on the UI thread whichever thread sent the
     * message; other codes are ignored.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case SUBS_MONTH:{
                    EasyBilling2.purchase(getDocker(), SKU_MONTH);
                    break;
                }
                case SUBS_YEAR:{
                    EasyBilling2.purchase(getDocker(), SKU_YEAR);
                    break;
                }
            }

        }
    };


    @Override
    public void finish() {
        // Unregisters the listener before finishing, so purchase results arriving later no longer
        // touch this page's banner.
        EasyBilling2.removeBillingListener(billingEasyListener);
        super.finish();
    }

    /**
     * AppState.context is set here and again in onCreate, so shared code has the docker context
     * from construction on.
     */
    public DrawBoardActivity(Context context) {
        super(context);
        AppState.context = getDocker();
        enableAnim(false);
    }

    /**
     * Looks up the platform "status_bar_height" dimension by name and returns it as float pixels.
     * The result is 0 when the app context is null or no such resource exists. Here it is only
     * logged.
     */
    public static float getBarHeight() {
        Context content = App.getContext();
        float statusBarHeight = 0;
        if (content == null) {
            return statusBarHeight;
        }
        int resourceId = content.getResources().getIdentifier("status_bar_height",
                "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = content.getResources().getDimension(resourceId);
        }
        return statusBarHeight;
    }

    /**
     * Finds the same dimension by reflection on the platform's internal R$dimen class, reads the
     * resource id from its field, then returns the rounded pixel size. Any failure, such as a
     * missing class or field, is printed and gives 0.
     */
    public static int getStatusBarHeight(Context context) {
        int result = 0;
        try {
            @SuppressLint("PrivateApi") Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(o).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Re-lays out PaperView's icons after the banner area is hidden.
     */
    private void initViewSize() {
        paperView.updateIconPosition();
    }

    /**
     * Does nothing when the no-ads flag is set. Otherwise it shows the banner area and sizes it to
     * GameContext's banner offset, so the layout reserves that space. bannerLayout must already
     * have been found in onCreate.
     */
    private void showBannerLayout() {
        if (SubscriptionPrefs.getInstance().isNoDas()) {
            return;
        }

        bannerLayout.setVisibility(View.VISIBLE);
        ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
        layoutParams.height = GameContext.getBannerOffset();
        bannerLayout.setLayoutParams(layoutParams);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppState.context = getDocker();
        GameContext.setAppContext(getDocker());
        PermissionRequest.init();
        // A recreated page takes the saved picture and space back before PaperView.init loads
        // the picture's layers.
        if (savedInstanceState != null) {
            // Bundle.getLong gives 0 for a missing key, so an id of 0 means no picture was saved
            // and AppState.pictureEntity is left as it was.
            long id = savedInstanceState.getLong("currentPicID");
            if (id != 0) {
                if (!isActioveloaded) {
                    LogUtil.logError("currentPicID:" + savedInstanceState.getLong("currentPicID"));
                }
                AppState.pictureEntity = DataManager.getInstance().getPicetureDataByID(id);
            }
            // Null when no space name was saved.
            AppState.currentName = savedInstanceState.getString("nowSpaceID");
        }
        isActioveloaded = true;
        setContentView(R.layout.game_activity_layout);
        bannerLayout = findViewById(R.id.gameBannerLayout);
        InstanceHolder.getInstance().clear();


        WindowManager windowManager = (WindowManager) this.getSystemService(android.content.Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // The decor view often has no height yet during onCreate, so the display height is used
        // when it reports 0 or less.
        int widthPixels = windowManager.getDefaultDisplay().getWidth();
        int heightPixels = getDocker().getWindow().getDecorView().getHeight();
        if (heightPixels <= 0) {
            heightPixels = windowManager.getDefaultDisplay().getHeight();
        }
        IxtafenLog.e("tool_main_h:" + heightPixels + " " + getResources().getDimensionPixelSize(R.dimen.tool_h) + "，" + getBarHeight());
        // The canvas gets the height left after the tool_h dimension and the top offset. For
        // example, 1920 px with tool_h 168 px and offset 0 gives 1752 px. AppState's screen size
        // is set to the same values.
        int canvasHeight = heightPixels - getResources().getDimensionPixelSize(R.dimen.tool_h);
        AppState.canvasWidth = widthPixels;
        AppState.canvasHeight = canvasHeight - GameContext.getTopOffset();
        AppState.screenWidth = widthPixels;
        AppState.screenHeight = canvasHeight - GameContext.getTopOffset();
        AppState.density = heightPixels - displayMetrics.heightPixels;


        paperView = (PaperView) findViewById(R.id.PaperView);

        // Called only after AppState holds the restored picture and the canvas size.
        paperView.init(this);

        // When the shared container has exactly two children, the last one is removed; any
        // exception here is swallowed.
        try {
            if (GameContext.getContainer().getChildCount() == 2) {
                GameContext.getContainer().removeViewAt(GameContext.getContainer().getChildCount() - 1);
            }
        } catch (Exception e) {

        }
        // Publishes the handler so other code can post SUBS_MONTH or SUBS_YEAR.
        AppState.handler = handler;

        showBannerLayout();
        EasyBilling2.addBillingListener(billingEasyListener);
    }

    void complain(String message) {
        LogUtil.logError("**** TrivialDrive Error: " + message);
    }

    void alert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this.getContext());
        bld.setMessage(message);
        bld.setNeutralButton("OK", null);
        LogUtil.logDebug("Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The toolbar sees the result before the superclass does. The request code, result code
        // and data intent are then reported as a "draw" event.
        paperView.getToolBar().handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        EventReporter.report(("draw"), "onActivityResult", new EventParams.Builder()
                .put("requestCode", requestCode)
                .put("resultCode", resultCode)
                .put("data", data)
                .build());
    }

    @Override
    protected void onDestroy() {

        if (AppState.drawingView != null) {
            AppState.drawingView.clearStrokes();
        }
        // Pending purchase messages are dropped before AppState is released, so none starts a
        // purchase after the page is gone.
        handler.removeCallbacksAndMessages(null);
        AppState.release();
        super.onDestroy();
        removeAllViews();

        System.gc();
    }

    @Override
    public void onBackPressed() {
        // Each press handles the first matching state. From TOOL_MAIN it shows the next page, in
        // pen mode it reopens the pen panel, and only otherwise does it leave.
        // AppState.drawingView must be set, since every branch reads it.
        if (AppState.drawingView.toolBar.lastPenDefault == ToolBar.TOOL_MAIN) {
            paperView.showNextPage();
        } else if (AppState.drawingView.toolBar.currentPenMode == ToolBar.TOOL_PEN) {
            AppState.drawingView.toolBar.showPenPanel();
        } else {
            if (AppState.drawingView.dirty) {
                new AlertHelper(getContext(),
                        getResources().getString(R.string.quit_save),
                        true, R.string.save, R.string.discard
                ).setCallback(new AlertHelper.Callback() {
                    @Override
                    public void onConfirm() {
                        // Save saves the picture and finishes, as Done does. Discard finishes with
                        // RESULT_CODE and a "back" extra, saving nothing.
                        AppState.drawingView.dismissToolBarPopup();
                    }

                    @Override
                    public void onCancel() {
                        // Discard leaves without saving, with the same result as the clean exit
                        // below.
                        Intent intent = new Intent();
                        intent.putExtra("back", "Back Data");
                        DrawBoardActivity.this.setResult(RESULT_CODE, intent);
                        DrawBoardActivity.this.finish();
                        overridePendingTransition(0, 0);
                    }
                });
            } else {
                // Nothing is unsaved, so the page leaves at once with no prompt.
                Intent intent = new Intent();
                intent.putExtra("back", "Back Data");
                setResult(RESULT_CODE, intent);
                DrawBoardActivity.this.finish();
                overridePendingTransition(0, 0);
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        // Reloads the picture entity from the saved id and redraws drawingView's bitmap, then
        // restores the space name, all before the superclass restores view state.
        LogUtil.logError("currentPicID2:" + savedInstanceState.getLong("currentPicID"));

        AppState.pictureEntity = DataManager.getInstance().getPicetureDataByID(savedInstanceState.getLong("currentPicID"));
        AppState.drawingView.reloadBitmap();
        AppState.currentName = savedInstanceState.getString("nowSpaceID");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onPause() {

        if (!paperView.toolBar.isBusy && !paperView.toolBar.isSaving) {
        }
        super.onPause();
        // Page-end analytics event, matched by the page-start call in onResume.
        MobclickAgent.onPageEnd("draw");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("draw");
        // Pen flags are reset on every resume.
        paperView.toolBar.resetPenFlags();
        // The banner ad and its reserved area follow the no-ads flag on each resume, so a purchase
        // made while away takes effect on return.
        if (!SubscriptionPrefs.getInstance().isNoDas()) {
            IxtafenAd.showBanner(getDocker(), new SceneInfo.Builder().setParam("gravity", "80").build(), null);
            bannerLayout.setVisibility(View.VISIBLE);
        } else {
            IxtafenAd.hideBanner(getDocker());
            bannerLayout.setVisibility(View.GONE);
        }
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The id is written only when a picture is open; without it, onCreate reads 0 and skips
        // the lookup.
        if (AppState.pictureEntity != null) {
            outState.putLong("currentPicID", AppState.pictureEntity.getId());
        }
        outState.putString("nowSpaceID", AppState.currentName);
        super.onSaveInstanceState(outState);
    }

    /**
     * Purchase and order-query results drive the banner; every other callback is passed to
     * BillingCallbacks along with this listener.
     */
    private class BillingListener implements BillingEasyListener {

        @Override
        public void onPurchases(@NonNull BillingEasyResult result, @NonNull List<PurchaseInfo> list) {
            // A failed result changes nothing. Each valid purchase in the list hides the banner
            // and repositions the icons.
            if (!result.isSuccess) return;
            for (PurchaseInfo info : list) {
                if (info.isValid()) {
                    bannerLayout.setVisibility(View.GONE);
                    initViewSize();
                }
            }
        }
    @Override
        public void onQueryOrder(@NonNull BillingEasyResult result, String type, @NonNull List<PurchaseInfo> list) {
            // subs turns true on the first valid order. A failed query, or a list with no valid
            // order, calls showBannerLayout, which still returns early when the no-ads flag is
            // set.
            boolean subs= false;
        if (result.isSuccess) {
            for (PurchaseInfo info : list) {
                if (info.isValid()) {
                    subs=true;

                    bannerLayout.setVisibility(View.GONE);
                    initViewSize();
                }
            }
        }
            if (!subs) {

                showBannerLayout();
            }
    }

        @Override
        public void onQueryProduct(BillingEasyResult result, List list) {
            BillingCallbacks.onQueryProduct(this, result, list);
        }

    @Override
        public void onQueryOrderHistory(BillingEasyResult result, String type, List items) {
            BillingCallbacks.onQueryOrderHistory(this, result, type, items);
        }

        @Override
        public void onAcknowledge(BillingEasyResult result, String orderID) {
            BillingCallbacks.onAcknowledge(this, result, orderID);
        }

        @Override
        public void onConsume(BillingEasyResult result, String orderID) {
            BillingCallbacks.onConsume(this, result, orderID);
        }

        @Override
        public void onDelayedPurchase(PurchaseInfo purchaseInfo) {
            BillingCallbacks.onDelayedPurchase(this, purchaseInfo);
        }

        @Override
        public void onDisconnected() {
            BillingCallbacks.onDisconnected(this);
        }

        @Override
        public void onConnection(BillingEasyResult result) {
            BillingCallbacks.onConnection(this, result);
        }


    }

}
