/*
 * One drawn stroke: its colour, its brush size and the touch points in the order addPoint receives
 * them, starting empty.
 */
package ixtafen.drawboard;

import java.util.ArrayList;

public class Stroke {
    public int color;
    public ArrayList<TouchPoint> points;
    public int size;

    public Stroke(int strokeColor, int strokeSize) {
        this.color = strokeColor;
        this.points = new ArrayList<>();
        this.size = strokeSize;
    }

    public void addPoint(TouchPoint point) {
        this.points.add(point);
    }
}
