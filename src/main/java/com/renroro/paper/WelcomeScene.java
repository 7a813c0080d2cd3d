/*
 * Runs the app's start scene: it fades in a welcome image, then on the first launch builds sample
 * pictures before switching to the space browser, and on later launches switches at once. Sample
 * creation is a chain. renderSampleAsync draws one asset into the shared sampleBitmap on a
 * background thread and saves the full image, a thumbnail and a database row. onPostExecute then
 * advances sampleIndex and calls advanceSampleStep, which either animates the progress bar and
 * renders the next sample or, at totalSamples, replaces the tutorial with SpaceMain. The remaining
 * methods serve SpaceMain and its menus: the blur overlay, file saving and a double back press to
 * exit.
 */
package com.renroro.paper;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.widget.Toast;

import com.ixtafen.greendao.PaperSpace;
import com.ixtafen.greendao.PicaureEntity;
import com.ixtafen.paperone.R;
import com.k3d.engine.core.Scene;
import com.renroro.paper.Database.DataBaseHelper;
import com.renroro.paper.Database.DataManager;
import com.renroro.paper.view.PaperMenu;
import com.renroro.paper.view.SpaceMain;

import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.engine.GameState;
import app.engine2.SubscriptionPrefs;
import app.scene.SceneNode;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.LogUtil;

import imageutil.BlurEffect;

import animation.AnimationListener;

import sprite.Node;

import ui.BaseScene;
import text.TextFactory;

import easing.Tween;
import easing.TweenValue;

import color.ColorValue;

import events.EventReporter;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

import imaging.BitmapFilter;

public class WelcomeScene extends BaseScene {

    public SpaceMain spaceMain;
    Node tutorialScene;
    Node hintNode;
    Node tutorialLayer;
    PaperSpace sampleSpace;
    Node blurBackground;
    /**
     * The sample index at which generation stops; advanceSampleStep compares sampleIndex against
     * it.
     */
    int totalSamples = 6;
    /**
     * Screen-sized canvas reused for every sample; it is created only on the first launch and
     * recycled once the last sample is done.
     */
    Bitmap sampleBitmap = null;
    /**
     * Starts at 2, so a first launch renders the assets sample/3.png to sample/6.png, four
     * pictures, before the index reaches 6.
     */
    int sampleIndex = 2;
    /**
     * -1 means no back press has been recorded yet, so the first press always shows the exit hint.
     */
    private long lastBackPressTime = -1;
    PaperMenu activeMenu;

    public WelcomeScene(float x, float y, int width, int height) {
        super(x, y, width, height);
        GameContext.getOverlay().setBackHandler(this);

        tutorialScene = new Node(Scene.sceneWidth, Scene.sceneHeight, 1, 1);
        addChild(tutorialScene);

        final SceneNode welcomeSprite = new Node(R.drawable.welcome_ic);
        tutorialScene.addChild(welcomeSprite);

        tutorialLayer = new Node();
        tutorialScene.addChild(tutorialLayer);

        welcomeSprite.opacity = 0;
        // checkFirstRun waits until the fade-in tween completes, so the tutorial or the space
        // browser appears only after the welcome image is fully shown.
        Tween.create(welcomeSprite, 1.0f, new TweenValue("Ease", 27), new TweenValue("alpha", 1.0f)).setOnComplete(
                new AnimationListener() {
                    @Override
                    public void onComplete() {
                        checkFirstRun();
                    }
                }
        );
    }

    private void buildTutorialLayer() {
        SceneNode welcomeText = new Node(TextFactory.createText((int) (38 * GameState.scale), "", GameContext.getContext().getString(R.string.firstrun)));
        welcomeText.setY(Scene.sceneHeight / 2.0f - Scene.topInset - welcomeText.height * 2.5f);
        tutorialLayer.addChild(welcomeText);

        SceneNode progressBg = new Node(Scene.sceneWidth, 28 * GameState.scale, 1, 1);
        progressBg.setColor(230, 230, 230);
        progressBg.setY(Scene.sceneHeight / 2.0f - Scene.topInset - welcomeText.height);
        tutorialLayer.addChild(progressBg);

        // hintNode is the progress fill: it sits at the same height as the grey bar, starts at its
        // left edge and is stretched by advanceSampleStep through scaleX.
        hintNode = new Node(Scene.sceneWidth, 18 * GameState.scale, 1, 1);
        hintNode.setX(-Scene.sceneWidth / 2.0f);
        hintNode.setColor(168, 168, 168);
        hintNode.setY(Scene.sceneHeight / 2.0f - Scene.topInset - welcomeText.height);
        hintNode.setPivot(0, 1);
        tutorialLayer.addChild(hintNode);

        Node progressText = new Node();
        tutorialLayer.addChild(progressText);
    }

    private void checkFirstRun() {

        // initPaperOne 변수를 검사하여 최초 실행인지 여부를 판별한다.
        if (!SubscriptionPrefs.getInstance().getBoolean("initPaperOne", false)) {
            buildTutorialLayer();
            SubscriptionPrefs.getInstance().putBoolean("initPaperOne", true);
            // sampleSpace is set only here, and renderSampleAsync is reached only on this path, so
            // every sample row gets this space's id.
            sampleSpace = DataManager.getInstance().createNewSpace("Sample", "sample", 0L);
        } else {
            // Setting sampleIndex equal to totalSamples makes advanceSampleStep take its finishing
            // branch at once; sampleBitmap stays null, so nothing is recycled.
            totalSamples = 6;
            sampleIndex = 6;
            advanceSampleStep();
            return;
        }

        sampleBitmap = Bitmap.createBitmap(AppState.screenWidth, AppState.screenHeight, Bitmap.Config.ARGB_8888);
        renderSampleAsync();
    }

    private void advanceSampleStep() {
        if (sampleIndex == totalSamples) {
            // 최초 실행이 아닐때나 다 생성했을때 바로 스페이스화면으로 간다.
            GameContext.getPhysics().post(new Runnable() {
                @Override
                public void run() {

                    tutorialScene.detachFromParent();
                    spaceMain = new SpaceMain(WelcomeScene.this);
                    WelcomeScene.this.addChild(spaceMain);
                    GameContext.getGlView().requestRender();
                }
            });
            GameContext.getGlView().requestRender();
            // Null on later launches, where no bitmap was created.
            if (sampleBitmap != null) {
                sampleBitmap.recycle();
            }
        } else {
            // Worked example with totalSamples 6: at sampleIndex 3 the bar scales to 0.5 and x
            // moves to -sceneWidth/4; at 5 it reaches about 0.83 and x moves to about
            // -sceneWidth/12.
            Tween.create(hintNode, 0.5f, new TweenValue("Ease", 27),
                    new TweenValue("scaleX", sampleIndex / (float) totalSamples),
                    new TweenValue("x", -Scene.sceneWidth / 2.0f + sampleIndex / (float) totalSamples * Scene.sceneWidth / 2.0f)
            );
            renderSampleAsync();
        }
    }

    private void renderSampleAsync() {
        // sampleIndex 2 gives sample/3.png: the asset number is one above the index, while the
        // entity names below keep the index itself.
        final String path = "sample/" + (sampleIndex + 1) + ".png";
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                Bitmap pngBitmap = BitmapUtil.loadAsset(GameContext.getContext(), path);
                // Reusing the shared bitmap works because each task starts only after the previous
                // onPostExecute, so no two tasks draw into it at once.
                sampleBitmap.eraseColor(0);
                Canvas canvas = new Canvas(sampleBitmap);
                // Scales the asset uniformly by fitScale, then offsets it by half of the leftover
                // space on each axis, so the image is centred on screen.
                float scale = BitmapUtil.fitScale(pngBitmap.getWidth(), pngBitmap.getHeight(),
                        AppState.screenWidth, AppState.screenHeight);
                Matrix m = new Matrix();
                m.postScale(scale, scale);
                m.postTranslate((AppState.screenWidth - pngBitmap.getWidth() * scale) / 2, (AppState.screenHeight - pngBitmap.getHeight() * scale) / 2);
                canvas.drawBitmap(pngBitmap, m, null);

                // Passing null makes saveBitmap pick a random UUID name; the thumbnail is then
                // stored as small_ followed by that name.
                String guid = saveBitmap(sampleBitmap, null);
                saveThumbnail(sampleBitmap, guid);
                PicaureEntity entity = new PicaureEntity(null, sampleSpace.getSpaceid(),
                        "picture" + sampleIndex, guid,
                        0, "", null, 0.f, 0.f, 0.f, 0.f, null,
                        null, "sample_" + sampleIndex, 0L);
                DataBaseHelper.getInstance().getPicaureEntityDao().insert(entity);
                pngBitmap.recycle();
                return null;
            }

            @Override
            protected void onPostExecute(Void v) {
                // Runs on the main thread after the background work and advances the chain by one
                // sample.
                sampleIndex++;
                advanceSampleStep();
            }
        }.execute();
    }

    @Override
    public void onSceneHide() {
    }

    public void showBlurBackground() {

        // Draws a blurred snapshot of spaceMain as a new sprite above it. spaceMain must already
        // exist here, as it must in forwardToSpace, resumeSpace and hideBlurBackground;
        // refreshSpace is the only one that checks for null.
        blurBackground = BlurEffect.blurSprite(spaceMain, "blurBg" + SceneNode.instanceCount,
                Scene.viewportWidth, Scene.viewportHeight, new ColorValue(255, 255, 255, 255), false);
        addChild(blurBackground);
    }

    /**
     * The picture menu now open over the blurred spaces.
     */
    public void setActiveMenu(PaperMenu menu) {
        activeMenu = menu;
    }

    public void forwardToSpace(String spaceId) {
        spaceMain.deleteSpace(spaceId);
    }

    public void resumeSpace() {
        spaceMain.closeSpaceMenu();
    }

    public void hideBlurBackground() {
        // Fades the overlay out and detaches it when the tween ends, while spaceMain is made
        // visible immediately.
        final Tween tween = Tween.create(blurBackground, 0.25f,
                new TweenValue("alpha", 0.0f),
                new TweenValue("Ease", 1)
        );
        tween.setOnComplete(new AnimationListener() {
            @Override
            public void onComplete() {
                tween.target.detachFromParent();
            }
        });
        spaceMain.setVisible(Boolean.TRUE);
    }

    public String saveBitmap(Bitmap bitmap, String guid) {
        // A null guid produces a new UUID-based .png name; a name that is passed in overwrites any
        // existing file with that name.
        if (guid == null) guid = UUID.randomUUID().toString() + ".png";
        File file = new File(GameContext.getContext().getFilesDir(), guid);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);

            out.flush();
            out.close();
            LogUtil.logError("保存图片成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The name is returned even when writing failed, since exceptions are only printed.
        return guid;
    }

    public void openSettings() {
        EventReporter.sendEvent("main", "showSetting");
    }

    public String saveThumbnail(Bitmap bitmap, String guid) {

        String name = "small_" + guid;
        File file = new File(GameContext.getContext().getFilesDir(), name);
        if (file.exists()) {
            file.delete();
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            // The local variable now holds the result of scaleBitmap at a quarter of the size, and
            // that bitmap is the one recycled after saving.
            bitmap = BitmapFilter.scaleBitmap(bitmap, .25f, Color.argb(255, 0xf4, 0xf3, 0xef), false);
            bitmap.compress(Bitmap.CompressFormat.PNG, 70, out);

            out.flush();
            out.close();
            bitmap.recycle();
            LogUtil.logError("保存图片成功");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return name;
    }

    public void refreshSpace() {
        if (spaceMain != null)
            spaceMain.updateVipButton();
    }

    @Override
    public void onBackPressed() {
        // Example: a first press at time 1000 shows the hint and stores 1000. A press at 2500
        // comes 1500 later, which is within 2000, so the app closes, while a press at 3500 would
        // show the hint again.
        if (BitmapUtil.currentTime - lastBackPressTime > 2000 || lastBackPressTime == -1) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GameContext.getContext(), "Press again to exit", Toast.LENGTH_SHORT).show();
                }
            };
            GameContext.getHandler().post(r);
            lastBackPressTime = BitmapUtil.currentTime;
            // Re-registers this scene as the back handler each time the hint is shown.
            GameContext.getOverlay().setBackHandler(this);
        } else {
            // exit message
            GameContext.getHandler().sendEmptyMessage(MainPage.CLOSEAPP);
        }
    }
}
