/*
 * A GL surface view subclass that adds a public RendererActivity reference, stored by setScene.
 */
package app.engine;

import android.content.Context;

import com.k3d.engine.GLSurfaceView11;
import com.k3d.engine.core.RendererActivity;

public class SceneView extends GLSurfaceView11{
    public RendererActivity scene;

    public SceneView(Context context) {
        super(context);
    }
    public void setScene(RendererActivity scene){
        this.scene=scene;
    }
}
