/*
 * Builds and at once shows a full-width, content-height dialog with the dialog_tip_layer layout on
 * a transparent window background, so constructing it is enough to display it.
 */
package ixtafen.drawboard;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.ixtafen.paperone.R;

public class TipDialog extends Dialog {

	private boolean visible=false;

	public TipDialog(Context context, int theme ) {
		super(context, theme);
		Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setAttributes(lp);
         
        /*只清除FLAG_FORCE_NOT_FULLSCREEN*/
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        /*设置大小*/
        w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        // The content view is set after the window flags and size, and before the background and
        // the show call.
        this.setContentView(R.layout.dialog_tip_layer);
         
        this.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);  
        this.getWindow().setBackgroundDrawable(new ColorDrawable());
        
        // show() runs inside the constructor; callers never call it separately.
        this.show();
		
	} 

	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}
	 


	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
   

	



}
