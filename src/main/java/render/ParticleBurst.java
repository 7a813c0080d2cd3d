/*
 * Replaces a ContainerNode with a burst of ten small particles. The node is removed from its
 * parent, and each particle is added to the scene at the node's screen centre. Each particle takes
 * a colour read back from the GL framebuffer and is tweened outward while it fades and spins. When
 * its tween completes, each particle removes itself from the scene.
 */
package render;

import android.opengl.GLES20;

import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.engine.GameState;
import app.scene.ContainerNode;

import com.k3d.engine.core.Scene;

import easing.Tween;
import easing.TweenValue;

import animation.AnimationListener;

import sprite.Node;

import color.ColorValue;

import java.nio.ByteBuffer;

public class ParticleBurst {
    public ParticleBurst(ContainerNode object) {
        float centerX = BitmapUtil.getScreenX(object);
        float centerY = BitmapUtil.getScreenY(object);
        float targetWidth = object.touchX;
        float targetHeight = object.touchY;
        object.getParent().removeChild(object);
        for (int index = 0; index < 10; index++) {
            final Node particle = new Node(30f * GameState.scale, 30f * GameState.scale, 1, 1);
            particle.setHidden(true);
            GameContext.getScene().addChild(particle);
            particle.setPosition(centerX, centerY);
            // each particle takes the screen colour at a point along the removed node's diagonal
            int sampleX = (int) (centerX + Scene.width / 2.0F - targetWidth / 2 + targetWidth / 10 * (float) index);
            // Sample points step by a tenth of the node's size along its diagonal. A 200x100 node
            // centred at 0,0 on a 1080x1920 scene gives pixel 440,910 for index 0 and 620,1000 for
            // index 9; y is counted from Scene.height/2 - centerY.
            int sampleY = (int) (Scene.height - Scene.height / 2.0F - centerY - targetHeight / 2 + targetHeight / 10 * (float) index);
            particle.setColorVector(readPixelColor(sampleX, sampleY));
            // Speed ranges from 128 to 640 and rotation from 0 to 360. The same random value is
            // the rotationY target and, through sin and cos, sets the direction of travel over a
            // 1.3 s tween.
            final float speed = (float) (Math.random() * 512) + 128;
            final float rotation = (float) (Math.random() * 360);
            final Tween tween = Tween.create(particle, 0.65f * 2f, new TweenValue("alpha", 0.0F), new TweenValue("rotationY", rotation), new TweenValue("Ease", 1), new TweenValue("x", (float) Math.sin(rotation) * speed + centerX), new TweenValue("y", speed * (float) Math.cos(rotation) + centerY));
            tween.setOnComplete(new AnimationListener() {

                @Override
                public void onComplete() {
                    GameContext.getScene().removeChild(tween.target);
                }

            });
        }
    }

    /**
     * glReadPixels reads from the current GL context, so this must run on the thread that owns it.
     * Channel bytes are masked with 0xff because Java bytes are signed, so -1 becomes 255, and
     * alpha is always returned as 255.
     */
    public static ColorValue readPixelColor(int x, int y) {
        int bytes_per_pixel = 4;
        ByteBuffer buffer = ByteBuffer.allocateDirect(bytes_per_pixel);
        GLES20.glReadPixels(x, y, 1, 1, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        buffer.rewind();
        int color = buffer.get(0) & 0xff;
        int color2 = buffer.get(1) & 0xff;
        int color3 = buffer.get(2) & 0xff;
        buffer.get(3);
        return new ColorValue(color, color2, color3, 255);
    }
}
