/*
 * Passes the paper_crayon1 drawable and the crayon pen size to the stamp brush constructor, then
 * loads the default, minimum and maximum crayon sizes into value, minValue and maxValue and
 * applies the default through setSizeByValue.
 */
package app.brush;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;
import ixtafen.drawboard.drawpad.DrawingView;

public class CrayonBrush extends StampBrush {

    public CrayonBrush(DrawingView activity) {
        super(activity, R.drawable.paper_crayon1, AppState.context.getResources().getDimension(R.dimen.crayon_pensize),
                255, true, true, null);

        setName("CrayonBrush");
        value = AppState.context.getResources().getDimension(R.dimen.crayon_pensize);
        minValue = AppState.context.getResources().getDimension(R.dimen.crayon_pensize_min);
        maxValue = AppState.context.getResources().getDimension(R.dimen.crayon_pensize_max);
        setSizeByValue(value);
    }

    @Override
    public void setAlpha(int alpha) {
        super.setAlpha(alpha);
    }

}
