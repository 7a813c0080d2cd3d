/*
 * A scrollable panel node that moves an inner content node with the finger and flings it when the
 * touch moves. A press records the start position and time and stops running tweens. onUpdate then
 * drags content along the enabled axes and hides children outside the viewport, while onDrag ends
 * tracking and tweens content to a target scaled by speed and clamped to bounds. setBounds must be
 * called before any fling, because the clamps read bounds.
 */
package render;

import android.graphics.Rect;

import app.engine.BitmapUtil;

import com.k3d.engine.core.Scene;

import easing.Tween;
import easing.TweenValue;

import input.Touchable;

import sprite.Node;

public class DraggablePanel extends Node
{
	public boolean tracking = false;
	public Node content;
	public Rect bounds;
	/**
	 * Ten times Scene.width over Scene.widthDp, for example 1080 / 360 * 10 = 30; onUpdate
	 * compares finger travel on either axis against it to set moved.
	 */
	public float dragThreshold = Scene.width / Scene.widthDp * 10;
	
	private float tweenSpeedX = 300.0f;
	private float tweenSpeedY = 300.0f; 
	
	private boolean skipNextMove = false;
	private int offsetX = 0;
	private int offsetY = 0;
	private int columnCount = 0;
	
	public DraggablePanel(final int width, final int height) {
		super(0, 0, 1, 1);
		this.inverted = true;
		this.setOrigin(width, height);
		// A child of the full given size with zero opacity, added before content; content is then
		// shifted by minus half that size on each axis.
		final Node padding = new Node(width, height, 1, 1);

		padding.opacity = 0;
		padding.blendEnabled = true;
		this.addChild(padding);
		this.content = new Node(0, 0, 1, 1);
		this.content.setX(-width / 2);
		this.content.setY(-height / 2);
		this.content.setOrigin(width, height);

		this.content.stencilEnabled = true;
		this.addChild(this.content);
		this.setTouchHandler(this.new TouchListener());
	}

	private void beginTracking() {
		this.saveStartPosition();
		this.tracking = true;
	}

	public void endTracking() {
		this.tracking = false;
	}

	public void animateToX(final float x)
    {
        // Makes the first onDrag after this call return before computing a fling, so that move
        // cannot replace this 0.5 s tween.
        skipNextMove = true;
        Tween.create(this.content, 0.5f, new TweenValue("x", x));
    }

	boolean touched;
	public boolean consumesTouch = true;
	
	public void onTouchDown(final float x, final float y) {

        // NaN positions are reset to 0 before they are saved as the drag start; otherwise every
        // position derived from them later would also be NaN.
        if (Float.isNaN(this.content.getX())) {
            this.content.setX(0);
        }
        if (Float.isNaN(this.content.getY())) {
            this.content.setY(0);
        }
		this.beginTracking();
		this.moved = false;
		this.startTime = BitmapUtil.time;
		// Stops any running fling or snap tween so it cannot move content while the finger drags
		// it.
		Tween.killTweensOf(this.content);
	}
	public void setBounds(final int width, final int height) {
		this.bounds = new Rect(0, 0, width, height);
		// This is float division rounded up, for example width 1000 and touchX 300 give ceil(3.33)
		// = 4.
		this.columnCount = (int)Math.ceil(width / this.touchX);
	}

	public float touchStartX;
	public float touchStartY;
	public float startX;
	public float startY;
	
	private void saveStartPosition() {
		this.touchStartX = BitmapUtil.touchX;
		this.touchStartY = BitmapUtil.touchY;
		this.startX = this.content.getX();
		this.startY = this.content.getY();
	}
	
	protected long startTime;
	
	public boolean horizontal = false;
	public boolean vertical = false;

	@Override
	public void onDrag(final float x, final float y) {
		// Every move ends finger tracking before the fling is computed, so onUpdate stops
		// following the finger from this point on.
		this.endTracking();
		if (this.skipNextMove) {
			this.skipNextMove = false;
			return;
		}

		// fling: the shorter the press, the farther the content keeps moving; then clamp to the bounds
		float targetX = BitmapUtil.touchX;
		if (this.horizontal) {
			// Displacement is scaled by 50000 over the squared elapsed time. At 100 time units the
			// factor is 5, so a 40-unit move to the left sends the target 200 further left. With
			// zero elapsed time the factor is infinite: no movement gives NaN, handled on the next
			// line, and any movement gives an infinite target that the clamps catch.
			targetX = this.content.getX() - 50000.0f / ((BitmapUtil.time - this.startTime) * (BitmapUtil.time - this.startTime)) * (this.touchStartX - BitmapUtil.touchX);
			if(Float.isNaN(targetX)) targetX = this.content.getX();
			
			// The upper limit is -touchX/2 and the lower is -(bounds.right - touchX/2). Content
			// already beyond a limit tweens back without the Ease value; otherwise Ease 3 is
			// added.
			if (targetX > -this.touchX / 2) {
				if (this.content.getX() > -this.touchX / 2) Tween.create(this.content, 0.7f, new TweenValue("x", -this.touchX / 2)); else Tween.create(this.content, 0.7f, new TweenValue("x", -this.touchX / 2), new TweenValue("Ease", 3));
			} else if (targetX < -(this.bounds.right - this.touchX / 2)) {
				float limit = -(this.bounds.right - this.touchX / 2);
				
				if (this.content.getX() < -(this.bounds.right - this.touchX / 2)) Tween.create(this.content, 0.7f, new TweenValue("x", limit)); else Tween.create(this.content, 0.7f, new TweenValue("x", limit), new TweenValue("Ease", 3));
			} else {
				Tween.create(this.content, 0.7f, new TweenValue("x", targetX));
			}
		}
		
		float targetY = BitmapUtil.touchY;
		if (this.vertical) {
			targetY = this.content.getY() - 50000.0f / ((BitmapUtil.time - this.startTime) * (BitmapUtil.time - this.startTime)) * (this.touchStartY - BitmapUtil.touchY);
			if(Float.isNaN(targetY)) targetY = this.content.getY();
			
			if (targetY > -this.touchY / 2) {
				if (this.content.getY() > -this.touchY / 2) Tween.create(this.content, 0.7f, new TweenValue("y", -this.touchY / 2)); else Tween.create(this.content, 0.7f, new TweenValue("y", -this.touchY / 2), new TweenValue("Ease", 3));
			} else if (targetY < -(this.bounds.bottom - this.touchY / 2)) {
				
				float limit;
				// When touchY is at least bounds.bottom, the lower clamp equals the upper limit,
				// so short content stays at the top. For example, touchY 800 and bottom 500 give
				// -400 instead of -100.
				if (this.touchY < this.bounds.bottom) {
					limit = -(this.bounds.bottom - this.touchY / 2);
				} else {
					limit = -this.touchY / 2;
				}
				if (this.content.getY() < -(this.bounds.bottom - this.touchY / 2)) Tween.create(this.content, 0.7f, new TweenValue("y", limit)); else Tween.create(this.content, 0.7f, new TweenValue("y", limit), new TweenValue("Ease", 3));
			} else {
				Tween.create(this.content, 0.7f, new TweenValue("y", targetY));
			}
		}
	}
	protected boolean moved;
	
	@Override
	public void onUpdate()
	{
		// Culling: child j spans content.x + touchX/2 + child.x ± child.touchX/2, and it stays
		// visible only when that span overlaps 0..touchX. The vertical test runs second, so with
		// both axes enabled it decides the result.
		for (int j = 0; j < this.content.getChildCount(); j++)
		{
			if(this.horizontal) {
				if(!(this.content.getX() + this.touchX / 2 + this.content.getChildAt(j).getX() - this.content.getChildAt(j).touchX / 2 > this.touchX) && !(this.content.getX() + this.touchX / 2 + this.content.getChildAt(j).getX() + this.content.getChildAt(j).touchX / 2 < 0)) {
					this.content.getChildAt(j).setVisible(true);
				} else {
					this.content.getChildAt(j).setVisible(false);
				}
			}
			if(this.vertical) {
				if(!(this.content.getY() + this.touchY / 2 + this.content.getChildAt(j).getY() - this.content.getChildAt(j).touchY / 2 > this.touchY) && !(this.content.getY() + this.touchY / 2 + this.content.getChildAt(j).getY() + this.content.getChildAt(j).touchY / 2 < 0)) {
					this.content.getChildAt(j).setVisible(true);
				} else {
					this.content.getChildAt(j).setVisible(false);
				}
			}
		}
		
		// Content follows the finger only between a press and the next onDrag.
		if (!this.tracking) {
			return;
		}
		
		if(this.horizontal) {
			// Content moves by the finger's total offset from the press rather than by per-frame
			// deltas, so no drift accumulates.
			float f = this.startX + (BitmapUtil.touchX - this.touchStartX);
			this.content.setX(f);
		}
		if(this.vertical) {
			float f = this.startY + (BitmapUtil.touchY - this.touchStartY);
			this.content.setY(f);
		}
		// moved becomes true once either axis passes dragThreshold, and it stays true until the
		// next press.
		if((Math.abs(BitmapUtil.touchX - this.touchStartX) > this.dragThreshold || Math.abs(BitmapUtil.touchY - this.touchStartY) > this.dragThreshold) && !this.moved) {
			this.moved = true; 
		}
	}
	
	/**
	 * Routes engine touch events: a press starts tracking and returns consumesTouch to claim the
	 * touch, a release does nothing, and each move calls onDrag.
	 */
	class TouchListener extends Touchable.TouchHandler {

		@Override
		public boolean onPress(final float x, final float y, final boolean pressed) {
			if (pressed) {
                DraggablePanel.this.touched = pressed;
                DraggablePanel.this.onTouchDown(x, y);
				return DraggablePanel.this.consumesTouch;
            }
			// Calls where pressed is false are never consumed.
			return false;
		}

		@Override
		public void onRelease(final float x, final float y) {
		}

		@Override
		public void onMove(final float x, final float y) {
			onDrag(x, y);
		}
	}
}
