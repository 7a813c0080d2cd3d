/*
 * A colour picker dialog with a hue strip and a square of saturation and brightness. Touching the
 * strip samples a hue from the strip bitmap and repaints the square for that hue. Touching the
 * square samples the colour under the finger into the "now" swatch. Views and bitmaps are built on
 * the first focus change, positions are saved to SubscriptionPrefs when the finger lifts and
 * restored the next time, and Yes hands the sampled colour to the ColorListener.
 */
package ixtafen.drawboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import app.engine2.SubscriptionPrefs;
import com.ixtafen.paperone.R;

public class ColorPickerDialog extends Dialog{
    ColormainView colorMainView;
    /**
     * Horizontal position in the hue strip. A stored -1 means starting from the colour chooser's
     * current colour, and -2 means reusing the colour saved under lastPixelX.
     */
    private int lineX;
    private int pixelX;
    private int pixelY;

    private boolean gradientDrawn = false;
    /**
     * Hue at the right edge of the square's gradient; it is sampled from the strip at row 4.
     */
    private int selectedColor = 0xffff0000;
    private ColorLineView colorLineView;

    private Bitmap bitmap;
    private Bitmap lineBitmap;
    private Canvas canvas;
    /**
     * Colour of the square's bitmap at pixelX, pixelY, which Yes sends to the listener.
     */
    private int pickedColor;
    private View nowColorView;
    private View oldColorView;
    private PickView pickView;

    ColorListener colorListener;

    /**
     * Sized from the colormeters_w and colormeters_h dimensions, so AppState.context must be set;
     * canvas draws straight into this bitmap.
     */
    private void createBitmap() {
        bitmap = Bitmap.createBitmap((int)AppState.context.getResources().getDimension(R.dimen.colormeters_w), (int)AppState.context.getResources().getDimension(R.dimen.colormeters_h), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);
    }

    /**
     * When otdraw is true the square is repainted: white on the left runs to selectedColor on the
     * right, and MULTIPLY with white at the top running to black at the bottom makes the top-right
     * corner the pure hue and the bottom edge black. The markers are moved afterwards and
     * updateNowColor resamples, so the new gradient is already in the bitmap when it is read.
     */
    private void redraw(Boolean otdraw) {
        if (otdraw && !this.gradientDrawn) {
            Shader shaderBW = new LinearGradient(bitmap.getWidth(), 0, 0, 0, this.selectedColor, 0xffffffff, Shader.TileMode.CLAMP);
            Shader shaderWB = new LinearGradient(0, bitmap.getHeight(), 0, 0, 0xff000000, 0xffffffff, Shader.TileMode.CLAMP);
            ComposeShader cs = new ComposeShader(shaderBW, shaderWB, PorterDuff.Mode.MULTIPLY);
            Paint paint = new Paint();
            paint.setShader(cs);
            canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        }
        this.pickView.setPosition(this.pixelX, this.pixelY);
        this.pickView.invalidate();
        this.colorLineView.setOffset(this.lineX, 4);
        this.colorLineView.invalidate();
        updateNowColor();
    }

    /**
     * The constructor shows the dialog itself. setLayout(-1, -2) means MATCH_PARENT width and
     * WRAP_CONTENT height, and the argument-less ColorDrawable gives a transparent window
     * background.
     */
    public ColorPickerDialog(Context context, int theme) {
        super(context, theme);
        WindowManager.LayoutParams lay = getWindow().getAttributes();
        getWindow().setAttributes(lay);
        getWindow().setFlags(1024, 2048);
        getWindow().setLayout(-1, -2);
        setContentView(R.layout.color_meters);
        setFeatureDrawableAlpha(0, 0);
        getWindow().setBackgroundDrawable(new ColorDrawable());
        show();
    }

    /**
     * Positions restored from prefs are not bounded when they are read, so they are clamped here
     * to keep getPixel in range. For example, with a width of 300, a pixelX of 320 samples column
     * 299.
     */
    private void updateNowColor() {
        int x = this.pixelX;
        int y = this.pixelY;
        if (this.pixelX < 0) {
            x = 0;
        }
        if (this.pixelX >= this.bitmap.getWidth()) {
            x = this.bitmap.getWidth() - 1;
        }
        if (this.pixelY < 0) {
            y = 0;
        }
        if (this.pixelY >= this.bitmap.getHeight()) {
            y = this.bitmap.getHeight() - 1;
        }
        this.pickedColor = this.bitmap.getPixel(x, y);
        this.nowColorView.setBackgroundColor(this.pickedColor);
    }

    public void setColorListener(ColorListener listener) {
        this.colorListener = listener;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.bitmap != null) {
            this.bitmap.recycle();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // A null bitmap marks the first focus change, when the layout exists, so this setup runs
        // once per dialog.
        if (this.bitmap == null) {
            createBitmap();
            this.colorMainView = findViewById(R.id.color_main);
            this.colorMainView.setBitmap(this.bitmap);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(this.bitmap.getWidth(), this.bitmap.getHeight());
            this.colorMainView.setLayoutParams(lp);
            final int width = this.bitmap.getWidth();
            final int height = this.bitmap.getHeight();
            this.colorMainView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        // 0 and 2 are ACTION_DOWN and ACTION_MOVE: the finger is clamped into the
                        // square and only the markers and sample are refreshed, without repainting
                        // the gradient. 1 is ACTION_UP, which saves the position.
                        case 0:
                        case 2:
                            int x = (int) event.getX();
                            int y = (int) event.getY();
                            if (x < 0) {
                                x = 0;
                            }
                            if (x >= width) {
                                x = width - 1;
                            }
                            if (y < 0) {
                                y = 0;
                            }
                            if (y >= height) {
                                y = height - 1;
                            }
                            ColorPickerDialog.this.pixelX = x;
                            ColorPickerDialog.this.pixelY = y;
                            ColorPickerDialog.this.redraw(Boolean.valueOf(false));
                            break;
                        case 1:
                            SubscriptionPrefs.getInstance().putInt("PixelX", pixelX);
                            SubscriptionPrefs.getInstance().putInt("PixelY", pixelY);
                            break;
                    }
                    return true;
                }
            });
            ImageView colorLine =  this.findViewById(R.id.colorometers_colorline);
            this.lineBitmap = BitmapFactory.decodeResource(AppState.context.getResources(), R.drawable.colorometers_colorline);
            colorLine.setImageBitmap(this.lineBitmap);
            colorLine.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case 0:
                        case 2:
                            synchronized (ColorPickerDialog.this.lineBitmap) {
                                int pixelLineX = (int) event.getX();
                                if (pixelLineX < 0) {
                                    pixelLineX = 0;
                                }
                                if (pixelLineX >= ColorPickerDialog.this.lineBitmap.getWidth()) {
                                    pixelLineX = ColorPickerDialog.this.lineBitmap.getWidth() - 1;
                                }
                                // Row 4 of the strip is sampled here and is also the marker's
                                // vertical offset in redraw.
                                ColorPickerDialog.this.selectedColor = ColorPickerDialog.this.lineBitmap.getPixel(pixelLineX, 4);
                                ColorPickerDialog.this.lineX = pixelLineX;
                                ColorPickerDialog.this.redraw(Boolean.valueOf(true));
                            }
                            break;
                        // On finger-up the strip position is saved and the square repainted again
                        // for the final hue.
                        case 1:
                            SubscriptionPrefs.getInstance().putInt("ColorlineX", lineX);
                            redraw(Boolean.valueOf(true));
                            break;
                    }
                    return true;
                }
            });
            // The default position is the top-right corner, which redraw paints as the pure hue.
            this.pixelX = this.bitmap.getWidth() - 1;
            this.pixelY = 0;
            this.pickedColor = this.bitmap.getPixel(this.pixelX, this.pixelY);
            this.nowColorView = findViewById(R.id.nowcolor);
            this.oldColorView = findViewById(R.id.oldcolor);
            this.pickView = (PickView) findViewById(R.id.pickView);
            this.pickView.setLayoutParams(new RelativeLayout.LayoutParams(this.bitmap.getWidth(), this.bitmap.getHeight()));
            this.lineX = 0;
            this.colorLineView = (ColorLineView) findViewById(R.id.ColorLineView);
            this.colorLineView.setLayoutParams(new RelativeLayout.LayoutParams(this.lineBitmap.getWidth(), this.lineBitmap.getHeight()));
            ((Button) findViewById(R.id.yes)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // colorListener must be set before Yes is pressed, since it is called without
                    // a check.
                    ColorPickerDialog.this.colorListener.onColorPicked(pickedColor);
                    // A session that started from the chooser's colour and never touched the strip
                    // saves -2, so the next opening reuses the hue stored under lastPixelX.
                    if (ColorPickerDialog.this.lineX == -1) {
                        SubscriptionPrefs.getInstance().putInt("ColorlineX", -2);
                    }
                    ColorPickerDialog.this.cancel();
                }
            });
            ((Button) findViewById(R.id.cancle)).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ColorPickerDialog.this.cancel();
                }
            });
            // Saved values replace the defaults; when a key is missing, the default set above is
            // kept.
            lineX = SubscriptionPrefs.getInstance().getInt("ColorlineX", 0);
            pixelX = SubscriptionPrefs.getInstance().getInt("PixelX", pixelX);
            pixelY = SubscriptionPrefs.getInstance().getInt("PixelY", pixelY);
            // Starting from the chooser's colour resets the square to the top-right corner and
            // saves that colour under lastPixelX for a later -2 session.
            if (this.lineX == -1) {
                this.pixelX = this.bitmap.getWidth() - 1;
                this.pixelY = 0;
                this.selectedColor = AppState.colorChooser.getSelectedColor();
                SubscriptionPrefs.getInstance().putInt("lastPixelX", selectedColor);
                this.pickedColor = this.bitmap.getPixel(this.pixelX, this.pixelY);
            }else if (this.lineX==-2){
                this.selectedColor = SubscriptionPrefs.getInstance().getInt("lastPixelX", 0);
                this.pickedColor = this.bitmap.getPixel(this.pixelX, this.pixelY);
            }else  {
                this.selectedColor = this.lineBitmap.getPixel(this.lineX, 4);
            }
            redraw(Boolean.valueOf(true));
            // Both swatches show the starting colour; the old one stays fixed while the now swatch
            // follows each pick.
            this.nowColorView.setBackgroundColor(this.pickedColor);
            this.oldColorView.setBackgroundColor(this.pickedColor);
        }
    }

    public interface ColorListener {
        void onColorPicked(int color);
    }
}
