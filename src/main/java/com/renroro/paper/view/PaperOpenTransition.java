/*
 * Animated opening of a paper cover. A node placed over the tapped cover copies its texture and
 * slides to x 0. It then swings the page open about its left edge while scaling itself up to fill
 * the screen, and only then creates a PaperSpaceView in spaceMain. When that view hands back a
 * sprite through addSprite, close runs the reverse animation. When close finishes, it switches
 * spaceMain to open or closed mode depending on whether onSpaceExit was reported, then detaches
 * the node.
 */
package com.renroro.paper.view;

import animation.AnimationListener;
import com.k3d.engine.core.Scene;
import sprite.Node;
import easing.Tween;
import easing.TweenValue;
import app.engine.BitmapUtil;
import app.engine.GameContext;

public class PaperOpenTransition extends Node {

    /**
     * Set by onSpaceExit; close reads it to choose between MODE_OPEN and MODE_CLOSE.
     */
    boolean ready = false;

    /**
     * Null until the opening tweens complete, so startScene may only be called after that.
     */
    PaperSpaceView scene;

    SpaceMain spaceMain;
    float coverY;


    CoverImageView pageItem;
    Node paperSprite;

    public PaperOpenTransition(final SpaceMain spaceMain, CoverImageView pageItem, float coverY) {
        this.spaceMain = spaceMain;
        this.coverY = coverY;
        this.pageItem = pageItem;


        GameContext.getOverlay().register(this);

        final Node background = new Node(BitmapUtil.loadAssetBitmap(GameContext.getContext(), "images/cover_bg.png"));
        paperSprite = new Node(pageItem.getCoverView().touchX, pageItem.getCoverView().touchY, 1, 1);
        addChild(background);
        paperSprite.setTexture(pageItem.getCoverView().texture);
        paperSprite.touchEnabled=false;

        setX(BitmapUtil.getGlobalX(pageItem));
        setY(coverY);

        this.addChild(paperSprite);

        // The pivot sits on the left edge, vertically centred, and x is shifted left by half the
        // width, so the rotationY tween turns the page about that edge like a book cover.
        paperSprite.setPivot(0, 0.5f);
        paperSprite.setX(-paperSprite.touchX / 2);

        paperSprite.setPerspective(true);

        // scale so the page covers slightly more than the screen
        final float scale = computeScale(pageItem.getCoverView().touchX, pageItem.getCoverView().touchY, Scene.screenWidth*1.01f, Scene.screenHeight*1.01f);
        // The second stage starts only when this slide completes, so the swing and the zoom run
        // together afterwards.
        Tween.create(this, 0.35f, new TweenValue[]{new TweenValue("x", 0f)}).setOnComplete(new AnimationListener() {
            @Override
            public void onComplete() {

                // The page turns to -120 degrees, past edge-on, so it swings away from the viewer.
                Tween.create(paperSprite, 0.5f, new TweenValue[]{new TweenValue("Ease", 1), new TweenValue("rotationY", -120f)});
                Tween.create(PaperOpenTransition.this, 0.5f, new TweenValue[]{new TweenValue("Ease", 27), new TweenValue("x", 0f), new TweenValue("y", 0f), new TweenValue("scaleX", scale),new TweenValue("scaleY", scale)}).setOnComplete(new AnimationListener() {
                    @Override
                    public void onComplete() {
                        scene = new PaperSpaceView(PaperOpenTransition.this.pageItem);
                        spaceMain.addChild(scene);
                        scene.setListener(new PaperSpaceView.SpaceListener() {
                            @Override
                            public void onSpaceExit() {
                                ready = true;
                            }

                            @Override
                            public void addSprite(Node sprite) {
                                // undo the transition scale
                                sprite.setScale(1/scale,1/scale);
                                background.addChild(sprite);

                                // Handing back a sprite is what ends the space, so the reverse
                                // animation starts immediately.
                                close();
                            }
                        });
                    }
                });
            }
        });
    }

    public void startScene() {
        scene.resetPreview();
    }

    /**
     * Returns the smallest scale at which both sides reach the viewport, so the texture covers it.
     * Example: 200x300 into 1010x2020 gives 2020/300 = 6.73, and 200*6.73 = 1347 is at least 1010,
     * so that scale is kept. Into 2020x1010, the first scale is 3.37, but 200*3.37 = 673 is under
     * 2020, so it becomes 2020/200 = 10.1.
     */
    public float computeScale(float tWidth, float tHeight, float vWidth, float vHeight) {
        float scale;
        if (tWidth >= tHeight) {
            scale = vWidth / tWidth;
            if (scale * tHeight < vHeight) {
                scale = vHeight / tHeight;
            }
        } else {
            scale = vHeight / tHeight;
            if (scale * tWidth < vWidth) {
                scale = vWidth / tWidth;
            }
        }
        return scale;
    }

    @Override
    public void close() {

        // At 0.76 s this tween outlasts the 0.75 s shrink below, so the mode switch and detach run
        // after both have ended.
        Tween.create(paperSprite, 0.76f, new TweenValue[]{new TweenValue("Ease", 27), new TweenValue("rotationY", 0f)}).setOnComplete(new AnimationListener() {
            @Override
            public void onComplete() {

                if (ready) {
                    spaceMain.switchMode(SpaceMain.MODE_OPEN);
                } else {
                    spaceMain.switchMode(SpaceMain.MODE_CLOSE);
                }

                detachFromParent();
            }
        });
        // The node returns to coverY at scale 1; x stays at 0 rather than returning to the cover's
        // original x.
        Tween.create(PaperOpenTransition.this, 0.75f, new TweenValue[]{
                new TweenValue("Ease", 27),
                new TweenValue("x", 0f),
                new TweenValue("y", coverY),
                new TweenValue("scaleX", 1f),
                new TweenValue("scaleY", 1f)
        });
    }
}
