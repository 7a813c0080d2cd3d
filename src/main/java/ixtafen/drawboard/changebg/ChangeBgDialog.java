/*
 * Shows a full-screen background-color dialog over the Activity held in AppState.context. The
 * constructor configures and shows the window; the widgets are wired on the first focus gain only,
 * and initialized blocks any second wiring. The chooser is seeded with the drawing view's current
 * background color. Each chooser change and the reset button write directly to
 * AppState.drawingView, and the close button cancels the dialog.
 */
package ixtafen.drawboard.changebg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;

import imageutil.EventTracker;

public class ChangeBgDialog extends Dialog {

	
	private boolean initialized =false;;

	public ChangeBgDialog(Context context, int theme ) {
		super(context, theme);
		Window w = this.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        w.setAttributes(lp);
         
        /*只清除FLAG_FORCE_NOT_FULLSCREEN*/
        w.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        /*设置大小*/
        w.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        
        this.setContentView(R.layout.change_bg_color);
         
        this.setFeatureDrawableAlpha(Window.FEATURE_OPTIONS_PANEL, 0);  
        this.getWindow().setBackgroundDrawable(new ColorDrawable());
        
        // Replaces the earlier MATCH_PARENT/WRAP_CONTENT size with the display's full pixel size;
        // AppState.context must be an Activity or the cast fails.
        Display d=((Activity)AppState.context).getWindowManager().getDefaultDisplay();
        LayoutParams p = this.getWindow().getAttributes();
        p.height = d.getHeight();
        p.width = d.getWidth();
 
        this.getWindow().setAttributes(p); 
        this.show();
		
	} 

	
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
		
	}
	 


	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Wiring happens once; later focus changes, such as returning from another window, do
		// nothing here.
		if (hasFocus && !initialized){
			ChnageBg_ColorChooser chooser=(ChnageBg_ColorChooser) findViewById(R.id.ChnageBg_ColorChooser);
			// setBgColor builds the whole chooser before the listener below is attached, so the
			// initial selection made during the build is not reported back.
			chooser.setBgColor(AppState.drawingView.getBgColor());
			chooser.setColorListener(new ChnageBg_ColorChooser.ColorChangeListener() {
				@Override
				public void onColorChanged(
						ixtafen.drawboard.changebg.ChnageBg_ColorChooser colorDialog) {
					//EventTracker点击事件接入
					EventTracker.countTarget("ChangeBGColor");
					// Each change, from either a main or a gradient button, is applied at once
					// with no confirm step.
					AppState.drawingView.setBgColor(colorDialog.getSelectedColor());
				}
			});
			
			ImageView imageview=(ImageView) findViewById(R.id.changebg_ic_resetcolor);
			imageview.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Reset writes a fixed opaque color to the drawing view only; the chooser's
					// highlight stays as it was.
					AppState.drawingView.setBgColor(Color.argb(0xff, 0xf4, 0xf3, 0xef));
				}
			});
			
			ImageView imageviewclose=(ImageView) findViewById(R.id.changebg_ic_close);
			imageviewclose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ChangeBgDialog.this.cancel();
				}
			});
			
			
			initialized=true;
		}
	}
   

	



}
