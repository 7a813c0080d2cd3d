/*
 * A layer-manager row that draws a thumbnail of its own layer and toggles that layer through an
 * eye icon. onDraw finds the LayerNode in the shared list whose smallLayer is this view and draws
 * that node's bitmap scaled to the view. A click on the eye reports hide or show to the
 * LayerVisibilityListener, except that the first hide attempt recorded in SubscriptionPrefs only
 * shows a tip dialog. setVisible changes the icon and the flag without notifying the listener.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.engine2.SubscriptionPrefs;

import com.ixtafen.paperone.R;

import java.util.ArrayList;

import shape.BitmapMath;

class SmallLayer extends RelativeLayout {
    /**
     * Mirrors the eye icon: true pairs with the open eye.
     */
    public boolean visible = true;
    ArrayList<LayerManagerLayout.LayerNode> layers;
    LayerVisibilityListener visibilityListener;

    public SmallLayer(Context context) {
        super(context);
        init();
    }

    public SmallLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SmallLayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Context context = this.getContext();
        RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.small_layer_layout, this);
        final ImageView eye = (ImageView) findViewById(R.id.layermanager_eye);
        eye.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (visible){


                    // The key defaults to true, so with no stored value the tip is shown and the
                    // layer stays visible; the flag is then stored as false, so the next click
                    // hides the layer.
                    Boolean isFirst = SubscriptionPrefs.getInstance().getBoolean("tipLayer_first", true);
                    if(isFirst){
                        new TipDialog(getContext(),R.style.dialog);
                        SubscriptionPrefs.getInstance().putBoolean("tipLayer_first", false);
                    }else {
                        visible = false;
                        eye.setImageResource(R.drawable.layermanager_uneye);
                        // The listener must be set before any click, since it is called without a
                        // null check.
                        visibilityListener.hide();
                    }
                }else{
                    visible = true;
                    eye.setImageResource(R.drawable.layermanager_eye);
                    visibilityListener.show();
                }
            }
        });
    }

    public void setVisibilityListener(LayerVisibilityListener listener) {
        this.visibilityListener = listener;
    }

    /**
     * Syncs the icon and the flag from outside, for example when layers are rebuilt; no listener
     * call is made.
     */
    public void setVisible(boolean now) {
        final ImageView eye = (ImageView) findViewById(R.id.layermanager_eye);
        if (now) {
            visible = true;
            eye.setImageResource(R.drawable.layermanager_eye);
        } else {
            visible = false;
            eye.setImageResource(R.drawable.layermanager_uneye);
        }
    }

    public void setLayers(ArrayList<LayerManagerLayout.LayerNode> list) {
        this.layers = list;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (layers != null) {
            for (int i = 0; i < layers.size(); i++) {
                // The equality test picks the node that owns this thumbnail; each matching node is
                // drawn.
                if (layers.get(i).smallLayer.equals(this)) {
                    Bitmap bitmap = layers.get(i).drawLayer.getBitmap();
                    Matrix matrix = new Matrix();
                    // BitmapMath.getScale chooses the factor, and the translate centres the scaled
                    // bitmap horizontally at the top; e.g. scale 0.5 turns a 400 px wide bitmap
                    // into 200 px, which in a 160 px view is shifted left by 20.
                    float scale = BitmapMath.getScale(bitmap.getWidth(), bitmap.getHeight(),
                            getWidth(), getHeight());
                    matrix.postScale(scale, scale);
                    matrix.postTranslate(-(scale * bitmap.getWidth() - getWidth()) / 2, 0);
                    canvas.drawBitmap(bitmap, matrix, null);
                }
            }
        }
    }

    public interface LayerVisibilityListener {
        void hide();

        void show();
    }
}
