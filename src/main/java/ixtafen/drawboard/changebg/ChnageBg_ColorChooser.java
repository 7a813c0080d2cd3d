/*
 * Builds a two-row background color picker from the asset tint_color.xml, converted to JSON: the
 * array named gradient_color gives one round main button per color, and arrays gradient_color1,
 * gradient_color2 and onward give the shades for a row of rectangular gradient buttons. setBgColor
 * calls buildChooser, which inflates the layout, creates both rows and selects the given color. A
 * main click highlights and reports that color and reloads the gradient row from the array at its
 * position; a gradient click highlights and reports the shade. Highlighting gives the chosen
 * drawable a white stroke and resets the others to their fill color.
 */
package ixtafen.drawboard.changebg;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ixtafen.paperone.R;

import ixtafen.drawboard.AppState;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.XML;

@SuppressLint("UseSparseArrays")
public class ChnageBg_ColorChooser extends LinearLayout {
	
	private static final String[] defaultColors = new String[] {
			//默认背景颜色的选择
			"#000000",
			"#B7B3AA",
			"#FEFEFE", 
			"#E9643E",
			"#DDAC39",
			"#66B8A1",
			"#5AA0B4",
	};
	
	/**
	 * Number of gradient buttons buildChooser creates; gradient_color1 must hold at least this
	 * many items, or gradientColors.get throws IndexOutOfBoundsException.
	 */
	private int gradientCount = 9;
	private ArrayList<String> baseColors;  //颜色的储存处
	private ArrayList<String> gradientColors;  //颜色的储存处

	int[] colorValues;
	LinearLayout mainColorRow;
	int selectedColor;
	ColorChangeListener colorListener;
	/**
	 * Main colors in button order; indexOfColor uses it to map a color back to its gradient array.
	 */
	private ArrayList<Integer> colorList = new ArrayList<Integer>();
	private JSONArray resourceArray;
	private int strokeWidth;
	/**
	 * Drawables keyed by fill color; if a color appears twice, only the drawable stored last is
	 * kept and highlighted.
	 */
	HashMap<Integer, GradientDrawable> colorDrawables = new HashMap<Integer, GradientDrawable>();
	HashMap<Integer, GradientDrawable> gradientDrawables  = new HashMap<Integer, GradientDrawable>();

	public ChnageBg_ColorChooser(Context context, AttributeSet attrs) {
		super(context, attrs);
		strokeWidth = (int) AppState.context.getResources().getDimension(R.dimen.strokeWidth);
		
	}
	

	/**
	 * Reads a whole asset as text, joining lines with '\n' and dropping the final line end, e.g.
	 * "a\nb\n" becomes "a\nb"; an IOException while reading returns null instead of throwing.
	 */
	public static String readAssetText(String fileName,Context mCtx) throws IOException { //获取Assets目录里面的文件的方法
    	BufferedReader reader = null; 
        try { 
            StringBuilder sb = new StringBuilder(); 
            InputStream is = mCtx.getAssets().open(fileName); 
            reader = new BufferedReader(new InputStreamReader(is)); 
            String line = null; 
            boolean first = true; 
            while ((line = reader.readLine()) != null) { 
                if (first) { 
                    first = false; 
                } else { 
                    sb.append('\n'); 
                } 
                sb.append(line); 
            } 
            return sb.toString(); 
        } catch (IOException e) { 
            return null; 
        } finally { 
            if (reader != null) {
                try {
                    reader.close(); 
                } catch (IOException e) {
                }
            }
        } 
    } 
    
    /**
     * Linear search returning the first matching position or -1; the Integer is unboxed, so colors
     * compare by value.
     */
    private int indexOfColor(int color) { //返回渐变条的位置
		for (int i = 0; i < colorList.size(); i++) {
			if (colorList.get(i) == color) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Refills gradientColors with the items of every array whose name equals name, appended in
	 * array order; no match leaves the list empty, and a JSON error is printed and keeps whatever
	 * was added before it.
	 */
	private void loadGradientItems(String name) {
		gradientColors.clear();
		try {
				int mNumberOfResourceArrays = resourceArray.length();
			for (int k = 0; k < mNumberOfResourceArrays; k++) {
				JSONObject itemobject = resourceArray.getJSONObject(k);
				String NumberOfRowItem_name = itemobject.getString("name");
				if (NumberOfRowItem_name.equals(name)) {
					JSONArray items = itemobject.getJSONArray("item");
					for (int s = 0; s < items.length(); s++) {
						gradientColors.add(items.getString(s));

					}
				}

			}

		} catch (JSONException e) {

			e.printStackTrace();
		}

	}

	/**
	 * Highlights the main button, stores the color and notifies; the gradient row is left
	 * unchanged.
	 */
	private GradientDrawable selectMainColor(int color) {
		GradientDrawable selectedRect = highlightMainColor(color);
		selectedColor = color;
		if (colorListener != null)
			colorListener.onColorChanged(this);
		return selectedRect;
	}
	
	/**
	 * col is the zero-based main button position, so position 0 loads gradient_color1. Existing
	 * children are recolored in place and gradientDrawables is rebuilt from them; child k takes
	 * item k, so the array needs at least as many items as the row has children.
	 */
	private void loadGradientRow(int col) { //选择渐变条
		loadGradientItems("gradient_color" + (col + 1));
		LinearLayout targetview = (LinearLayout) findViewById(R.id.gradientcolor);
		int count = targetview.getChildCount(); 
		gradientDrawables .clear();
		for (int k = 0; k < count; k++) {
			final int j = k;
			View img = targetview.getChildAt(k);
			GradientDrawable rect = new GradientDrawable();
			rect.setShape(GradientDrawable.RECTANGLE);
			rect.setColor(Color.parseColor(gradientColors.get(k)));
			rect.setStroke(strokeWidth, Color.parseColor(gradientColors.get(k)));
			gradientDrawables.put(Color.parseColor(gradientColors.get(k)),rect);
			
			img.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// j is copied per iteration, so each button parses its own item; every reload
					// replaces these listeners.
					setSelectedColor(Color.parseColor(gradientColors.get(j)), true) ;
					}
			});
			img.setBackgroundDrawable(rect); //设置背景

		}

	}

	/**
	 * Resets every main stroke to its own fill color so it blends in, then strokes the chosen one
	 * white; returns null when the color has no main button, e.g. a gradient shade.
	 */
	private GradientDrawable highlightMainColor(int color) {
		for (int i : colorDrawables.keySet()) {
			colorDrawables.get(i).setStroke(strokeWidth,i);
		}
		if(colorDrawables.get(color) !=null){
			colorDrawables.get(color).setStroke(strokeWidth, Color.parseColor("#ffffff"));
		}
		return colorDrawables.get(color);
	}

	/**
	 * Same highlighting for the gradient row, without a return value.
	 */
	private void highlightGradient(int color) {
		for (int i : gradientDrawables .keySet()) {
			gradientDrawables .get(i).setStroke(strokeWidth,i);
		}
		if(gradientDrawables .get(color) !=null){
			gradientDrawables .get(color).setStroke(strokeWidth, Color.parseColor("#ffffff"));
		}
	}

	/**
	 * Registers the color in colorList and colorDrawables as each button is made, so colorList
	 * order matches button order.
	 */
	ImageButton createColorButton(final int color) { //创建色块
		GradientDrawable mbg = new GradientDrawable();
		mbg.setShape(GradientDrawable.OVAL);
		mbg.setColor(color);
		mbg.setStroke(strokeWidth,color);

		colorList.add(color);
		colorDrawables.put(color,mbg );
		
		ImageButton btn = new ImageButton(getContext());
		btn.setBackgroundDrawable(mbg);
		
		int btnpadding = (int) getResources().getDimension(R.dimen.color_w);
		btn.setPadding(btnpadding, btnpadding, btnpadding, btnpadding);
		
		OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View v) {
				selectMainColor(color);
				// The button's position in its parent, read at click time, picks the gradient
				// array to load.
				int selectionIdx = ((ViewGroup)btn.getParent()).indexOfChild(btn);
				loadGradientRow(selectionIdx);
			}
		};
		
		btn.setOnClickListener(onClickListener);

		return btn;
	}

	ImageButton createGradientButton(final int color) { //创建渐变条的button from a gradient color
		GradientDrawable mbg = new GradientDrawable();
		mbg.setShape(GradientDrawable.RECTANGLE);
		mbg.setColor(color);
		mbg.setStroke(strokeWidth,color);
		
		// Registered by color so highlightGradient can find this drawable before any
		// loadGradientRow runs.
		gradientDrawables .put(color,mbg);

		ImageButton btn = new ImageButton(getContext());
		btn.setBackgroundDrawable(mbg);
		
		int btnpadding = (int) getResources().getDimension(R.dimen.color_w);
		btn.setPadding(btnpadding, btnpadding, btnpadding, btnpadding);
		
		
		OnClickListener onClickListener = new OnClickListener() {
			public void onClick(View v) {
				setSelectedColor(color, true);

			}
		};
		
		
			btn.setOnClickListener(onClickListener);
		
		return btn;
	}


	public int getSelectedColor() {
		return selectedColor;
	}




	/**
	 * Order matters: parsing fills baseColors and resourceArray before inflation, and
	 * selectMainColor runs only after both rows exist so its highlight can find the drawables.
	 * Each call inflates the layout into this view again.
	 */
	void buildChooser( int selectedColor) {
		/**
		 * 根据传进来的背景色选择渐变条
		 * 
		 */	
		baseColors = new ArrayList<String>();
		gradientColors = new ArrayList<String>();
		
					
		try {
			JSONObject tint;
			// A failed asset read or malformed JSON is only printed, leaving baseColors empty, and
			// colorValues[0] then throws.
			tint = XML.toJSONObject(readAssetText("tint_color.xml",getContext()));
			JSONObject mJSONObject = tint.getJSONObject("resources");
			resourceArray = mJSONObject.getJSONArray("array");
			int mNumberOfResourceArrays = resourceArray.length();
			for (int i = 0; i < mNumberOfResourceArrays; i++) {
				JSONObject object = resourceArray.getJSONObject(i);
				String name = object.getString("name");
				if (name.equals("gradient_color")) {
					JSONArray numberOfRowItems = object.getJSONArray("item");
					for (int j = 0; j < numberOfRowItems.length(); j++) {
						baseColors.add(numberOfRowItems.getString(j));
					}
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		

		//创建主色按钮
		int color_dis =  (int) getResources().getDimension(R.dimen.color_dis);
		LayoutInflater.from(getContext()).inflate(R.layout.changebg_colorchooser, this);
		mainColorRow = (LinearLayout) this.findViewById(R.id.color_main);
		colorValues = new int[baseColors.size()];
		for (int i = 0; i < baseColors.size(); i++) {
			colorValues[i] = Color.parseColor(baseColors.get(i));
		}
		
		
		LayoutParams btnlayoutparams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btnlayoutparams.rightMargin = color_dis;
		for (int i = 0; i < colorValues.length; i++) {
			ImageButton btn = createColorButton(colorValues[i]);

			mainColorRow.addView(btn,btnlayoutparams);
		} //create color buttons
		int firstColor = colorValues[0];


		//创建渐变条个数
		LinearLayout gradientLayout = (LinearLayout) findViewById(R.id.gradientcolor);
		
		LayoutParams l1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		l1.weight = 1;
		// The gradient row is first filled from gradient_color1 whatever selectedColor is.
		loadGradientItems("gradient_color1");
		for (int k = 0; k < gradientCount; k++) {
			int col = Color.parseColor(gradientColors.get(k));
			gradientLayout.addView(createGradientButton(col),l1);
		}

				
		 
		
		// Notifies the listener if one is already set; a color that is not a main color gets no
		// main highlight.
		selectMainColor(selectedColor);
 
		
		// Only a main color maps to a gradient array; e.g. the main color at index 2 loads
		// gradient_color3, while a shade leaves the gradient_color1 row with no highlight.
		if (indexOfColor(selectedColor) != -1) {
			loadGradientRow(indexOfColor(selectedColor));
		}
	}

	/**
	 * notify is not read; the listener is called whenever it is set. Only the gradient highlight
	 * changes, and the main row keeps its highlight.
	 */
	public void setSelectedColor(int color, boolean notify) { //改变当前选中颜色
		highlightGradient(color);

		selectedColor = color;
		if (colorListener != null)
			colorListener.onColorChanged(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops all built state on detach; a later setBgColor rebuilds it from the asset.
		colorList.clear();
		colorValues=null;
		resourceArray=null;
		baseColors=null;
		gradientColors=null;
		colorDrawables .clear();
		gradientDrawables .clear();
		
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	

	/**
	 * Entry point: the chooser stays empty until this is called.
	 */
	public void setBgColor(int bgColor) {
		buildChooser(bgColor); 
		return;
	}

	public void setColorListener(ColorChangeListener colorListener) {
		this.colorListener = colorListener;
	}

	/**
	 * Receives the chooser itself; listeners read the new color with getSelectedColor.
	 */
	public interface ColorChangeListener {
		public void onColorChanged(ChnageBg_ColorChooser chooser);
	}
}
