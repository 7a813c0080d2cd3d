/*
 * Keeps render targets (framebuffer names, texture and size) by name and routes texture lookups: a
 * name with a registered target yields that target's texture, and any other name goes to the
 * shared texture manager. Targets are added by name, read by loadTexture, releaseTexture and
 * getFramebuffer, and their GL objects are deleted one by one by removeFramebuffer or all at once
 * by reset. A separate list of TextureEntry records is handed to the engine's loadTexture by
 * releasePending and then emptied. The GL calls need a GL context current on the calling thread.
 */
package com.k3d.engine.core;

import android.opengl.GLES20;
import android.util.Log;

import app.engine.GameContext;
import app.scene.SceneNode;

import java.util.ArrayList;
import java.util.HashMap;

public class FrameBufferManager {
	private HashMap<String, Object> framebuffers = new HashMap<String, Object>();
	private ArrayList<Object> pendingReleases = new ArrayList<Object>();
	/**
	 * Arguments for one deferred engine loadTexture call: the node, the texture name and the
	 * delay.
	 */
	public class TextureEntry{
		public SceneNode texture;	
		public String name; 
		public float delay;
	}
	

	public FrameBufferManager() {

	}

	public void addFramebuffer(String key, int width, int height,
			int bufferType, int[] buffers) {
		// A duplicate key is logged and ignored, so the first registration stays.
		if (framebuffers.containsKey(key)) {
			Log.e("K3dEngine", "addFramebufferID error: " + key);
		} else {
			framebuffers.put(key, new FrameBufferInfo(width, height, bufferType,
					buffers, key));
		}
	}

	public void registerRenderTarget(String key, int width, int height, int texture, int[] buffers) {
		addFramebuffer(key, width, height, texture, buffers);
	}

	public void addTexture(String key, int width, int height, int texture, int[] buffers) {
		addFramebuffer(key, width, height, texture, buffers);
	}

	/**
	 * The GL texture a node draws under name: a render target's, or a texture of
	 * GameContext.getTextures(), which then counts the node as a user.
	 */
	public TextureManager.TextureInfo loadTexture(String name) {
		FrameBufferInfo fbi = getFramebuffer(name);
		if (fbi == null) {
			return GameContext.getTextures().acquire(name);
		}
		TextureManager.TextureInfo info = new TextureManager.TextureInfo();
		info.index = fbi.texture;
		info.width = fbi.width;
		info.height = fbi.height;
		return info;
	}

	/**
	 * A node stops using the texture name. Render targets stay until removeFramebuffer.
	 */
	public void releaseTexture(String name) {
		if (getFramebuffer(name) == null) {
			GameContext.getTextures().release(name);
		}
	}

	public FrameBufferInfo getFramebuffer(String key) {
		return (FrameBufferInfo) framebuffers.get(key);
	}

	public int getCount() {
		return framebuffers.size();
	}

	public void removeFramebuffer(String key) {
		FrameBufferInfo fbi = (FrameBufferInfo) framebuffers.get(key);
      // Each delete has its own try so one failure does not skip the rest: for an unknown key
      // every step logs a NullPointerException and the final remove does nothing, while a buffers
      // array shorter than three logs the missing slots and the entry is still removed.
      try{
		GLES20.glDeleteTextures(1, new int[]{fbi.texture}, 0);
      }catch(Exception e){
    	  Log.e("K3dEngine", "glDeleteTextures:"+e.getMessage());
      }
      try{
      // Each of buffers[0], buffers[1] and buffers[2] is deleted both as a framebuffer name and as
      // a renderbuffer name.
      GLES20.glDeleteFramebuffers(1, new int[]{fbi.buffers[0]}, 0);
      }catch(Exception e){
    	  Log.e("K3dEngine", "glDeleteFramebuffers:"+e.getMessage());
      }
	 try{
		GLES20.glDeleteRenderbuffers(1, new int[]{fbi.buffers[0]}, 0);
	 }catch(Exception e){
   	  Log.e("K3dEngine", "glDeleteFramebuffers:"+e.getMessage());
	 }
     try {
     GLES20.glDeleteFramebuffers(1, new int[]{fbi.buffers[1]}, 0);
     }catch(Exception e){
    	  Log.e("K3dEngine", "glDeleteFramebuffers:"+e.getMessage());
      }
     try{
    	 GLES20.glDeleteRenderbuffers(1, new int[]{fbi.buffers[1]}, 0);
     }catch(Exception e){
   	  	 Log.e("K3dEngine", "glDeleteFramebuffers:"+e.getMessage());
     }
     
      try{
      GLES20.glDeleteFramebuffers(1, new int[]{fbi.buffers[2]}, 0); 
      }catch(Exception e){
    	  Log.e("K3dEngine", "glDeleteFramebuffers:"+e.getMessage());
      }
      try{
     GLES20.glDeleteRenderbuffers(1, new int[]{fbi.buffers[2]}, 0);
      }catch(Exception e){
    	  Log.e("K3dEngine", "glDeleteFramebuffers:"+e.getMessage());
      }

		framebuffers.remove(key);
	}
    public void releasePending(){
    
    	if(pendingReleases.size()>0){
    		int l=pendingReleases.size();
    		// The size is read once, so entries added while this loop runs fall past l and are
    		// dropped by the clear below.
    		for(int i=0;i<l;i++){
    			TextureEntry t=(TextureEntry) pendingReleases.get(i);
    			GameContext.getEngine().loadTexture(t.texture, t.name,t.delay);  
    		}
    	}
    	pendingReleases.clear();
    }
	public void reset() {
		// Keys are copied to an array first; for each target only its texture and buffers[0] are
		// deleted, and afterwards the whole map is replaced.
		Object[] keys = framebuffers.keySet().toArray();
		for (int i = 0; i < keys.length; i++) {
			final String key = (String) keys[i];
			FrameBufferInfo fb = (FrameBufferInfo) framebuffers.get(key);

			int[] tempBuffer = { fb.buffers[0] };
			GLES20.glDeleteTextures(1, new int[]{fb.texture}, 0);
			// Binds the default framebuffer (0) before the deletion.
			GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

			GLES20.glDeleteFramebuffers(1, tempBuffer, 0);
			try {
				GLES20.glDeleteRenderbuffers(1, tempBuffer, 0);
			} catch (Exception e) {
				Log.e("K3dEngine", "glDeleteRenderbuffers:" + e.getMessage());
			}
			Log.e("K3dEngine", "FrameBufferManager reset");
		}
		framebuffers = new HashMap<String, Object>();

	}

}
