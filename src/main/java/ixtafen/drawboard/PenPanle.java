/*
 * A LinearLayout that can be inflated from XML through its two constructors; it also exposes
 * setPenListener and a PenListener interface that declares no methods.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class PenPanle extends LinearLayout {

    public PenPanle(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PenPanle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPenListener(PenListener listener) {
    }

    public interface PenListener {
    }
}
