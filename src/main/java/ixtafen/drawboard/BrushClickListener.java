/*
 * Routes a tap on a pen icon to the toolbar. Four pens first go through a PermissionRequest prompt
 * named "Brush_" plus the spec label. Every other pen is selected at once.
 */
package ixtafen.drawboard;

import android.view.View;
import android.widget.ImageView;

import com.ixtafen.paperone.R;

import shape.PermissionRequest;

class BrushClickListener implements View.OnClickListener {
    final ToolBar parent;
    final ImageView view;
    final ToolSpec spec;

    BrushClickListener(ToolBar parent, ImageView view, ToolSpec spec) {
        this.parent = parent;
        this.view = view;
        this.spec = spec;
    }

    @Override
    public void onClick(View v) {
        // Only these four pen ids are gated. BrushConfirmCallback completes the selection if the
        // request is allowed.
        if (view.getId() == R.id.pen_dryink
                || view.getId() == R.id.pen_inkjet
                || view.getId() == R.id.pen_greasepaint
                || view.getId() == R.id.pen_magic
        ) {
            String name = "Brush_" + spec.label;
            PermissionRequest.request(parent.getContext(), name, new BrushConfirmCallback(this));
        } else {
            parent.selectPen(view, spec);
        }
    }
}
