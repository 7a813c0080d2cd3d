/*
 * The constructor adds a dim node over the whole scene and the loading image on top of it. show
 * tweens alpha to 0 over 0.3 and then detaches the layer.
 */
package com.renroro.paper.view;

import com.ixtafen.paperone.R;
import com.k3d.engine.core.Scene;

import animation.AnimationListener;
import easing.Tween;
import easing.TweenValue;
import sprite.Node;

/**
 * Dims the scene and shows a loading sign while a custom cover is being made; it takes every touch
 * meanwhile. show() is called once the cover is in place: the layer fades out and leaves.
 */
public class LoadingLayer extends Node {

    public LoadingLayer() {
        // Scene-sized so that, with touchEnabled, it takes a touch anywhere on screen.
        Node dim = new Node(Scene.width, Scene.height, 1, 1);
        dim.setColor(0, 0, 0);
        dim.opacity = 0.5f;
        dim.touchEnabled = true;
        addChild(dim);
        addChild(new Node(R.drawable.imageload));
    }

    public void show() {
        Tween.create(this, 0.3f, new TweenValue("alpha", 0f)).setOnComplete(new AnimationListener() {
            @Override
            public void onComplete() {
                // Detaching only on completion lets the fade play first.
                detachFromParent();
            }
        });
    }
}
