/*
 * Runs frame-counted property animations on scene nodes. Each Tween adds itself to the shared
 * static list when constructed, after removing an earlier tween of the same node, and captures the
 * node's current values. The per-frame updateAll pass walks that list and advances unpaused
 * tweens. It waits out any delay, eases the elapsed time with the curve chosen by easeType, writes
 * the results back to the node and fires the update callback. At the end a tween either resets for
 * another loop or snaps to its final values, leaves the list and fires its completion callback.
 */
package easing;

import android.util.Log;

import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.scene.SceneNode;
import animation.AnimationListener;
import listener.CancelListener;
import listener.TweenUpdateListener;

import java.util.ArrayList;

/**
 * 补间动画类
 */
public class Tween {
    /**
     * 时间缩放
     */
	public static Number defaultTimeScale = 6.130;
    /**
     * 帧率
     */
	public static float frameRate = 60;

	/**
	 * Shared by every tween. updateAll and indexOfTween walk it from the last index down, so
	 * removing entry i does not shift the lower indices still to be visited.
	 */
	protected static ArrayList<Tween> activeTweens = new ArrayList<Tween>();
    /**
     * 持续时间
     */
	public float duration;
    /**
     * 补间动画目标对象
     */
	public SceneNode target;
	/**
	 * Entries named loop, delay and Ease only configure the tween. Other entries name a property,
	 * and for those endValue holds the value read from the node at capture time while startValue
	 * holds floatValue minus that value.
	 */
	public TweenValue [] properties;

	/**
	 * Picks a case in the easing switch of updateAll; 25 selects
	 * ExponentialEasing.easeOutExponential. A value with no case leaves the eased factor at 0, so
	 * properties keep their captured values.
	 */
	public int easeType = 25;
	/**
	 * While set, updateAll stops advancing frameCount but still rewrites the same eased values and
	 * fires the update callback.
	 */
	public boolean paused = false;
    /**
     * 剩余的延时时间
     */
    public float repeatTime=0;
    /**
     * 是否循环
     */
    public Boolean loop =false;
    /**
     * 动画开始计时的时间
     */
	public long lastTime;
	/**
	 * Whole seconds truncated from frameCount / frameRate; used to shift lastTime while paused.
	 */
	public long elapsedTime;
    /**
     * 当前进度
     */
	public float progress=0;
    /**
     * 延时的时间
     */
	public float delay;

	/**
	 * Time comes from counted frames, not the clock: 90 frames at frameRate 60 gives an elapsed
	 * time of 1.5 s, whatever the real frame timing.
	 */
	private long frameCount = 0;

	/**
	 * The three callbacks may be null; each fire method checks for null, and all three are cleared
	 * once a non-looping tween completes.
	 */
	AnimationListener completeListener;
	TweenUpdateListener updateListener;
	CancelListener cancelListener;

	/**
     * @param target 目标对象
     * @param duration 持续时间
     * @param properties 补间属性列表
     */
	public Tween(SceneNode target, float duration, TweenValue [] properties) {
		// Removing an earlier tween of the node before adding this one keeps a single entry per
		// node when tweens are built here; the removed tween gets its cancel callback.
		GameContext.getEngine().refresh();
		this.lastTime =BitmapUtil.currentTime;
		this.duration = duration;
		this.target = target;
		this.properties = properties;
		killTweensOf(target);
		activeTweens.add(this);
		// Runs after the tween is in the list and reads the node's values as they are at this
		// moment.
		captureStartValues();
		GameContext.getGlView().refresh();
	}

    /**
     * 二次缓出：快-慢
     * @param t 当前时间
     * @param b 起始值
     * @param c 变化量
     * @param d 持续时间
     * @return 缓动后的值
     */
    public static float easeOutQuad(float t, float b, float c, float d)
    {
        // With d = 1 and c = 1, t = 0.5 gives ts = 0.5 and -0.5 * (0.5 - 2) = 0.75; t = d gives c
        // + b.
        float ts = (t / d) ;

        return (-c * ts * (ts - 2) + b);
    }

	public static int indexOfTween(SceneNode tg){
        // Returns the highest index whose target is the same node, or -1. An index beyond the
        // current size is logged and skipped.
        for (int i = activeTweens.size()-1; i >= 0; i--) {
            if(i>activeTweens.size()-1){
                Log.i("K3dEngine", "TweenLite getTween Error");
            }else{
                Tween tween = activeTweens.get(i);
                if(tween.target.sameNode(tg)) return i;
            }
        }
        return -1;
    }
    /**
     * 移除目标对象未完成的补间动画
     * @param target 目标对象
     */
	public static void killTweensOf(SceneNode target){
		// Only the match found by indexOfTween is removed.
		int index = indexOfTween(target);
		if(index!=-1){
			removeAt(index);
		}
	}
	private static void removeAt(int index){
		// The cancel callback runs while the tween is still listed and still has its target; only
		// then is the target nulled and the entry dropped.
		activeTweens.get(index).fireOnCancel();
		activeTweens.get(index).target = null;
        activeTweens.remove(index);
	}
	public static void killAll(){
		// Clears the list without firing cancel callbacks or nulling targets.
		if (activeTweens.size()>0) {
			activeTweens.clear();
		}
	}

	public static Tween create(SceneNode target, float duration, TweenValue... properties){
		return new Tween(target,duration,properties);
	}

	/**
	 * 更新补间动画
	 */
	public static void updateAll(){

		int i;

		// Counts unpaused tweens so the view is refreshed only when something advanced.
		int changeCount = 0;

		for (i = activeTweens.size()-1; i >= 0; i--) {
			if(i>activeTweens.size()-1){
				Log.i("K3dEngine", "TweenLite Error");
				continue;
			}
			Tween tween = activeTweens.get(i);
			SceneNode target = tween.target;
			if (tween.paused){
				tween.lastTime = BitmapUtil.currentTime - activeTweens.get(i).elapsedTime;
			}else{
				changeCount++;
				tween.frameCount++;
			}
			// For example, 30 frames at 60 give elapsed = 0.5 and elapsedTime = 0.
			float elapsed = tween.frameCount/frameRate;
			tween.elapsedTime = (long)(tween.frameCount/frameRate);

			// Delay of 0.5 at 60 fps: frame 31 gives 0.517 > 0.5, so counting restarts at 0 and
			// the delay is cleared. That frame writes nothing, and easing begins on the next
			// frame.
			if(tween.repeatTime>0 && (elapsed>tween.repeatTime)){
				tween.lastTime =BitmapUtil.currentTime;
				tween.frameCount = 0;
				tween.repeatTime = 0;
				continue;
			}
			if(tween.repeatTime>0){
				continue;
			}


			// The clamp keeps the easing input within the duration and makes the equality test
			// below detect the last frame.
			if(elapsed>tween.duration)elapsed=tween.duration;

			for(TweenValue prop : tween.properties){
				float i3DTime =0;
				// Each curve is called with begin 0 and change 1, so the result is a factor
				// applied to each property's change. easeOutQuad, for instance, returns 1 when
				// elapsed equals the duration.
				switch(tween.easeType){
					case 1:
						i3DTime = easeOutQuad(elapsed, 0, 1, tween.duration);
						break;
					case 2:
						i3DTime = QuadraticEasing.easeInQuadratic(elapsed, 0, 1, tween.duration);
						break;
					case 3:
						i3DTime = QuadraticEasing.easeOutQuadratic(elapsed, 0, 1, tween.duration);
						break;
					case 4:
						i3DTime = QuadraticEasing.easeInOutQuadratic(elapsed, 0, 1, tween.duration);
						break;
					case 5:
						i3DTime = CubicEasing.easeOutCubic(elapsed, 0, 1, tween.duration);
						break;
					case 6:
						i3DTime = CubicEasing.easeInCubic(elapsed, 0, 1, tween.duration);
						break;
					case 7:
						i3DTime = CubicEasing.easeOutInCubic(elapsed, 0, 1, tween.duration);
						break;
					case 8:
						i3DTime = CubicEasing.easeInOutCubic(elapsed, 0, 1, tween.duration);
						break;
					case 9:
						i3DTime = SineEasing.easeInSine(elapsed, 0, 1, tween.duration);
						break;
					case 10:
						i3DTime = SineEasing.easeOutSine(elapsed, 0, 1, tween.duration);
						break;
					case 11:
						i3DTime = SineEasing.easeInOutSine(elapsed, 0, 1, tween.duration);
						break;
					case 12:
						i3DTime = ElasticEasing.easeInElastic(elapsed, 0, 1, tween.duration, 0, 0);
						break;
					case 13:
						i3DTime = ElasticEasing.easeOutElastic(elapsed, 0, 1, tween.duration, 0, 0);
						break;
					case 14:
						i3DTime = ElasticEasing.easeInOutElastic(elapsed, 0, 1, tween.duration, 0, 0);
						break;
					case 15:
						i3DTime = BackEasing.easeInBack(elapsed, 0f, 1, tween.duration);
						break;
					case 16:
						i3DTime = BackEasing.easeOutBack(elapsed, 0f, 1, tween.duration);
						break;
					case 17:
						i3DTime = BackEasing.easeInOutBack(elapsed, 0f, 1, tween.duration);
						break;
					case 18:
						i3DTime = BounceEasing.easeInBounce(elapsed, 0, 1, tween.duration);
						break;
					case 19:
						i3DTime = BounceEasing.easeOutBounce(elapsed, 0, 1, tween.duration);
						break;
					case 20:
						i3DTime = BounceEasing.easeInOutBounce(elapsed, 0, 1, tween.duration);
						break;
					case 21:
						i3DTime = CircularEasing.easeInCircular(elapsed, 0, 1, tween.duration);
						break;
					case 22:
						i3DTime = CircularEasing.easeOutCircular(elapsed, 0, 1, tween.duration);
						break;
					case 23:
						i3DTime = CircularEasing.easeInOutCircular(elapsed, 0, 1, tween.duration);
						break;
					case 24:
						i3DTime = ExponentialEasing.easeInExponential(elapsed, 0, 1, tween.duration);
						break;
					case 25:
						i3DTime = ExponentialEasing.easeOutExponential(elapsed, 0, 1, tween.duration);
						break;
					case 26:
						i3DTime = ExponentialEasing.easeInOutExponential(elapsed, 0, 1, tween.duration);
						break;
					case 27:
						i3DTime = ConfigurableEasing.ease(elapsed, 0, 1, tween.duration);
						break;
				}
				// The written value is the captured value plus the change times the factor. Moving
				// x from 100 to 300 gives endValue 100 and startValue 200; a factor of 0.75 writes
				// 250.
				if(prop.name == "x"){
					target.setX(prop.endValue+(prop.startValue*i3DTime));
				}else if(prop.name == "y"){
					target.setY(prop.endValue+(prop.startValue*i3DTime));
				}else if(prop.name == "z"){
					target.setZ(prop.endValue+(prop.startValue*i3DTime));
				}else if(prop.name == "rotationX"){
					target.setRotationX(prop.endValue+(prop.startValue*i3DTime));
				}else if(prop.name == "rotationY"){
					target.setRotationY(prop.endValue+(prop.startValue*i3DTime));
				}else if(prop.name == "rotationZ"){
					target.setRotationZ(prop.endValue+(prop.startValue*i3DTime));
				}else if(prop.name == "scaleX"){
					target.setScaleX(prop.endValue+(prop.startValue*i3DTime));
				}else if(prop.name == "scaleY"){
					target.setScaleY(prop.endValue+(prop.startValue*i3DTime));
				}else if(prop.name == "scaleZ"){
					target.setScaleZ(prop.endValue+(prop.startValue*i3DTime));
				}else if(prop.name == "alpha"){
					target.opacity = prop.endValue+(prop.startValue*i3DTime);
				}else if(prop.name == "progress"){
					tween.progress = prop.endValue+(prop.startValue*i3DTime);
				}
			}
            //没有剩余延时时发送更新通知
			if (tween.repeatTime==0) {
				tween.fireOnUpdate();
			}
			//动画时间结束
			if(elapsed==tween.duration){
				if(tween.loop){
					// reset restores the captured values and restarts the delay before the
					// onRepeat hook runs.
					tween.reset();
					tween.onRepeat();
				}else{
					// A factor of exactly 1 puts each property on its requested value, whatever
					// the curve returned on the last frame.
					for(TweenValue prop : tween.properties){
						if(prop.name == "x"){
							target.setX(prop.endValue+prop.startValue*1);
						}else if(prop.name == "y"){
							target.setY(prop.endValue+prop.startValue*1);
						}else if(prop.name == "z"){
							target.setZ(prop.endValue+prop.startValue*1);
						}else if(prop.name == "rotationX"){
							target.setRotationX(prop.endValue+prop.startValue*1);
						}else if(prop.name == "rotationY"){
							target.setRotationY(prop.endValue+prop.startValue*1);
						}else if(prop.name == "rotationZ"){
							target.setRotationZ(prop.endValue+prop.startValue*1);
						}else if(prop.name == "scaleX"){
							target.setScaleX(prop.endValue+prop.startValue*1);
						}else if(prop.name == "scaleY"){
							target.setScaleY(prop.endValue+prop.startValue*1);
						}else if(prop.name == "scaleZ"){
							target.setScaleZ(prop.endValue+prop.startValue*1);
						}else if(prop.name == "alpha"){
							target.opacity = prop.endValue+(prop.startValue*1);
						}else if(prop.name == "progress"){
							tween.progress = prop.endValue+(prop.startValue*1);
						}
					}
					// The entry leaves the list before the completion callback runs. A callback
					// that starts a new tween on the same node therefore does not cancel this
					// finished one.
					activeTweens.remove(i);
					tween.fireOnComplete();
					tween.cancelListener=null;
					tween.completeListener=null;
					tween.updateListener=null;
				}
			}
		}
		if(changeCount>0){
			GameContext.getGlView().refresh();
		}
	}

	/**
	 * Reads the node's current values into endValue and the distance to each requested value into
	 * startValue. Alpha with opacity 0.2 and floatValue 1 stores endValue 0.2 and startValue 0.8.
	 * Configuration entries are checked separately, so a delay entry sets both repeatTime and the
	 * delay kept for reset.
	 */
	public void captureStartValues(){
		SceneNode target = this.target;
		for(TweenValue prop : properties){
			if(prop.name == "loop"){
				loop = (prop.floatValue!=0);
			}
			if(prop.name == "delay"){
				repeatTime = prop.floatValue;
				delay = prop.floatValue;
			}
			
			if(prop.name == "Ease"){
				easeType = prop.intValue;
			}
			
			if(prop.name == "x"){
				prop.endValue = target.getX();
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "y"){
				prop.endValue=target.getY();
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "z"){
				prop.endValue =target.getZPixels();
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "rotationX"){
				prop.endValue=target.getRotationX();
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "rotationY"){
				prop.endValue=target.getRotationY();
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "rotationZ"){
				prop.endValue=target.getRotationZ();
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "scaleX"){
				prop.endValue=target.getScaleX();
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "scaleY"){
				prop.endValue=target.getScaleY();
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "scaleZ"){
				prop.endValue=target.getScaleZ();
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "alpha"){
				prop.endValue=target.opacity;
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "progress"){
				prop.endValue=progress;
				prop.startValue=prop.floatValue-prop.endValue;
			}
		}
	}
	/**
	 * Empty hook run after each looping reset; a subclass can override it.
	 */
	public void onRepeat(){

	}
	public void setOnComplete(AnimationListener listener){
		completeListener = listener;
	}
	public void fireOnCancel(){
		if (cancelListener!=null) {
			cancelListener.onCancel();
		}
	}
	public void setOnCancel(CancelListener listener){
		cancelListener = listener;
	}
	public void fireOnComplete(){
		if (completeListener!=null) {
			completeListener.onComplete();
		}
	}
	public void fireOnUpdate(){
		if (updateListener!=null) {
			updateListener.onUpdate();
		}
	}
	public void setOnUpdate(TweenUpdateListener listener){
		updateListener = listener;
	}
	/**
	 * Puts the node back on the values captured in endValue and recomputes each change from
	 * floatValue. The next loop therefore eases over the same range as the first.
	 */
	public void reset(){
		
		lastTime = BitmapUtil.currentTime;
		SceneNode target = this.target;

		frameCount = 0;
		// Each loop waits the original delay again before moving.
		repeatTime = delay;

		for(TweenValue prop : properties){
			if(prop.name == "x"){
				target.setX(prop.endValue);
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "y"){
				target.setY(prop.endValue);
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "z"){
				target.setZ(prop.endValue);
				prop.startValue=prop.floatValue-prop.endValue;
			}else if(prop.name == "rotationX"){
				target.setRotationX(prop.endValue);
				prop.startValue=prop.floatValue-target.getRotationX();
			}else if(prop.name == "rotationY"){
				target.setRotationY(prop.endValue);
				prop.startValue=prop.floatValue-target.getRotationY();
			}else if(prop.name == "rotationZ"){
				target.setRotationZ(prop.endValue);
				prop.startValue=prop.floatValue-target.getRotationZ();
			}else if(prop.name == "scaleX"){
				target.setScaleX(prop.endValue);
				prop.startValue=prop.floatValue-target.getScaleX();
			}else if(prop.name == "scaleY"){
				target.setScaleY(prop.endValue);
				prop.startValue=prop.floatValue-target.getScaleY();
			}else if(prop.name == "scaleZ"){
				target.setScaleZ(prop.endValue);
				prop.startValue=prop.floatValue-target.getScaleZ();
			}else if(prop.name == "alpha"){
				target.opacity = prop.endValue;
				prop.startValue=prop.floatValue-target.opacity;
			}else if(prop.name == "progress"){
				progress = prop.endValue;
				prop.startValue=prop.floatValue-progress;
			}
		}
	}
}
