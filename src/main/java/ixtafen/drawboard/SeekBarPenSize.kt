/*
 * Draws a horizontal slider from three bitmaps and tracks a progress fraction from 0 to 1. The bar
 * is inset by 10% of the view width on each side. onDraw stretches the background over that span,
 * crops and stretches the foreground to the progress fraction, and centres the thumb at the
 * matching x. onTouchEvent maps the touch x into the same span, clamps it, redraws and notifies
 * the listener; setProgress clamps and redraws without notifying.
 */
package ixtafen.drawboard

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.ixtafen.paperone.R
import kotlin.math.max
import kotlin.math.min

/**
 * 自定义的seekbar
 * 绘制细节：
 *     背景、前景（计量条）与滑块分别由bitmap绘制
 * 功能：
 *     拖拽时动态响应位置变化即显示更改progress
 */
class SeekBarPenSize : View {
    private val destRect = RectF()
    private val srcRect = Rect()

    /**
     * Each bitmap is decoded on first use during drawing and then kept for the view's lifetime.
     */
    private val bitmapBgLazy = lazy { BitmapFactory.decodeResource(resources, R.drawable.seek_bkg_pensize) }
    private val bitmapFgLazy = lazy { BitmapFactory.decodeResource(resources, R.drawable.seek_pensize) }
    private val bitmapThumbLazy = lazy { BitmapFactory.decodeResource(resources, R.drawable.seek_thumb) }

    private val bitmapBg: Bitmap
        get() = bitmapBgLazy.value
    private val bitmapFg: Bitmap
        get() = bitmapFgLazy.value
    private val bitmapThumb: Bitmap
        get() = bitmapThumbLazy.value

    /**
     * Fill fraction, clamped to [0, 1] by both setters.
     */
    private var progress = 0.3f // 显示值
    private val paddingRatio = 0.1f

    private var listener:ProgressListener? = null
    interface ProgressListener{
        fun onProgressChanged2(progress: Float)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun fillRectFromBitmap(rect: Rect, bitmap: Bitmap) {
        rect.set(0, 0, bitmap.width, bitmap.height)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val offset = width * paddingRatio
        val width = width - 2.0f * offset
        // 画背景
        fillRectFromBitmap(srcRect, bitmapBg)
        destRect.set(offset, 0f, offset + width, getHeight().toFloat())
        canvas.drawBitmap(bitmapBg, srcRect, destRect, null)
        // 画前景
        srcRect.set(0, 0, (bitmapFg.width * progress).toInt(), bitmapFg.height)
        destRect.set(offset, 0f, progress * width + offset, getHeight().toFloat())
        canvas.drawBitmap(bitmapFg, srcRect, destRect, null)
        // 画滑块
        val offsetX = offset + width * progress
        val offsetY = getHeight() * 0.5f
        fillRectFromBitmap(srcRect, bitmapThumb)
        // The thumb keeps its native pixel size rather than scaling with the view.
        destRect.set(offsetX - srcRect.width() * 0.5f, offsetY - srcRect.height() * 0.5f,
                offsetX + srcRect.width() * 0.5f, offsetY + srcRect.height() * 0.5f)
        canvas.drawBitmap(bitmapThumb, srcRect, destRect, null)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        val offset = width * paddingRatio
        val width = width - 2.0f * offset
        // With width 500, offset is 50 and the bar 400 wide; a touch at x 250 gives progress 0.5,
        // and any x below 50 clamps to 0.
        val newX = event.x - offset

        when (event.action) {
            MotionEvent.ACTION_DOWN,
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_MOVE,
            MotionEvent.ACTION_CANCEL -> {
                progress =  min(max(0f, newX / width), 1f)
                postInvalidateOnAnimation()
                listener?.onProgressChanged2(progress)
            }
        }
        // Returning true keeps later MOVE and UP events of the gesture coming to this view.
        return true
    }

    fun setOnSeekBarChangeListener(listener:ProgressListener){
        this.listener = listener
    }

    fun setProgress(progress:Float){
        this.progress =  min(max(0f, progress), 1f)
        invalidate()
    }

}
