/*
 * Completes a gated pen choice: when the request reports allowed, it selects the stored pen and
 * spec; a refusal does nothing.
 */
package ixtafen.drawboard;

import shape.PermissionRequest;

class BrushConfirmCallback implements PermissionRequest.PermissionCallback {
    final BrushClickListener listener;

    BrushConfirmCallback(BrushClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onConfirmed(boolean isAllow) {
        if (isAllow) {
            listener.parent.selectPen(listener.view, listener.spec);
        }
    }
}
