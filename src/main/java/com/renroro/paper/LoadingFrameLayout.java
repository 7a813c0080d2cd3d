/*
 * Inflates the loadingframelayout resource as the children of this FrameLayout when it is created
 * from code.
 */
package com.renroro.paper;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.ixtafen.paperone.R;

public class LoadingFrameLayout extends FrameLayout {
    public LoadingFrameLayout(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.loadingframelayout, this);
    }

}
