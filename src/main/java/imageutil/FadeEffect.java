/*
 * Dims a node to alpha 0.5 over 0.15. When that tween completes, a second tween on the same target
 * restores alpha to 1.0 over 0.3 with an Ease value of 3.
 */
package imageutil;

import animation.AnimationListener;

import easing.Tween;
import easing.TweenValue;

import sprite.Node;

public class FadeEffect {
    public static void fadeOut(Node taget) {
        final Tween tween = Tween.create(taget, 0.15f, new TweenValue[]{
                new TweenValue("alpha", 0.5f)});
        tween.setOnComplete(new AnimationListener(){
            @Override
            public void onComplete() {
                Tween.create(tween.target, 0.3f, new TweenValue[]{new TweenValue("alpha", 1.0f),
                        new TweenValue("Ease", 3)});
            }
        });
    }
}
