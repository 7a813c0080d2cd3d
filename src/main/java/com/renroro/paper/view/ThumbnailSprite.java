/*
 * A node that loads a picture thumbnail on demand and fades it in. startLoad marks the load as
 * requested and posts to the main looper. There an AsyncTask decodes the bitmap in the background
 * from an asset, from the entity's stored small bytes, or from a file named in the path's JSON.
 * onPostExecute then queues work on the physics queue that hides loadingIndicator, adds the
 * thumbnail as a child and tweens its alpha from 0 to 1. cancelLoad stops a running task, or
 * removes the loaded thumbnail and shows the indicator again.
 */
package com.renroro.paper.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import app.engine.BitmapUtil;
import app.engine.GameContext;
import com.ixtafen.greendao.PicaureEntity;
import com.k3d.engine.core.Scene;
import sprite.Node;
import easing.Tween;
import easing.TweenValue;
import org.json.JSONException;
import org.json.JSONObject;
import shape.BitmapLoader;

public class ThumbnailSprite extends Node {

    /**
     * Without an entity, startLoad returns at once, so this node never loads anything.
     */
    public ThumbnailSprite() {
    }

    public ThumbnailSprite(int color) {
        super(color, 1, 1);
    }

    PicaureEntity entity;
    String picturePath;
    boolean loadRequested = false;
    boolean loading = false;
    protected  Node thumbnailSprite;


    private AsyncTask loadTask;
    long entityId = -1;
    /**
     * Assigned from outside; while it is null, the try blocks below return early.
     */
    public Node loadingIndicator;
    boolean fromFiles;

    public ThumbnailSprite(PicaureEntity entity, boolean fromeffect) {


        this.entity = entity;
        this.fromFiles = fromeffect;



    }

    /**
     * Reads the small key from a JSON path. A path that is not JSON falls back to a prefix, so
     * a.png becomes small_a.png.
     */
    private String extractSmallPath(String json) {
        try {
            return new JSONObject(json).getString("small");
        } catch (JSONException e) {
            String org="small_" + json;
            e.printStackTrace();
            return org;

        }


    }




    public void cancelLoad() {
        if (!loadRequested) {
            return;
        }

        if (loading) {
            if (loadTask != null) {
                // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so no thumbnail
                // gets added.
                loadTask.cancel(true);
            }
        } else {

            if(thumbnailSprite!=null){
                thumbnailSprite.detachFromParent();
                thumbnailSprite = null;
            }


            try{
                loadingIndicator.setVisible(true);
            }catch(Exception e){
                // With no indicator, the method exits here and loadRequested stays true, so
                // startLoad will not run again.
                return;
            }


        }
        // Cleared so a later startLoad can request the thumbnail again.
        loadRequested = false;
    }

    public void startLoad() {
        if (loadRequested || this.entity == null) {
            return;
        }

        final ThumbnailSprite self = this;

        loadRequested = true;
        loading = true;
        // Cleared so the posted runnable can tell that no task exists yet for this request.
        loadTask = null;


        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {

                // Re-checked on the main looper: a cancelLoad between startLoad and this post
                // clears loadRequested, and the task is then never created.
                if (!loadRequested || loadTask != null) {
                    return;
                }
                loadTask = (new AsyncTask<Void, Void, Bitmap>() {

                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        Bitmap bitmap = null;
                        try {
                            if (self.fromFiles) {
                                // The asset name is the entity's string form followed by .png.
                                bitmap = BitmapUtil.loadAssetBitmap(GameContext.getContext(), self.entity + ".png");
                            } else {
                                byte[] smallpath = self.entity.getSmallpath();
                                if(smallpath!=null) {
                                    bitmap = BitmapLoader.decodeBitmap(smallpath);
                                }else{
                                    String thumbPath1 = extractSmallPath(self.entity.getPath());
                                    // decodeFile returns null for a missing or unreadable file,
                                    // and the copy call then throws, which the catch turns into a
                                    // null bitmap. The copy yields a mutable ARGB_8888 bitmap.
                                    bitmap = BitmapFactory.decodeFile(GameContext.getContext().getFilesDir() + "/" + thumbPath1).copy(Bitmap.Config.ARGB_8888,true);
                                }
                            }

                        } catch (Exception e) {
                            // Any failure yields null, which later adds an empty Node in place of
                            // a picture.
                            return null;
                        }
                        return bitmap;
                    }

                    @Override
                    protected void onPostExecute(final Bitmap bitmap) {



                        loading = false;
                        // The node changes are handed to the physics queue rather than made on the
                        // main thread, and a render is then requested.
                        GameContext.getPhysics().queueEvent(new Runnable() {
                            @Override
                            public void run() {

                                try{
                                    loadingIndicator.setVisible(false);
                                }catch(Exception e){
                                    return;
                                }

                                if (bitmap == null) {

                                    thumbnailSprite=new Node();

                                } else {
                                    thumbnailSprite = new Node(bitmap);

                                    // Scales the thumbnail to a quarter of the screen width: a 540
                                    // px bitmap on a 1080 px screen gets 270/540 = 0.5.
                                    float sc= Scene.screenWidth*0.25f/ bitmap.getWidth();

                                    thumbnailSprite.setScale(sc,sc);
                                }


                                self.addChild(thumbnailSprite);
                                thumbnailSprite.opacity = 0;
                                Tween.create(thumbnailSprite, 0.5f, new TweenValue[]{new TweenValue("alpha", 1f)});


                            }
                        });
                        GameContext.getGlView().requestRender();
                    }
                }).execute();
            }
        });
    }



    /**
     * Shows the texture in place of the loaded thumbnail (after the picture was edited); without a
     * loaded thumbnail the next load reads the picture again. source is not used.
     */
    public void setThumbnail(String texture, Object source) {
        if (thumbnailSprite != null) {
            thumbnailSprite.replaceTexture(texture);
        }
    }

    public void setLabel(String id, String itemName) {
        // Needs a loaded thumbnail, since thumbnailSprite is null before the first load completes;
        // itemName is not used.
        thumbnailSprite.setTag(id);
    }
}
