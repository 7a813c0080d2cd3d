/*
 * Shows the pictures stored for one paper space as a scrolling grid and runs the actions on them:
 * open, continue, copy, delete, share, set as cover, save to the gallery and start a new picture.
 * The constructor loads the space's entities through DataManager, builds one ThumbnailSprite per
 * entity plus a final "new picture" tile with index -1, and lays them out. A tap either opens the
 * tile, where openPicture grows a preview sprite to full width, or shows PaperMenu. When editing
 * returns, addSavedPicture or refreshPreview update the tile on the render thread and resetPreview
 * shrinks the preview back. State is shared through AppState.pictureEntity, currentPicture and
 * previewSprite, so openPicture must run before those return paths.
 */
package com.renroro.paper.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.TryRoom;
import com.ixtafen.dialog.rate.IxtafenRateDialog;
import com.ixtafen.greendao.PaperSpace;
import com.ixtafen.greendao.PicaureEntity;
import com.ixtafen.lib.ad.IxtafenAd;
import com.ixtafen.lib.log.IxtafenLog;
import com.ixtafen.paperone.R;
import com.google.firebase.auth.FirebaseUser;
import com.k3d.engine.core.Scene;
import com.k3d.engine.core.Texture;
import com.renroro.paper.BaseApplication;
import com.renroro.paper.Database.DataBaseHelper;
import com.renroro.paper.Database.DataManager;
import com.renroro.paper.LoadingFrameLayout;
import com.renroro.paper.MainPage;
import com.renroro.paper.ShareActivity;
import com.renroro.paper.Utils.save.LoginHelper;
import com.renroro.paper.Utils.save.SaveHelper;

import analytics.AnalyticsEvent;
import event.EventParams;
import events.EventReporter;
import animation.AnimationListener;
import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.engine2.SubscriptionPrefs;
import app.engine2.TaskHolder;
import app.scene.ContainerNode;
import app.App;
import util.BackgroundRunner;
import util.ClassLoaderUtil;
import dialog.DeleteDialog;
import dialog.LoginDialog;
import easing.Tween;
import easing.TweenValue;
import ixtafen.drawboard.AlertHelper;
import ixtafen.drawboard.AppState;
import ixtafen.drawboard.LogUtil;
import imageutil.EventTracker;
import imageutil.FadeEffect;
import imaging.BitmapFilter;
import app.engine2.TouchDispatcher;
import lifecycle.ActivityHolder;
import listeners.TaskListener;
import media.GallerySaver;
import render.GridMeshUpdater;
import render.ParticleBurst;
import shape.BitmapLoader;
import sprite.Node;
import text.TextFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaperSpaceView extends Node {
    /**
     * Scrolling container. Its content holds one tile per stored picture, with the new-picture
     * tile always last, and its scroll bounds are set by layoutItems.
     */
    ChildCullingGroup pictureList;
    /**
     * Full-screen ARGB bitmap composed by renderPictureImage. saveToGallery writes it out and then
     * recycles it through a task posted to the handler.
     */
    Bitmap screenBitmap;
    /**
     * Grid column count shared by layoutItems and arrangeItemsAnimated. Child i goes to column i %
     * columns and row i / columns, so with 3 columns child 4 sits in column 1, row 1.
     */
    int columns = 3;
    /**
     * Fraction of the screen width used as tile width, and of the usable height used as tile
     * height. For example, a 1080-wide scene gives itemSize 270.
     */
    float itemScale = 0.25f;
    /**
     * Set to true by renderPictureImage when the background photo cannot be loaded. Read after
     * rendering to decide whether to show the photo-lost toast.
     */
    Boolean photoLost;
    /**
     * Created by openPicture from the tapped tile. addSavedPicture, refreshPreview and
     * resetPreview reuse it, so they depend on openPicture having run first.
     */
    Node previewSprite;
    /**
     * Tile last opened or shown in the menu. Menu callbacks and resetPreview read it. The delete
     * path sets it to null once cleanup is done.
     */
    public ThumbnailSprite currentPicture;
    /**
     * Receives the exit notice and the screenshot sprite. It must be set with setListener before
     * onBack or the move action run.
     */
    SpaceListener listener;
    /**
     * Entities of the current space, keyed by AppState.currentName. It is reloaded after a save or
     * delete, and findPictureById searches only this list.
     */
    private List<PicaureEntity> pictures;
    float fullItemHeight;
    float itemHeight;
    float cellHeight;
    /**
     * Tile width in scene units, fixed from Scene.width when the object is built.
     */
    float itemSize = Scene.width * itemScale;
    /**
     * Toolbar height in pixels from R.dimen.tool_h, truncated to int in the constructor.
     */
    int toolbarHeight;
    /**
     * Height and world position of the cover sprite this view was opened from, captured once in
     * the constructor.
     */
    float spaceHeight;
    float spaceX;
    float spaceY;
    /**
     * Written on the copy task's background thread: the path JSON of the duplicated picture and
     * the id the DAO assigned after insert.
     */
    String savedPictureJson;
    Long savedPictureId;

    public PaperSpaceView(CoverImageView sprite) {
        // getDimension returns pixels as a float, so fractional pixels are dropped here.
        toolbarHeight = (int) GameContext.getContext().getResources().getDimension(R.dimen.tool_h);

        // Usable height minus the top inset, and minus the extra inset for itemHeight only.
        // Example: height 1920, toolbar 150, topInset 60 and inset 100 give itemHeight 0.25 * 1610
        // = 402.5 and fullItemHeight 0.25 * 1710 = 427.5.
        itemHeight = itemScale * (Scene.height - toolbarHeight - Scene.topInset - GameContext.getInsetHeight());
        fullItemHeight = itemScale * (Scene.height - toolbarHeight - Scene.topInset);
        // The row pitch uses the taller of the two heights. While getInsetHeight() is not
        // negative, that is fullItemHeight.
        cellHeight = itemHeight > fullItemHeight ? itemHeight : fullItemHeight;
        screenBitmap = null;
        photoLost = false;

        // Posts the banner show to the handler unless the no-ads flag is set.
        showBannerDelayed();
        // Registers this view globally and records the space key. DataManager lookups, set-cover,
        // copy and the reloads after save or delete all use AppState.currentName.
        AppState.paperView = this;
        GameContext.getSceneRegistry().register(this);
        AppState.currentName = sprite.coverPath;

        spaceHeight = sprite.height;
        spaceX = BitmapUtil.getWorldX(sprite);
        spaceY = BitmapUtil.getWorldY(sprite);
        // Loaded before the tile loop because every entity tile reuses this texture for its shadow
        // mesh. destroy releases it.
        shadowImage = new Texture(R.drawable.shadow, true);

        // Margin computed for two items per row. It only feeds the first setBounds below, which
        // layoutItems then replaces using the real column count.
        float space_itemMargin = BitmapUtil.calcMargin((int) Scene.width, (int) itemSize, 2);

        pictures = DataManager.getInstance().getPicetureData(sprite.coverPath);

        final Texture bgImg = new Texture(R.drawable.bg_detail, true);
        Node titleBg = new Node(Scene.width, bgImg.getHeight(), 1, 1);
        titleBg.lightingEnabled = false;
        titleBg.setTexture(bgImg.getTextureId());
        // The title comes from the PaperSpace row with the same key used to load the pictures.
        addTitleLabel(titleBg, DataManager.getInstance().getSpaceObjByID(sprite.coverPath).getName());
        // Puts the bar's centre half its height away from the -Scene.height/2 edge, so the bar
        // lies flush against that edge.
        titleBg.setY(-Scene.height / 2 + bgImg.getHeight() * 0.5f);
        titleBg.touchEnabled = true;

        final Node back_btn = new Node(R.drawable.ic_return);
        // Title bar height, used to centre the back button vertically inside the bar.
        float L2512 = titleBg.height;
        back_btn.setX(-Scene.width / 2 + back_btn.width);
        // Top edge, plus half the button, plus half the leftover bar height. A 150-high bar with a
        // 90-high button gives offset 45 + 30 = 75, which is the bar's centre.
        back_btn.setY(-Scene.height / 2 + back_btn.height / 2 + (L2512 - back_btn.height) / 2);
        back_btn.touchEnabled = true;
        back_btn.setOnTouchListener(new TouchDispatcher.TouchAdapter() {
            @Override
            public boolean onTouchDown() {
                // Fades the button on press. The click that follows leaves the space through
                // onBack.
                FadeEffect.fadeOut(back_btn);
                return false;
            }

            @Override
            public void onClick() {
                onBack();
            }
        });

        // Banner height plus 24 dp, the same sum showBanner gives the banner layout, so the list
        // area ends where the banner begins.
        float bannerHeigth = IxtafenAd.getBannerHeight(App.getContext()) + ClassLoaderUtil.dpToPx(24);

        pictureList = new ChildCullingGroup((int) Scene.width, (int) (Scene.height - bannerHeigth));
        pictureList.vertical = true;
        pictureList.setY(0);
        // The list is added before the title bar and back button, so those two come after it among
        // this node's children.
        addChild(pictureList);


        addChild(titleBg);
        addChild(back_btn);


        pictureList.vertical = true;

        // Loaded before the loop. Each entity tile gets its own node using this shared texture as
        // a loading indicator.
        loadingImage = new Texture(R.drawable.imageload, true);


        Log.e("K3dEngine", "picObjs:" + pictures.size());
        // Runs one more time than there are pictures. The extra pass builds the new-picture tile,
        // so 4 pictures produce tiles 0 to 3 plus a tile with index -1 at child 4.
        for (int i = 0; i < pictures.size() + 1; i++) {

            ThumbnailSprite image;
            if (i == pictures.size()) {
                image = new ThumbnailSprite(R.drawable.icon_new_pic);
                // Index -1 marks the new-picture tile. The click handler below checks it to choose
                // between opening a blank picture and showing the menu.
                image.index = -1;
            } else {
                image = new ThumbnailSprite(pictures.get(i), false);
                image.index = i;
                // Each tile keeps the entity id, used by findPictureById and the delete path, and
                // the path JSON, used by copy, share, cover and delete.
                image.entityId = pictures.get(i).getId();
                image.picturePath = pictures.get(i).getPath();
                image.setSize(itemSize, Math.max(itemHeight, fullItemHeight));
                image.setName(pictures.get(i).getName());


                // Shadow is a 10x10 grid mesh, so updateGridVertices can bend it. Its arguments
                // come from the shadow texture size and the tile size.
                Node shadow = new Node(shadowImage.getWidth(), shadowImage.getHeight(), 10, 10);
                shadow.setTexture(shadowImage.getTextureId());
                shadow.lightingEnabled = false;

                image.addChild(shadow);
                int gridSizeX = 10;
                int gridSizeY = 10;
                int w_2 = shadowImage.getHeight() / 2;
                int h_2 = (int) (itemSize + shadowImage.getWidth() / 2);
                int baseZ = (int) (itemHeight) + shadowImage.getHeight() / 2;
                GridMeshUpdater.updateGridVertices(shadow,
                        w_2, h_2, baseZ, gridSizeX, gridSizeY);

                // openPicture reads child 2 of an entity tile for its texture. Changing the number
                // or order of children added here can change which node that is.
                Node loadImg = new Node(loadingImage.getWidth(), loadingImage.getHeight(), 1, 1);
                loadImg.lightingEnabled = false;
                loadImg.setTexture(loadingImage.getTextureId());

                image.loadingIndicator = loadImg;

                image.addChild(loadImg);
            }
            // The position set here is temporary. layoutItems below moves every tile to its grid
            // slot.
            pictureList.content.addChild(image);
            image.setX(0);
            image.setY(-sprite.height / 2);

            image.touchEnabled = true;
            // New-picture tile: counts the event and opens a blank canvas. Any other tile: opens
            // the action menu.
            image.setOnTouchListener(new TouchDispatcher.TouchAdapter() {
                @Override
                public void onClick() {
                    if (image.index == -1) {
                        EventTracker.countTarget("CreatePaper");
                        openPicture(image);
                    } else {
                        showPictureMenu(image);
                    }
                }
            });
        }

        // First bounds use integer rows, so 7 pictures over 3 columns give 2 rows. layoutItems
        // replaces them straight after.
        pictureList.setBounds((int) Scene.width, (int) (pictures.size() / columns * (cellHeight + space_itemMargin)));
        layoutItems();
        // Runs after layoutItems. Tiles that report isAnimated restart from the screen corner and
        // tween into the slots just computed.
        arrangeItemsAnimated();

        Node crash = new Node();
        crash.touchEnabled = true;
        addChild(crash);
    }

    /**
     * Renders the title into a bitmap at scaled size 48, sans font, grey RGB(93,89,88), and adds
     * it as a TextFactory child of the given node.
     */
    private void addTitleLabel(Node s, String title) {
        s.addChild(new TextFactory(
                TextFactory.createTextBitmap(BitmapUtil.scaleSize(48), "sans", title, Color.rgb(93, 89, 88))));
    }

    /**
     * Linear search of the loaded list. It returns null when no entity has the id. Entities are
     * expected to have non-null ids, because getId() is unboxed.
     */
    private PicaureEntity findPictureById(long lt) {
        for (int i = 0; i < pictures.size(); i++) {
            if (lt == pictures.get(i).getId().longValue()) {
                return pictures.get(i);
            }
        }
        return null;
    }

    /**
     * Returns true only when the first-subscription flag is set and no Firebase user is signed in.
     * It clears the flag before posting the dialog, so later calls return false. Callers skip
     * pushPicture when this returns true, because the login success path pushes instead.
     */
    private boolean requireLogin(final PicaureEntity obj) {
        boolean b = SubscriptionPrefs.getInstance().isFirstSubscription();
        FirebaseUser user = LoginHelper.getCurrentUser2();
        if (b && user == null) {
            SubscriptionPrefs.getInstance().setFirstSubscription(false);
            ActivityHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    showLoginDialog(obj);
                }
            });
            return true;
        }
        return false;
    }

    Texture shadowImage;
    Texture loadingImage;

    /**
     * Maps a day count to the rate step it has reached. Examples: 1 gives 0, 2 gives 2, 5 gives 3,
     * 20 gives 14 and 90 gives 60. checkRatePrompt compares this step with the stored rateDateNum.
     */
    private static int rateIntervalDays(int days) {
        if (days < 2) {
            return 0;
        } else if (days == 2) {
            return 2;
        } else if (days < 7) {
            return 3;
        } else if (days < 14) {
            return 7;
        } else if (days < 30) {
            return 14;
        } else if (days < 60) {
            return 30;
        } else {
            return 60;
        }
    }

    /**
     * Returns the "small" field of a path JSON. When the text is not JSON or has no "small" key,
     * it returns " small_" plus the input, with the leading space, so "abc" gives " small_abc".
     */
    private String getSmallName(String oldStr) {
        String text;
        try {
            JSONObject obj = new JSONObject(oldStr);
            text = obj.getString("small");
        } catch (JSONException e) {
            text = " small_" + oldStr;
            e.printStackTrace();
        }
        return text;
    }

    /**
     * onSpaceExit is called by the move action before onBack. addSprite receives the screenshot
     * node built in onBack.
     */
    public interface SpaceListener {
        void onSpaceExit();

        void addSprite(Node sprite);
    }

    /**
     * Posts to the GameContext handler so the banner view is changed on that handler's thread, not
     * the caller's.
     */
    private void postHideBanner() {
        GameContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                hideBanner();
            }
        });
    }

    /**
     * Registers the login callback before the dialog is shown, so a login finished from the dialog
     * finds it. The callback removes itself on success or failure, so it fires at most once. On
     * success it pushes the space and picture and uploads all archives.
     */
    private void showLoginDialog(final PicaureEntity obj) {
        LoginHelper.addListener(new LoginHelper.LoginCallback() {
            @Override
            public void onSuccess(FirebaseUser user) {
                SaveHelper.pushSpace(obj.getSpaceid());
                SaveHelper.pushPicture(obj.getCode());
                SaveHelper.uploadAllArchives(new TaskListener() {
                    @Override
                    public void onStage(int stage) {

                    }

                    @Override
                    public void onProgress(double progress) {

                    }

                    @Override
                    public void onSuccess() {

                    }

                });
                LoginHelper.removeListener(this);
            }

            @Override
            public void onFail(String msg) {
                LoginHelper.removeListener(this);
            }

        });
        LoginDialog dialog = new LoginDialog(AppState.getContext());
        dialog.setListener(new LoginDialog.Listener() {
            @Override
            public void onFacebook() {
                // The Facebook and Google buttons only report which platform was tapped. The login
                // result itself arrives through the LoginHelper callback above.
                EventReporter.report("main", "login", new EventParams.Builder()
                        .put("platform", "facebook").build());
            }

            @Override
            public void onGoogle() {
                EventReporter.report("main", "login", new EventParams.Builder()
                        .put("platform", "google").build());
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show();
    }

    /**
     * Does nothing when no activity is held. INVISIBLE, unlike GONE, keeps the banner's space in
     * the layout.
     */
    private static void hideBanner() {
        Activity s_activity = ActivityHolder.getActivity();
        if (s_activity != null) {
            View banner = s_activity.findViewById(R.id.bannerLayout);
            banner.setVisibility(View.INVISIBLE);
        }
    }

    private static void showBanner() {
        Activity s_activity = ActivityHolder.getActivity();
        if (s_activity != null) {
            View bannerLayout = s_activity.findViewById(R.id.bannerLayout);
            bannerLayout.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams layoutParams = bannerLayout.getLayoutParams();
            // Same height as the list's bottom gap in the constructor: banner height plus 24 dp.
            layoutParams.height = IxtafenAd.getBannerHeight(s_activity) + ClassLoaderUtil.dpToPx(24);
            bannerLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * Animated tiles start at (W/2, H/2), rotated -30 degrees per index, and tween for 0.5 s to
     * their slot with rotation 0. Other tiles jump straight there. Slot x is margin + itemSize/2 +
     * (itemSize + margin) * column. With itemSize 270 and margin 20, column 2 gives 20 + 135 + 580
     * = 735.
     */
    private void arrangeItemsAnimated() {
        float margin = BitmapUtil.calcMargin((int) Scene.width, (int) itemSize, columns);
        for (int i = 0; i < pictureList.content.getChildCount(); i++) {
            final Node item = (Node) pictureList.content.getChildAt(i);
            if (pictureList.content.getChildAt(i).isAnimated()) {
                item.setX(Scene.width / 2);
                item.setY(Scene.height / 2);
                item.setRotationZ(-i * 30);
                Tween.create(item, 0.5f, new TweenValue[]{
                        new TweenValue("x", margin + itemSize / 2f + (itemSize + margin) * (i % columns)),
                        new TweenValue("y", margin + cellHeight / 2f + (i / columns) * (this.cellHeight + margin)),
                        new TweenValue("rotationZ", 0)
                });
            } else {
                item.setX(margin + itemSize / 2f + (itemSize + margin) * (i % columns));
                item.setY(margin + cellHeight / 2f + (i / columns) * (this.cellHeight + margin));
            }
        }
    }

    /**
     * Both names are relative to the app's files directory. The destination is truncated or
     * created and filled through a 5 KB buffer. A missing source throws FileNotFoundException,
     * which the caller must handle.
     */
    public static void copyFile(String sourceFileStr, String destFileStr) throws IOException {


        LogUtil.logError("sourceFilestr:" + sourceFileStr);

        File sourceFile = new File(GameContext.getContext().getFilesDir(), sourceFileStr);
        File destFile = new File(GameContext.getContext().getFilesDir(), destFileStr);

        FileInputStream inputStream = new FileInputStream(sourceFile);
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        FileOutputStream outputStream = new FileOutputStream(destFile);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

        byte[] buf = new byte[1024 * 5];
        int len;
        while ((len = bufferedInputStream.read(buf)) != -1) {
            bufferedOutputStream.write(buf, 0, len);
        }
        bufferedOutputStream.flush();
        bufferedInputStream.close();
        bufferedOutputStream.close();
        outputStream.close();
        inputStream.close();
    }

    final void openPicture(ThumbnailSprite image) {
        currentPicture = image;
        // List touch stays off while the preview is open. resetPreview turns it back on.
        pictureList.setTouchable(false);

        // The preview has tile size, so scale 1 in resetPreview returns it exactly to tile size.
        previewSprite = new Node(itemSize, itemHeight, 1, 1);
        previewSprite.lightingEnabled = false;
        // The new-picture tile uses its own texture. An entity tile uses its child 2, the
        // thumbnail node, whose position depends on the child order built in the constructor.
        if (image.entityId == -1) {
            previewSprite.setTexture(image.texture);
        } else {
            previewSprite.setTexture(((Node) image.getChildAt(2)).texture);
        }
        // Starts the preview at the tile's world position, so the tween below seems to grow it out
        // of the tile.
        previewSprite.setX(BitmapUtil.getWorldX(image));
        previewSprite.setY(BitmapUtil.getWorldY(image));
        addChild(previewSprite);

        if (image.entityId == -1) {
            Node whiteBg = new Node(itemSize, itemHeight, 1, 1);

            // Same colour as the default background in renderPictureImage, so a blank canvas shows
            // the paper colour while it grows. addSavedPicture and resetPreview later remove this
            // child at index 0.
            whiteBg.setColor(244f, 243f, 239f);
            previewSprite.addChild(whiteBg);
            // A null entity marks a new picture. An existing one is looked up so the editor and
            // the return paths can read it.
            AppState.pictureEntity = null;
            int newCanvas = SubscriptionPrefs.getInstance().getInt("new_canvas", 1);
            Map<String, String> map = new HashMap<>();
            map.put("canvasCount", newCanvas + "");
            GameContext.getContext();
            TryRoom.DianePie();
            SubscriptionPrefs.getInstance().putInt("new_canvas", newCanvas);
        } else {
            AppState.pictureEntity = findPictureById(image.entityId);
        }
        // Hides the banner before the preview covers the screen. addSavedPicture and
        // refreshPreview show it again.
        this.postHideBanner();

        // Grow the preview to full screen width at the top of the screen
        Tween.create(previewSprite, 0.5f, new TweenValue[]{
                new TweenValue("x", 0),
                new TweenValue("y", -(Scene.height - previewSprite.height * (Scene.width / previewSprite.width)) / 2),
                new TweenValue("scaleX", Scene.width / previewSprite.width),
                new TweenValue("scaleY", Scene.width / previewSprite.width)
        }).setOnComplete(new AnimationListener() {

            @Override
            public void onComplete() {
                // The task goes into the shared TaskHolder.showTask field, then is posted. It adds
                // the loading overlay and posts the startDrawBoardActivity event.
                TaskHolder.showTask = new Runnable() {
                    @Override
                    public void run() {
                        GameContext.getRootLayout().addView(new LoadingFrameLayout(GameContext.getContext()));
                        EventReporter.post(new AnalyticsEvent("main", "startDrawBoardActivity"));
                    }
                };
                GameContext.getHandler().post(TaskHolder.showTask);
            }
        });

        final Node oldSprite = new Node();
        final Tween t = Tween.create(oldSprite, 0.6f, new TweenValue[]{
                new TweenValue("x", 0)
        });
        t.setOnComplete(new AnimationListener() {
            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Every call increments opencount, even when it returns false. It is blocked when the saved
     * step is at least the current one, or a prompt already ran on this day number. The first
     * branch needs 3 or more opens and over 10 minutes of play (600000 ms). Because showRateDialog
     * sets doneRateShow, it can fire only while that flag is unset.
     */
    private boolean checkRatePrompt() {
        int doneRate = SubscriptionPrefs.getInstance().getInt("doneRate", 0);
        int openCount = SubscriptionPrefs.getInstance().getInt("opencount", 1);
        long willShowRate = BaseApplication.getPlayTime();
        // Day numbers start at 1, so on the first day rateIntervalDays returns 0 and the saved
        // rateDateNum of 0 blocks the first-branch prompt.
        int dayNum = App.getStats().getDayCount() + 1;
        SubscriptionPrefs.getInstance().putInt("opencount", openCount + 1);
        int newDayNum = rateIntervalDays(dayNum);
        int dateNumSaved = SubscriptionPrefs.getInstance().getInt("rateDateNum", -1);
        int dayNumSaved = SubscriptionPrefs.getInstance().getInt("dayNumSave", -1);

        IxtafenLog.i("评分条件检测：在线时长=" + (willShowRate / 1000) + "秒，游戏次数=" + openCount + ",上次评分=" + doneRate + ",在线天数:" + dayNum + ",上次打卡天数:" + dateNumSaved);

        // Example: dayNum 10 gives step 7. A saved step of 3 is lower, so a prompt is possible.
        // After the second branch stores 7, prompts stay blocked until dayNum 14 gives step 14.
        if (dateNumSaved >= newDayNum || dayNumSaved == dayNum) {
            return false;
        }

        if (!SubscriptionPrefs.getInstance().getBoolean("doneRateShow", false)
                && openCount >= 3 && willShowRate > 1000 * 60 * 10) {

            showRateDialog();
            SubscriptionPrefs.getInstance().putInt("rateDateNum", 0);
            SubscriptionPrefs.getInstance().putInt("dayNumSave", dayNum);
            return true;
        } else if (doneRate == 0 && openCount > 10 && newDayNum >= 2) {
            showRateDialog();
            SubscriptionPrefs.getInstance().putInt("rateDateNum", newDayNum);
            SubscriptionPrefs.getInstance().putInt("dayNumSave", dayNum);
            return true;
        } else if (doneRate > 0 && doneRate <= 3 && openCount > 10 && newDayNum >= 7) {
            showRateDialog();
            SubscriptionPrefs.getInstance().putInt("rateDateNum", newDayNum);
            SubscriptionPrefs.getInstance().putInt("dayNumSave", dayNum);
            return true;
        }
        return false;
    }

    private void showRateDialog() {
        // The flag is saved before the activity check, so it is set even when no dialog can be
        // shown.
        SubscriptionPrefs.getInstance().putBoolean("doneRateShow", true);
        Activity activity = ActivityHolder.getActivity();
        if (activity != null) {
            ActivityHolder.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    // The held activity must be an AppCompatActivity for this cast. The chosen
                    // star rating is stored as doneRate for the later branches of checkRatePrompt.
                    new IxtafenRateDialog.Builder()
                            .setThreshold(3)
                            .buildWithoutSecret((AppCompatActivity) activity, App.getRateConfig(), true)
                            .setOnRateListener(new IxtafenRateDialog.OnRateListener() {
                                @Override
                                public void onRate(int rate) {
                                    SubscriptionPrefs.getInstance().putInt("doneRate", rate);
                                }

                            })
                            .show();
                }
            });
        }
    }

    /**
     * Places each child in its grid slot and sets bounds to topInset + rows * (cellHeight +
     * margin) + margin. Rows are (count - 1) / columns + 1 in integer maths, so 5 children over 3
     * columns give 2 rows.
     */
    private void layoutItems() {
        float margin = BitmapUtil.calcMargin((int) Scene.width, (int) itemSize, columns);
        for (int i = 0; i < pictureList.content.getChildCount(); i++) {
            Node item = (Node) pictureList.content.getChildAt(i);
            item.setX(margin + itemSize / 2f + (itemSize + margin) * (i % columns));
            item.setY(margin + this.cellHeight / 2f + (i / columns) * (this.cellHeight + margin));
        }
        this.pictureList.setBounds((int) Scene.width, (int) (Scene.topInset + (Math.ceil(
                (this.pictureList.content.getChildCount() - 1) / this.columns + 1
        ) * (this.cellHeight + margin) + margin)));
    }

    /**
     * Runs on the background thread of renderPictureImage. The save finishes before the task is
     * posted, so the bitmap is recycled only after it has been written.
     */
    private void saveToGallery() {
        GallerySaver.saveImage(GameContext.getContext().getContentResolver(), screenBitmap,
                "image/*", null);
        TaskHolder.showTask = new Runnable() {
            @Override
            public void run() {
                screenBitmap.recycle();
                new AlertHelper(GameContext.getContext(), GameContext.getContext().getResources().getString(R.string.successfully_save_to_gallery), false);
            }
        };
        GameContext.getHandler().post(TaskHolder.showTask);
    }

    final void showPictureMenu(final ThumbnailSprite image) {
        // Both fields are set before the menu is built, so every callback below works on this tile
        // and its entity.
        currentPicture = image;
        AppState.pictureEntity = findPictureById(image.entityId);
        new PaperMenu(this).setListener(new PaperMenu.MenuListener() {
            @Override
            public void onMove() {
                EventTracker.countTarget("MoveTo");
                // Notifies the listener first, then leaves through onBack, which hands the
                // screenshot to the same listener.
                listener.onSpaceExit();
                onBack();
            }

            @Override
            public void onSetCover() {
                // Marks the space as having work and points its cover at this picture's path JSON.
                // The entity must be in the loaded list, because its smallpath is read below.
                PaperSpace pspace = DataManager.getInstance().getSpaceObjByID(AppState.currentName);
                pspace.setIsWork(1);
                pspace.setCoverPath(currentPicture.picturePath);
                DataBaseHelper.getInstance().getPaperSapceDao().update(pspace);
                // A drawn picture keeps its thumbnail in the entity; the cover reads its "small" file.
                if (AppState.pictureEntity.getSmallpath() != null) {
                    try {
                        FileOutputStream out = new FileOutputStream(new File(GameContext.getContext().getFilesDir(), SpaceMain.smallName(currentPicture.picturePath)));
                        out.write(AppState.pictureEntity.getSmallpath());
                        out.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }

            @Override
            public void onShare() {


                TaskHolder.showTask = new Runnable() {
                    @Override
                    public void run() {
                        EventTracker.countTarget("gotoShare");
                        // Started from the handler with the picture's path JSON as the source.
                        ShareActivity.start(GameContext.getContext(), 0, currentPicture.picturePath, null);
                    }
                };
                GameContext.getHandler().post(TaskHolder.showTask);
            }

            @Override
            public void onCopy() {
                // The entity is captured before the task is posted, so a later change to
                // AppState.pictureEntity does not affect this copy.
                final PicaureEntity picObj = AppState.pictureEntity;
                if (picObj == null) {
                    return;
                }

                TaskHolder.showTask = new Runnable() {
                    @Override
                    public void run() {

                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected Void doInBackground(Void... voids) {
                                // Reads a path JSON shaped like
                                // {"small":name,"big":[{"path":name,"display":n},...]} and writes
                                // the same shape with fresh UUID file names for every layer and
                                // for the thumbnail.
                                JSONObject jsonObj = null;
                                try {
                                    jsonObj = new JSONObject(picObj.getPath());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    return null;
                                }

                                JSONArray imgArr = null;
                                try {
                                    imgArr = jsonObj.getJSONArray("big");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }


                                JSONObject mainJsonObj = new JSONObject();

                                JSONArray imgInfo = new JSONArray();
                                try {
                                    UUID uuid = UUID.randomUUID();
                                    mainJsonObj.put("small", uuid.toString());
                                    // Each layer file is copied under a new UUID and keeps its
                                    // display flag. An exception stops the loop, and the entity is
                                    // still inserted with the entries made so far.
                                    for (int i = 0; i < imgArr.length(); i++) {
                                        JSONObject imgObj = new JSONObject();
                                        UUID uuid2 = UUID.randomUUID();
                                        copyFile(((JSONObject) imgArr.get(i)).getString("path"), uuid2.toString());
                                        imgObj.put("display", ((JSONObject) imgArr.get(i)).getInt("display"));
                                        imgObj.put("path", uuid2.toString());
                                        imgInfo.put(imgObj);
                                    }
                                    mainJsonObj.put("big", imgInfo);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                try {
                                    copyFile(jsonObj.getString("small"), mainJsonObj.getString("small"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }

                                // A null id lets the DAO assign one on insert. The copy gets a new
                                // UUID code and the current time, and reuses the source's
                                // background, text and thumbnail bytes.
                                PicaureEntity picItem = new PicaureEntity(null, AppState.currentName, "picture",
                                        mainJsonObj.toString(), picObj.getIshavebg(),
                                        picObj.getText(), picObj.getBg_url(),
                                        picObj.getBg_x(), picObj.getBg_y(),
                                        picObj.getBg_scale(), picObj.getBg_alpha(),
                                        picObj.getBg_color(), picObj.getSmallpath(),
                                        UUID.randomUUID().toString(), System.currentTimeMillis());
                                DataBaseHelper.getInstance().getPicaureEntityDao().insert(picItem);

                                // Written here on the background thread, before onPostExecute
                                // runs.
                                savedPictureJson = mainJsonObj.toString();
                                savedPictureId = picItem.getId();

                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                // onBack touches render state, so it is queued on the render
                                // thread, and a render is requested once it has run.
                                GameContext.getRenderThread().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        onBack();
                                        GameContext.getSurfaceView().requestRender();
                                    }
                                });
                                GameContext.getSurfaceView().requestRender();
                            }
                        }.execute();
                    }
                };
                GameContext.getHandler().post(TaskHolder.showTask);
            }


            @Override
            public void onPlay() {
                GameContext.getContext();
                TryRoom.DianePie();
                // Only names of exactly 8 characters are reported. The last character becomes the
                // "tmp" parameter, so "abcdefg3" sends "3".
                if ((currentPicture.getName() != null) && (currentPicture.getName().length() == 8)) {
                    LogUtil.logError(currentPicture.getName());
                    String lvl = currentPicture.getName().substring(7, 8);
                    TaskHolder.showTask = new Runnable() {
                        @Override
                        public void run() {
                            AnalyticsEvent b = new AnalyticsEvent("main", "startActivity");
                            b.setParams(new EventParams.Builder().put("tmp", lvl).build());
                            EventReporter.post(b);
                        }
                    };
                    GameContext.getHandler().post(TaskHolder.showTask);
                }
            }

            @Override
            public void onContinue() {
                EventTracker.countTarget("Continue");
                // Reopens the same tile, so the pictureEntity set by showPictureMenu becomes the
                // picture being edited.
                openPicture(image);
            }

            @Override
            public void onSaveToAlbum() {
                EventTracker.countTarget("SaveToAlbum");
                renderPictureImage();
            }

            @Override
            public void onDelete() {
                TaskHolder.showTask = new Runnable() {
                    @Override
                    public void run() {

                        // The dialog is shown from the handler. The DAO and file work is then
                        // queued on the render thread, which also owns the tiles.
                        DeleteDialog.show(GameContext.getContext(), new DeleteDialog.Listener() {
                            @Override
                            public void onConfirm(boolean delete) {
                                EventTracker.countTarget("Delete");
                                if (delete) {
                                    final PicaureEntity entity = DataManager.getInstance().getPicetureDataByID(currentPicture.entityId);
                                    if (entity != null) {
                                        SaveHelper.markPictureDeleted(entity);
                                    }
                                }


                                GameContext.getRenderThread().queueEvent(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // JSON path: deletes the thumbnail file and each layer
                                            // file. It also tries to parse each layer path as a
                                            // number and delete the ImageEntity with that key.
                                            // UUID paths throw, and that exception is swallowed.
                                            JSONObject pathObj = new JSONObject(currentPicture.picturePath);
                                            JSONArray imgArr = pathObj.getJSONArray("big");
                                            File smallFile = new File(GameContext.getContext().getFilesDir() + "/" + pathObj.getString("small"));
                                            if (smallFile.exists()) {
                                                smallFile.delete();
                                            }
                                            for (int i = 0; i < imgArr.length(); i++) {
                                                File file = new File(GameContext.getContext().getFilesDir() + "/" + new JSONObject(imgArr.get(i).toString()).getString("path"));
                                                if (file.exists()) {
                                                    file.delete();
                                                }

                                                try {
                                                    long l = Long.valueOf(new JSONObject(imgArr.get(i).toString()).getString("path"));
                                                    DataBaseHelper.getInstance().getImageEntityDao().deleteByKey(l);
                                                } catch (Exception e) {
                                                }

                                            }
                                        } catch (JSONException e) {
                                            // Path is not JSON: treat it as a single file name
                                            e.printStackTrace();
                                            // Plain file name: the thumbnail is "small_" plus the
                                            // name, and the picture itself is the bare name.
                                            File smallFile = new File(GameContext.getContext().getFilesDir() + "/small_" + currentPicture.picturePath);
                                            if (smallFile.exists()) {
                                                smallFile.delete();
                                            }

                                            File file = new File(GameContext.getContext().getFilesDir() + "/" + currentPicture.picturePath);
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                        }


                                        // Removes the row, starts the particle burst on the tile,
                                        // then clears currentPicture and reloads the list before
                                        // laying out again.
                                        DataBaseHelper.getInstance().getPicaureEntityDao().deleteByKey(currentPicture.entityId);

                                        ParticleBurst burst = new ParticleBurst(currentPicture);
                                        currentPicture = null;
                                        pictures = DataManager.getInstance().getPicetureData(AppState.currentName);
                                        layoutItems();
                                        GameContext.getSurfaceView().requestRender();
                                    }
                                });
                                GameContext.getSurfaceView().requestRender();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }
                };
                GameContext.getHandler().post(TaskHolder.showTask);
            }
        });
    }

    private void renderPictureImage() {
        // Uses the entity set by showPictureMenu and does nothing without one.
        final PicaureEntity obj = AppState.pictureEntity;
        if (obj == null) return;
        // SHOW_DIALOG is sent before rendering and HIDE_DIALOG after, always as a pair on the same
        // handler.
        GameContext.getHandler().sendEmptyMessage(MainPage.SHOW_DIALOG);
        BackgroundRunner.run(new Runnable() {
            @Override
            public void run() {
                photoLost = false;
                // The canvas has the size of AppState.screenWidth by screenHeight. Layers are
                // drawn in order: colour, background photo, stroke layers, text.
                screenBitmap = Bitmap.createBitmap(AppState.screenWidth, AppState.screenHeight, Bitmap.Config.ARGB_8888);
                Canvas renderCanvas = new Canvas(screenBitmap);

                if (obj.getBg_color() != null) {
                    // The stored colour is a decimal ARGB integer, so "-1" paints opaque white.
                    renderCanvas.drawColor(Integer.valueOf(obj.getBg_color()));
                } else {
                    int color = Color.argb(255, 244, 243, 239);
                    renderCanvas.drawColor(color);
                }


                // A background photo is scaled by fitScale to fit the screen. It is then drawn
                // with the stored scale and offset, and alpha in percent: 50 gives 127.
                if (obj.getIshavebg() == 1) {
                    Bitmap originalBitmap = BitmapLoader.loadBitmap(obj.getBg_url());
                    if (originalBitmap != null) {
                        float scale = fitScale(originalBitmap.getWidth(), originalBitmap.getHeight(), AppState.screenWidth, AppState.screenHeight);
                        Bitmap scaledBitmap = BitmapFilter.scale(originalBitmap, scale);

                        Matrix initialMatrix = new Matrix();
                        initialMatrix.postTranslate(
                                AppState.canvasWidth / 2 - scaledBitmap.getWidth() / 2,
                                AppState.canvasHeight / 2 - scaledBitmap.getHeight() / 2);

                        Matrix finalMatrix = new Matrix();
                        finalMatrix.postScale(obj.getBg_scale(), obj.getBg_scale());
                        finalMatrix.postTranslate(obj.getBg_x(), obj.getBg_y());
                        Paint paint = new Paint();
                        paint.setAlpha((int) (255f * (obj.getBg_alpha() / 100f)));

                        renderCanvas.drawBitmap(scaledBitmap, finalMatrix, paint);
                    } else {
                        // A missing photo leaves only the colour and sets the flag that triggers
                        // the toast at the end.
                        photoLost = true;
                    }
                }

                String picObjPath = obj.getPath();

                JSONArray imgArr = null;
                try {
                    JSONObject imgObj = new JSONObject(picObjPath);
                    imgArr = imgObj.getJSONArray("big");

                    for (int i = 0; i < imgArr.length(); i++) {
                        int display = new JSONObject(imgArr.get(i).toString()).getInt("display");
                        // Only layers with display 0 are drawn, each at the origin. When the file
                        // is missing, decodeFile gives null and the copy throws, so the code falls
                        // back to the ImageEntity whose id is the numeric path. Failure there
                        // skips the layer.
                        if (display == 0) {
                            Bitmap detailPic = null;
                            try {
                                detailPic = BitmapFactory.decodeFile(GameContext.getContext().getFilesDir() + "/" + new JSONObject(imgArr.get(i).toString()).getString("path")).copy(Bitmap.Config.ARGB_8888, true);
                                renderCanvas.drawBitmap(detailPic, 0, 0, null);
                                detailPic.recycle();
                            } catch (Exception e) {
                                try {
                                    detailPic = BitmapLoader.decodeBitmap(DataManager.getInstance().getImageEntityByID(Long.valueOf(new JSONObject(imgArr.get(i).toString()).getInt("path"))).getData());
                                    renderCanvas.drawBitmap(detailPic, 0, 0, null);
                                    detailPic.recycle();

                                } catch (Exception e1) {

                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    // Path is not JSON: treat it as a single file name
                    e.printStackTrace();
                    Bitmap detailPic = null;
                    try {
                        // Same two-step fallback for a single file name. The name itself is used
                        // as the ImageEntity key.
                        detailPic = BitmapFactory.decodeFile(GameContext.getContext().getFilesDir() + "/" + picObjPath).copy(Bitmap.Config.ARGB_8888, true);
                        renderCanvas.drawBitmap(detailPic, 0, 0, null);
                        detailPic.recycle();
                    } catch (Exception e1) {
                        try {
                            detailPic = BitmapLoader.decodeBitmap(DataManager.getInstance().getImageEntityByID(Long.valueOf(picObjPath)).getData());
                            renderCanvas.drawBitmap(detailPic, 0, 0, null);
                            detailPic.recycle();
                        } catch (Exception e2) {

                        }
                    }
                }


                String text = obj.getText();

                if (text != null && !text.equals("")) {
                    try {
                        // Only the first element of the text array is drawn. Its size is in sp,
                        // converted to pixels with the display metrics.
                        JSONArray arr = new JSONArray(text);
                        JSONObject obj = (JSONObject) arr.get(0);
                        float density = GameContext.getContext().getResources().getDisplayMetrics().density;
                        TextPaint texPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
                        texPaint.setColor(obj.getInt("fontColor"));
                        texPaint.setTextSize(TypedValue.applyDimension(
                                TypedValue.COMPLEX_UNIT_SP, obj.getInt("fontSize"),
                                GameContext.getContext().getResources().getDisplayMetrics()));
                        try {
                            // A font that cannot be loaded from /system/fonts leaves the paint's
                            // default typeface.
                            texPaint.setTypeface(Typeface.createFromFile("/system/fonts/" + obj.getString("fontType")));

                        } catch (Exception e) {

                        }
                        Layout.Alignment oldAlign = null;

                        // 3, 17 and 5 are the Android Gravity values LEFT, CENTER and RIGHT. Any
                        // other value leaves the alignment null.
                        if (obj.getInt("align") == 3) {
                            oldAlign = Layout.Alignment.ALIGN_NORMAL;
                        }
                        if (obj.getInt("align") == 17) {
                            oldAlign = Layout.Alignment.ALIGN_CENTER;
                        }
                        if (obj.getInt("align") == 5) {
                            oldAlign = Layout.Alignment.ALIGN_OPPOSITE;
                        }


                        // The layout is wrapped at width w, with spacing multiplier 1 and no extra
                        // spacing. The canvas is translated to (x, y) so the text's top-left lands
                        // there.
                        Layout stLyt = new StaticLayout(
                                obj.getString("text"), texPaint,
                                obj.getInt("w"),
                                oldAlign, 1, 0,
                                false);
                        renderCanvas.translate(obj.getInt("x"), obj.getInt("y"));
                        stLyt.draw(renderCanvas);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }


                // Runs after every layer is drawn, still on the background thread.
                saveToGallery();

                // The toast and HIDE_DIALOG are posted to the handler instead of running on this
                // background thread.
                GameContext.getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        GameContext.getHandler().sendEmptyMessage(MainPage.HIDE_DIALOG);
                        if (photoLost)
                            Toast.makeText(GameContext.getContext(), GameContext.getContext().getResources().getText(R.string.tip_photo_lose), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }

    public void setListener(SpaceListener listener) {
        this.listener = listener;
    }

    /**
     * Called when a drawing comes back saved, with its path JSON and entity id. Nothing happens
     * unless openPicture or the menu set AppState.pictureEntity. Pictures are pushed right away,
     * unless requireLogin shows the login dialog.
     */
    public void addSavedPicture(String fileName, final long l) {

        this.showBannerDelayed();

        final String newpicturepath = fileName;

        final PicaureEntity obj = AppState.pictureEntity;
        if (obj == null) return;

        if (!requireLogin(obj)) {
            SaveHelper.pushPicture(AppState.pictureEntity.getCode());
        }

        String picObjPath = getSmallName(fileName);

        EventReporter.report("main", "show_interstitial", new EventParams.Builder()
                .put("ad_id", "ad_returnlist").build());

        // Reloaded now so findPictureById can find the saved entity on later taps.
        pictures = DataManager.getInstance().getPicetureData(AppState.currentName);

        GameContext.getRenderThread().queueEvent(new Runnable() {
            @Override
            public void run() {
                // Checked again on the render thread because resetPreview may already have cleared
                // the shared field.
                if (AppState.pictureEntity == null) return;
                // The tile's thumbnail comes from the bytes stored in the entity's smallpath, not
                // from a file.
                Bitmap scaledBitmap = BitmapLoader.decodeBitmap(AppState.pictureEntity.getSmallpath());
                final ThumbnailSprite image = new ThumbnailSprite(AppState.pictureEntity, false);
                // With 5 children (4 pictures plus the new tile) the index is 4. The insert at
                // count - 1 puts the tile there and pushes the new-picture tile to 5, so it stays
                // last.
                image.index = pictureList.content.getChildCount() - 1;
                image.entityId = l;
                image.picturePath = newpicturepath;
                image.setSize(itemSize, Math.max(itemHeight, fullItemHeight));

                // Builds the same shadow and loading children as the constructor, so child
                // positions match what openPicture expects.
                Node shadow = new Node(shadowImage.getWidth(), shadowImage.getHeight(), 10, 10);
                shadow.setTexture(shadowImage.getTextureId());
                shadow.lightingEnabled = false;

                image.addChild(shadow);
                int gridSizeX = 10;
                int gridSizeY = 10;
                int w_2 = shadowImage.getHeight() / 2;
                int h_2 = (int) (itemSize + shadowImage.getWidth() / 2);
                int baseZ = (int) (itemHeight) + shadowImage.getHeight() / 2;
                GridMeshUpdater.updateGridVertices(shadow,
                        w_2, h_2, baseZ, gridSizeX, gridSizeY);

                Node loadImg = new Node(loadingImage.getWidth(), loadingImage.getHeight(), 1, 1);
                loadImg.lightingEnabled = false;
                loadImg.setTexture(loadingImage.getTextureId());
                image.addChild(loadImg);
                image.loadingIndicator = loadImg;

                image.setScale(1, 1);
                ContainerNode group = pictureList.content;
                group.addChildAt(image, group.getChildCount() - 1);
                image.touchEnabled = true;
                image.setOnTouchListener(new TouchDispatcher.TouchAdapter() {
                    @Override
                    public void onClick() {
                        if (image.index == -1) {
                            // Clears the entity before opening the new-picture tile, so the editor
                            // starts blank.
                            AppState.pictureEntity = null;
                            openPicture(image);
                        } else {
                            showPictureMenu(image);
                        }
                    }
                });

                currentPicture = image;
                try {
                    // Removes the white background openPicture added for a new picture. When there
                    // is no child, the exception is ignored.
                    previewSprite.removeChildAt(0);

                } catch (Exception e) {

                }
                image.startLoad();

                // The preview switches to the saved thumbnail before it shrinks into the new tile.
                Texture newBmp = new Texture(scaledBitmap, true);
                previewSprite.replaceTexture(newBmp.getTextureId());
                layoutItems();
                resetPreview();

                // The return value is ignored here, and the interstitial event was already
                // reported above.
                checkRatePrompt();
            }
        });
    }

    /**
     * Needs currentPicture and previewSprite to be set. Scale 1 returns the preview to tile size
     * at the tile. Scale 0 makes it shrink away, used when no picture was saved. The preview is
     * removed from its parent once the 0.5 s tween ends.
     */
    public void resetPreview() {
        float targetScale = 0;
        try {
            if (currentPicture.entityId == -1L) {
                // A new-picture tile loses its child 0. Failures are ignored.
                currentPicture.removeChildAt(0);
            }
        } catch (Exception e) {

        }

        if (AppState.pictureEntity == null) targetScale = 0;
        else targetScale = 1;
        // Cleared after it was used to pick the scale, so the next tap starts with no entity.
        AppState.pictureEntity = null;
        pictureList.setTouchable(true);
        final Tween t = Tween.create(previewSprite, 0.5f, new TweenValue[]{
                new TweenValue("scaleX", targetScale),
                new TweenValue("scaleY", targetScale),
                new TweenValue("alpha", 1),
                new TweenValue("x", BitmapUtil.getWorldX(currentPicture)),
                new TweenValue("y", BitmapUtil.getWorldY(currentPicture)),
                new TweenValue("rotationZ", 0)
        });
        t.setOnComplete(new AnimationListener() {
            @Override
            public void onComplete() {
                t.target.removeFromParent();
            }
        });
    }

    /**
     * Contain-fit: returns the largest scale at which the image fits inside the box. Examples:
     * 2000x1000 in a 1080x1920 box gives 0.54. 1000x1000 in 1080x800 first gives 1.08, then caps
     * to 0.8 because 1080 > 800.
     */
    public float fitScale(float imgW, float imgH, float boxW, float boxH) {
        float scale;
        if (imgW >= imgH) {
            scale = boxW / imgW;
            if (scale * imgH > boxH) scale = boxH / imgH;
        } else {
            scale = boxH / imgH;
            if (scale * imgW > boxW) scale = boxW / imgW;
        }
        return scale;
    }

    /**
     * Used when an existing picture was edited. The render-thread task refreshes the tile
     * thumbnail, its path and the preview, then shrinks the preview back. The code below uses the
     * captured entity, so it is not affected by resetPreview clearing the shared field.
     */
    public void refreshPreview() {
        showBannerDelayed();
        final PicaureEntity entity = AppState.pictureEntity;
        if (entity == null) return;
        GameContext.getRenderThread().queueEvent(new Runnable() {
            @Override
            public void run() {
                if (AppState.pictureEntity == null) return;
                // Without stored thumbnail bytes the preview stays open, and the list's touch is
                // not turned back on.
                if (AppState.pictureEntity.getSmallpath() == null) return;
                Bitmap scaledBitmap = BitmapLoader.decodeBitmap(AppState.pictureEntity.getSmallpath());
                Texture newBmp = new Texture(scaledBitmap, true);
                currentPicture.setThumbnail(newBmp.getTextureId(), null);
                currentPicture.picturePath = AppState.pictureEntity.getPath();
                previewSprite.replaceTexture(newBmp.getTextureId());

                resetPreview();
            }
        });

        if (!requireLogin(entity)) {
            SaveHelper.pushPicture(entity.getCode());
            // The interstitial event is reported only when the rate prompt was not shown.
            if (!checkRatePrompt()) {
                EventReporter.report("main", "show_interstitial", new EventParams.Builder()
                        .put("ad_id", "ad_returnlist").build());
            }
        }
    }

    public void showBannerDelayed() {
        // Skipped entirely when the no-ads flag is set.
        if (SubscriptionPrefs.getInstance().isNoDas()) return;
        GameContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                showBanner();
            }
        });
    }

    @Override
    public void onBack() {
        this.postHideBanner();
        // The random suffix gives every call its own texture name in the cache.
        String tName2 = "SpaceView" + UUID.randomUUID();

        // Render this view into an offscreen texture and hand it over as a sprite
        int w2 = (int) Scene.width;
        int h2 = (int) Scene.height;
        int texId = GameContext.getRenderTargets().createTexture(w2, h2);
        int[] frameBuffers = GameContext.getRenderTargets().createFrameBuffer(w2, h2, texId);
        GameContext.getTextureCache().addTexture(tName2, w2, h2, texId, frameBuffers);
        // Renders this node into the framebuffer texture at scale 512 / h, for example 0.2667 for
        // height 1920.
        GameContext.getRenderTargets().renderToTexture(PaperSpaceView.this, tName2, 512f / h2);

        Node screenshot = new Node(w2, h2, 1, 1);
        screenshot.setTextureName(tName2);
        // The listener must be set. It receives a full-screen sprite showing this view, and then
        // this node detaches from its parent.
        listener.addSprite(screenshot);
        removeFromParent();
    }

    @Override
    public void destroy() {
        // Releases the shadow texture that all tiles shared.
        shadowImage.recycle();
    }
}
