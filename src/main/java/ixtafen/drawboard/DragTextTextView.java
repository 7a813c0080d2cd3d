/*
 * An EditText with only the two inflation constructors; DragTextControl casts its layout's text
 * field to this type.
 */
package ixtafen.drawboard;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class DragTextTextView extends EditText {

    public DragTextTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }


    public DragTextTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
