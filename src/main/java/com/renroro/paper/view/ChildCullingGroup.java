/*
 * A draggable panel that, on every update, hides children lying outside a band around the visible
 * area and cancels their loading, and shows and starts loading the rest. While a drag is tracked,
 * it moves the content with the touch and latches moved once the pointer passes dragThreshold.
 * Horizontal children must be CoverImageView and vertical ones ThumbnailSprite, or the casts fail.
 */
package com.renroro.paper.view;

import app.engine.BitmapUtil;
import render.DraggablePanel;

public class ChildCullingGroup extends DraggablePanel {
    public ChildCullingGroup(int w, int h) {
        super(w, h);
    }

    // loads and shows only the children near the visible area
    @Override
    public void onUpdate() {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (horizontal) {
                // A child is culled when its left edge passes twice touchX or its right edge falls
                // below -touchX. Example: with touchX 100 and content at 0, a child with touchX 20
                // at x 160 has left edge 50+160-10 = 200, which is not above 200, so it stays; at
                // x 161 it is culled.
                if (content.getX() + touchX / 2 + content.getChildAt(i).getX() - content.getChildAt(i).touchX / 2 > touchX * 2 || content.getX() + touchX / 2 + content.getChildAt(i).getX() + content.getChildAt(i).touchX / 2 < -touchX ){
                    ((CoverImageView)content.getChildAt(i)).cancelLoad();
                    content.getChildAt(i).setVisible(false);

                }else{
                    ((CoverImageView)content.getChildAt(i)).startLoad();
                    content.getChildAt(i).setVisible(true);
                }
            }

            if (vertical) {

                // The vertical band has no margin: a child is culled as soon as its top edge
                // passes touchY or its bottom edge falls below 0.
                if (content.getY() + touchY / 2 + content.getChildAt(i).getY() - content.getChildAt(i).touchY / 2 > touchY || content.getY() + touchY / 2 + content.getChildAt(i).getY() + content.getChildAt(i).touchY / 2 < 0) {
                   ((ThumbnailSprite)content.getChildAt(i)).cancelLoad();
                    content.getChildAt(i).setVisible(false);

                }else{
                    ((ThumbnailSprite)content.getChildAt(i)).startLoad();
                    content.getChildAt(i).setVisible(true);
                }


            }

        }
        if (tracking) {
            if (horizontal) {
                // The content follows the pointer's offset from where the drag started, added to
                // the position it had then.
                float x = startX + (BitmapUtil.touchX - touchStartX);

                content.setX(x);
            }
            if (vertical) {
                float y = startY + (BitmapUtil.touchY - touchStartY);


                content.setY(y);
            }

            // moved is only set here, never cleared, so it stays true for the rest of the drag.
            if (Math.abs(BitmapUtil.touchX - touchStartX) > dragThreshold || Math.abs(BitmapUtil.touchY - touchStartY) > dragThreshold) {
                if (!moved) {
                    moved = true;
                }
            }


        }

    }
}
