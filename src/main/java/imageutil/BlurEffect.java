/*
 * Builds a blurred copy of a sprite using two off-screen render targets, each the requested size
 * divided by 3.5. The source is drawn once into the bgResId target. On each tween update, one pass
 * copies that texture into the second target shifted sideways, and another copies it back shifted
 * down, with offsets that grow with progress. The returned MaskedSprite shows the second target
 * scaled up and tinted toward the given colour. frameCount is static and reset by each call, so
 * all running blurs share it.
 */
package imageutil;

import android.graphics.PointF;

import animation.AnimationListener;
import listener.CancelListener;
import listener.TweenUpdateListener;

import color.ColorValue;

import com.k3d.engine.core.Scene;

import easing.Tween;
import easing.TweenValue;

import app.engine.BitmapUtil;
import app.engine.GameContext;

import sprite.Node;

import java.util.UUID;

public class BlurEffect {
    /**
     * Passed as the second argument of Tween.create for the blur tween. It is public and mutable,
     * so a change affects later calls.
     */
    public static float SCALE = 0.35f;

    /**
     * Counts tween updates since the last blurSprite call. The update listener stops rendering at
     * 1000 and applies sourceVisible when the count is 2.
     */
    public static int frameCount = 0;

    /**
     * While sourceSprite is set, every update of this sprite makes the source visible again.
     */
    public static class MaskedSprite extends Node {
        public Node sourceSprite;

        public MaskedSprite(float w, float h, int nx, int ny){
            super(w, h, nx, ny);
        }

        @Override
        public void update(){
            super.update();
            if(this.sourceSprite != null) this.sourceSprite.setVisible(true);
        }
    }

    public static Node blurSprite(final Node sourceSprite, final String bgResId,
                                  final float w, final float h,
                                  final ColorValue colors, final boolean sourceVisible) {
        final int rt1, rt2;
        // Sizes are truncated to ints, so w 700 and h 350 give a 200 by 100 target.
        int tmpW = (int) (w / 3.5f);
        int tmpH =  (int) (h / 3.5f);
        final String tmpBgName = "blurBgtmp" + UUID.randomUUID().toString();

        rt1 = GameContext.getEngine().createTexture(tmpW, tmpH);
        int[] fbo = GameContext.getEngine().createFramebuffer(tmpW, tmpH, rt1);
        GameContext.getRenderer().registerRenderTarget(bgResId, tmpW, tmpH, rt1, fbo);
        // The draw scale is 512 / tmpH / 3.5 times the scene size ratio. With tmpH 100 and equal
        // sizes, that is about 1.46.
        GameContext.getEngine().renderToTexture(sourceSprite, bgResId,
                512.0f / tmpH / 3.5f *
                        (Scene.currentSize / Scene.baseSize));

        rt2 = GameContext.getEngine().createTexture(tmpW, tmpH);
        fbo = GameContext.getEngine().createFramebuffer(tmpW, tmpH, rt2);
        GameContext.getRenderer().registerRenderTarget(tmpBgName, tmpW, tmpH, rt2, fbo);

        BitmapUtil.normalizeSize(tmpW);
        final MaskedSprite masked = new MaskedSprite(tmpW, tmpH, 1, 1);
         masked.sourceSprite = sourceSprite;
        masked.setTexture(tmpBgName);
        masked.setVisible(false);
        // Scaling by 3.5 over the scene size ratio brings the small texture back to roughly the
        // requested size on screen.
        masked.setScale(3.5f / (Scene.currentSize / Scene.baseSize),
                3.5f / (Scene.currentSize / Scene.baseSize));

        final Node sourceNodeA = new Node(tmpW, tmpH, 1, 1);
        // First pass sprite
        sourceNodeA.setRenderMode(3);
        sourceNodeA.setTexture(bgResId);
        final Node sourceNodeB = new Node(tmpW, tmpH, 1, 1);
        // Second pass sprite
        sourceNodeB.setRenderMode(3);
        sourceNodeB.autoRelease = false;
        sourceNodeB.setTexture(tmpBgName);
        sourceNodeB.offset = null;

        // The tween runs on an empty child, and only tween.progress is read in the listeners
        // below.
        Node emptyContainer = new Node(0, 0, 1, 1);
        masked.addChild(emptyContainer);
        final Tween tween = Tween.create(emptyContainer, SCALE, new TweenValue[]{
                new TweenValue("delay", 0.001f),
                new TweenValue("progress", 1f),
                new TweenValue("Ease", 25)});
        // RENDER
        frameCount = 0;
        // The tint goes from white at progress 0 to the given colour at 1. For example, red 55
        // gives redDrop 200, and red 155 at progress 0.5.
        final float redDrop = 255 - colors.a, greenDrop = 255 - colors.b, blueDrop = 255 - colors.c;

        tween.setOnUpdate(new TweenUpdateListener(){
            @Override
            public void onUpdate() {
                // Rendering stops after 1000 updates, but frameCount still increments on each
                // call.
                if(frameCount < 1000 && masked != null) {
                    // The first pass draws into the second target, shifted right by up to 2.5. The
                    // second pass draws back into bgResId, shifted down by half that. Each offset
                    // is cleared after its draw so later renders are not shifted.
                    sourceNodeA.offset = new PointF(2.5f * tween.progress, 0);
                    GameContext.getEngine().renderToTexture(sourceNodeA, tmpBgName, (512.0f / tmpH));
                    sourceNodeA.offset = null;

                    sourceNodeB.offset = new PointF(0, (2.5f * tween.progress) / 2);
                    GameContext.getEngine().renderToTexture(sourceNodeB, bgResId, (512.0f / tmpH));
                    sourceNodeB.offset = null;

                    masked.setVisible(true);
                    // Faded effect
                    masked.setColor(255 - redDrop * tween.progress,
                            255 - greenDrop * tween.progress,
                            255 - blueDrop * tween.progress);
                }

                // setVisible
                if(frameCount == 2) {  // 从第三帧起按参数设置源精灵的可见性
                    sourceSprite.setVisible(sourceVisible);
                }
                frameCount ++;
            }
        });
        // Both helper nodes release their resources whether the tween completes or is cancelled.
        // Cancelling also makes the source sprite visible again.
        tween.setOnComplete(new AnimationListener(){
            @Override
            public void onComplete() {
                sourceNodeA.autoRelease = true;
                sourceNodeA.releaseResources();
                sourceNodeB.releaseResources();
            }
        });
        tween.setOnCancel(new CancelListener(){
            @Override
            public void onCancel() {
                sourceSprite.setVisible(true);
                sourceNodeA.releaseResources();
                sourceNodeB.releaseResources();
            }
        });

        return masked;
    }
}
