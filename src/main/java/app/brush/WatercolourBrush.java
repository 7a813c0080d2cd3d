/*
 * Configures StampBrush with the paper_watercolour4 stamp and a PorterDuff XOR transfer mode, then
 * takes its starting value and size range from the waterluk dimensions.
 */
package app.brush;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppHolder;
import ixtafen.drawboard.drawpad.DrawingView;

public class WatercolourBrush extends StampBrush {
    public WatercolourBrush(DrawingView drawPad) {
        super(drawPad, R.drawable.paper_watercolour4, AppHolder.context.getResources().getDimension(R.dimen.waterluk_pensize),
                255,
                true,
                true,
                new PorterDuffXfermode(PorterDuff.Mode.XOR));
        setName("LnkBrush");

        // value is set after the super call and applied through setSizeByValue, replacing the base
        // size passed to super.
        value = AppHolder.context.getResources().getDimension(R.dimen.waterluk_pensize);
        minValue = AppHolder.context.getResources().getDimension(R.dimen.waterluk_pensize_min);
        maxValue = AppHolder.context.getResources().getDimension(R.dimen.waterluk_pensize_max);
        setSizeByValue(value);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
    }
}
