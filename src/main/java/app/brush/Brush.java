/*
 * Base for drawing brushes. It holds the colour, alpha, size and a value range that subclasses
 * share, and defines the stroke hooks drawStart, drawStroke, drawEnd and onTouchUp. The default
 * hooks draw nothing and return a null dirty rectangle. Subclasses must supply release, getName,
 * setAlpha and drawStroke.
 */
package app.brush;

import android.graphics.Canvas;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Xfermode;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Queue;

import ixtafen.drawboard.TouchPoint;

public abstract class Brush implements Cloneable {
    /**
     * Pending touch points owned by the brush; StampBrush.release empties it.
     */
    protected Queue<TouchPoint> points = new LinkedList<TouchPoint>();

    public int index;
    public boolean finished;
    protected int colorValue;
    protected String name;
    protected boolean scaled = false;
    public int alpha = 100;
    public int size = 100;
    public float value = 100;
    public float minValue = 0;
    public float maxValue = 100;
    private PorterDuffXfermode xfermode;

    public Brush() {
        finished = false;
    }

    public abstract void release();

    public boolean isScaled() {
        return scaled;
    }

    public int getColor() {
        return colorValue;
    }

    /**
     * Maps value linearly from [minValue, maxValue] onto 0–100 and truncates the result; for
     * example min 20, max 80 and value 50 give (30 / 60) * 100 = 50.
     */
    public int getProgressPercent() {
        return (int) ((value - minValue) / (maxValue - minValue) * 100f);
    }

    public abstract String getName();

    public float getBrushWidth() {
        return 0;
    }

    public Xfermode getXfermode() {
        return xfermode;
    }

    public void setColor(int c) {
        colorValue = c;
    }

    public abstract void setAlpha(int alpha);

    public void setSize(int size) {
        this.size = size;
    }

    /**
     * Converts a value in the range to a 0–100 size and passes it through setSize, so any override
     * of setSize also runs; StampBrush rebuilds its bitmaps there.
     */
    public void setSizeByValue(float value) {
        setSize((int) ((value - minValue) / (maxValue - minValue) * 100f));
    }

    public void setXfermode(PorterDuffXfermode xfermode) {
        this.xfermode = xfermode;
    }

    public void drawBackground(Canvas canvas, ArrayList<TouchPoint> points, TouchPoint lastActionPoint) {
    }

    public abstract Rect drawStroke(Canvas canvas, TouchPoint eventPoint);

    public Rect drawStart(Canvas canvas, TouchPoint eventPoint) {
        return null;
    }

    public Rect drawEnd(Canvas canvas, TouchPoint eventPoint) {
        return null;
    }

    public boolean isInteractive() {
        return true;
    }

    public void onTouchUp(float cx, float cy, long date) {
    }

}
