/*
 * The constructor builds the whole tree once, and buildCovers empties and refills only the cover
 * pages from DataManager's space list after each create, delete or sync. Every data change takes
 * the same route: update the entity through its DAO or DataManager, push it or mark it deleted
 * through SaveHelper, then rebuild the list or retitle the one cover. Dialogs and the image
 * chooser are posted to GameContext's handler, and their results return through onScene or an
 * EventReporter event. transition is set while a space is open and blocks further opening. mode is
 * MODE_OPEN only between switchMode and either the move or the entry view's completion.
 */
package com.renroro.paper.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.EditText;

import com.ixtafen.greendao.PaperSpace;
import com.ixtafen.greendao.PicaureEntity;
import com.ixtafen.paperone.R;
import com.k3d.engine.core.Scene;
import com.k3d.engine.core.Texture;
import com.renroro.paper.Database.DataBaseHelper;
import com.renroro.paper.Database.DataManager;
import com.renroro.paper.MainPage;
import com.renroro.paper.Utils.save.SaveHelper;
import com.renroro.paper.WelcomeScene;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import app.engine.BitmapUtil;
import app.engine.GameContext;
import app.engine.GameState;
import app.engine2.SubscriptionPrefs;
import app.engine2.TouchDispatcher;
import event.EventMessage;
import event.EventParams;
import event.EventReceiver;
import events.EventReporter;
import imageutil.FadeEffect;
import ixtafen.drawboard.AppState;
import ixtafen.drawboard.BuyDialog;
import sprite.Node;
import text.TextFactory;
import util.BackgroundRunner;
import util2.StreamUtil;

/**
 * The paper spaces: a horizontal list with one cover a page, newest space first, each cover with
 * its name and a rename, a delete and a custom-cover button; over it a settings button, a VIP
 * button while not everything is unlocked, and a new-space button at the bottom. Tapping a cover
 * opens its space (PaperOpenTransition, then PaperSpaceView). When a picture is moved the
 * transition closes in MODE_OPEN: CoverEntryView asks for the target and a cover tap moves the
 * picture there. Scene work runs on the GL thread; the dialogs run on the UI thread and post their
 * result back.
 */
public class SpaceMain extends Node {
    /** A picture is being moved: tapping a cover puts it in that space. */
    public static final int MODE_OPEN = 1;
    /** Browsing: tapping a cover opens the space. */
    public static final int MODE_CLOSE = 0;

    final WelcomeScene owner;
    /**
     * Its content holds only CoverImageView children, which the cast in findCover relies on.
     */
    final ChildCullingGroup coverList;
    final Node topBar;
    final PaperPanel bottomBar;
    final Node vipButton;
    /**
     * Width scales with GameState.scale and height keeps a 3:4 ratio, so a 300-wide cover is 400
     * tall.
     */
    final float coverWidth;
    final float coverHeight;
    /** Textures shared by every cover's nodes, freed with this node. */
    final List<Texture> textures = new ArrayList<>();
    /**
     * These four serve every cover page, so they live in textures and outlive each rebuild.
     */
    final Texture spinnerTexture;
    final Texture renameTexture;
    final Texture deleteTexture;
    final Texture coverTexture;
    /**
     * Non-null from a cover tap until switchMode; cover taps are ignored meanwhile.
     */
    PaperOpenTransition transition;
    /**
     * Set only while a moved picture waits for its target space.
     */
    CoverEntryView entryView;
    int mode = MODE_CLOSE;
    /** The space whose custom cover is being picked. */
    String coverSpaceId;

    /** Refresh after a cloud sync. */
    private final EventReceiver spaceReceiver = new EventReceiver() {
        @Override
        public String onGetNameSpace() {
            // Only events reported under space_main reach this receiver.
            return "space_main";
        }

        @Override
        public void onReceive(EventMessage message) {
            if ("refresh_space".equals(message.getAction())) {
                // onLoginChanged queues the reload and rebuild through getPhysics.
                onLoginChanged();
            }
        }
    };

    /** The image picked for a custom cover, handed on by the main page. */
    private final EventReceiver resultReceiver = new EventReceiver() {
        @Override
        public String onGetNameSpace() {
            return "main";
        }

        @Override
        public void onReceive(EventMessage message) {
            // The codes arrive as strings, so the constants are turned into strings to compare. A
            // cancelled pick, or a result without an Intent, is ignored.
            if ("onActivityResult".equals(message.getAction())
                    && String.valueOf(MainPage.REQUEST_customcover_CODE).equals(message.getString("requestCode"))
                    && String.valueOf(Activity.RESULT_OK).equals(message.getString("resultCode"))
                    && message.get("data") instanceof Intent) {
                Uri uri = ((Intent) message.get("data")).getData();
                // A result without a Uri makes no cover.
                if (uri != null) {
                    chooseImage(uri);
                }
            }
        }
    };

    public SpaceMain(WelcomeScene owner) {
        this.owner = owner;
        coverWidth = 662f * GameState.scale;
        coverHeight = coverWidth * 4 / 3;
        spinnerTexture = texture(R.drawable.imageload);
        renameTexture = texture(R.drawable.space_rename);
        deleteTexture = texture(R.drawable.space_delete);
        coverTexture = texture(R.drawable.space_cover);

        Node background = new Node(Scene.width, Scene.height, 1, 1);
        background.setColor(93, 89, 88);
        addChild(background);

        coverList = new ChildCullingGroup((int) Scene.width, (int) Scene.height);
        coverList.horizontal = true;
        addChild(coverList);

        topBar = new Node();
        addChild(topBar);
        Node settings = button(topBar, texture(R.drawable.space_setting));
        // Settings sits three quarters of its width in from the left edge and one height below the
        // top inset; VIP mirrors it on the right at the same Y. With a 1080-wide scene and a
        // 100-wide button, X is -465 from the bar's origin.
        settings.setX(-Scene.width / 2 + settings.width * 0.75f);
        settings.setY(-Scene.height / 2 + Scene.topInset + settings.height);
        settings.setOnTouchListener(new Press(settings) {
            @Override
            public void onClick() {
                SpaceMain.this.owner.openSettings();
            }
        });
        vipButton = button(topBar, texture(R.drawable.space_vip));
        vipButton.setX(Scene.width / 2 - vipButton.width * 0.75f);
        vipButton.setY(settings.getY());
        vipButton.setOnTouchListener(new Press(vipButton) {
            @Override
            public void onClick() {
                showBuyDialog();
            }
        });

        Texture add = texture(R.drawable.space_add);
        // The add texture is made first because the panel's argument is derived from its height.
        bottomBar = new PaperPanel(Scene.height / 2 - add.getHeight() * 1.5f);
        addChild(bottomBar);
        Node addButton = button(bottomBar.contentView, add);
        addButton.setOnTouchListener(new Press(addButton) {
            @Override
            public void onClick() {
                askName(R.string.space_new_title, null);
            }
        });

        // The receivers are registered last, once coverList and vipButton exist, since both
        // handlers use them.
        buildCovers();
        updateVipButton();
        EventReporter.register(spaceReceiver);
        EventReporter.register(resultReceiver);
    }

    private Texture texture(int drawable) {
        // recycle true frees each decoded drawable after upload, and tracking the texture in
        // textures is what lets onRelease free it.
        Texture texture = new Texture(drawable, true);
        textures.add(texture);
        return texture;
    }

    /**
     * A node showing the shared texture, which it must not free on its own release.
     */
    private Node button(Node parent, Texture texture) {
        Node node = new Node(texture.getWidth(), texture.getHeight(), 1, 1);
        node.setTexture(texture.getTexture());
        node.autoRelease = false;
        node.touchEnabled = true;
        parent.addChild(node);
        return node;
    }

    /**
     * Press feedback, then the action when the finger lifts on the node.
     */
    private abstract static class Press extends TouchDispatcher.TouchAdapter {
        /**
         * Subclasses supply onClick; this class only adds the fade on touch down.
         */
        final Node node;

        Press(Node node) {
            this.node = node;
        }

        @Override
        public boolean onTouchDown() {
            FadeEffect.fadeOut(node);
            return false;
        }
    }

    /**
     * One cover a page, the first page showing the newest space.
     */
    void buildCovers() {
        // Always detaching child 0 empties the list; stepping an index upward would skip children
        // as they shift down.
        while (coverList.content.getChildCount() > 0) {
            ((Node) coverList.content.getChildAt(0)).detachFromParent();
        }
        List<PaperSpace> spaces = DataManager.getInstance().spaceData;
        for (int i = 0; i < spaces.size(); i++) {
            final PaperSpace space = spaces.get(i);
            String custom = space.getCoverPath();
            // isWork 1 means the cover path is a picture path, shown by its thumbnail. isWork 0,
            // set by setCoverImage, means a cover file used as it is.
            if (custom != null && space.getIsWork() == 1) {
                // the cover is a picture of the space: its thumbnail file
                custom = smallName(custom);
            }
            final CoverImageView cover = new CoverImageView(space.getCover(), custom, true);
            // Here coverPath holds the space id, not a file; findCover and movePicture read it
            // back as one.
            cover.coverPath = space.getSpaceid();
            cover.setSize(coverWidth, coverHeight);
            // Page i is centred one scene width to the right of page i-1: with width 1080, covers
            // sit at 540, 1620 and 2700 in the content.
            cover.setX(Scene.width / 2 + i * Scene.width);
            cover.setY(Scene.height / 2);
            cover.touchEnabled = true;
            cover.setOnTouchListener(new TouchDispatcher.TouchAdapter() {
                @Override
                public void onClick() {
                    onCoverClick(cover);
                }
            });

            Node spinner = new Node(spinnerTexture.getWidth(), spinnerTexture.getHeight(), 1, 1);
            spinner.setTexture(spinnerTexture.getTexture());
            // autoRelease is off so that rebuilding the list does not free the shared spinner
            // texture.
            spinner.autoRelease = false;
            cover.addChild(spinner);
            cover.spinner = spinner;

            // The label starts from a 1x1 bitmap and gets its text from showTitle below.
            TextFactory label = new TextFactory(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
            // The label and buttons are spaced past the cover's half height in units of the delete
            // texture's height: 0.75 for the label and 2 for the button row.
            label.setY(coverHeight / 2 + deleteTexture.getHeight() * 0.75f);
            cover.addChild(label);
            cover.setLabelView(label);
            cover.showTitle(space.getName());

            // under the name: delete, rename, custom cover
            Node delete = button(cover, deleteTexture);
            // Delete, rename and custom cover sit at -1/3, 0 and +1/3 of the cover width, on one
            // row.
            delete.setX(-coverWidth / 3);
            delete.setY(coverHeight / 2 + deleteTexture.getHeight() * 2);
            delete.setOnTouchListener(new Press(delete) {
                @Override
                public void onClick() {
                    // Each listener captures its own space, so a button acts on the page it was
                    // built on.
                    confirmDelete(space.getSpaceid());
                }
            });
            Node rename = button(cover, renameTexture);
            rename.setY(delete.getY());
            rename.setOnTouchListener(new Press(rename) {
                @Override
                public void onClick() {
                    askName(R.string.space_rename_title, space);
                }
            });
            Node customCover = button(cover, coverTexture);
            customCover.setX(coverWidth / 3);
            customCover.setY(delete.getY());
            customCover.setOnTouchListener(new Press(customCover) {
                @Override
                public void onClick() {
                    pickCover(space.getSpaceid());
                }
            });

            coverList.content.addChild(cover);
        }
        // At least one page wide, so an empty list still scrolls over one scene width; 3 spaces at
        // width 1080 give 3240.
        coverList.setBounds((int) (Scene.width * Math.max(1, spaces.size())), (int) Scene.height);
        // back to the first page when the list got shorter than the page shown
        float first = -Scene.width / 2;
        // Content X is -W/2 on the first page and W less for each later page; a value outside that
        // range means the shown page is gone. With W 1080 and 2 spaces the range runs from -540 to
        // -1620, so after a delete leaves 1 space, -1620 resets to -540.
        if (coverList.content.getX() > first || coverList.content.getX() < first - (spaces.size() - 1) * Scene.width) {
            coverList.content.setX(first);
        }
    }

    /**
     * The thumbnail file of a picture path: "small" of its JSON, or "small_" + the file name.
     */
    static String smallName(String picturePath) {
        try {
            // A JSON path without a small key also throws and takes the prefix form.
            return new JSONObject(picturePath).getString("small");
        } catch (JSONException e) {
            return "small_" + picturePath;
        }
    }

    void onCoverClick(CoverImageView cover) {
        // In MODE_OPEN a tap moves the picture even while the cover is still loading.
        if (mode == MODE_OPEN) {
            movePicture(cover);
            return;
        }
        // the opening page is made from the shown cover, so a cover still loading does not open
        if (transition != null || cover.getCoverView() == null) {
            return;
        }
        // Touch is turned off before the transition is added, so the covers and bars take no tap
        // while the space opens.
        setBrowsing(false);
        // The cover's world Y gives the transition its starting point.
        transition = new PaperOpenTransition(this, cover, BitmapUtil.getWorldY(cover));
        addChild(transition);
    }

    /**
     * While a space is open, its view takes the touches, not the covers and buttons below it.
     */
    private void setBrowsing(boolean browsing) {
        coverList.setTouchable(browsing);
        topBar.setTouchable(browsing);
        bottomBar.setTouchable(browsing);
    }

    /**
     * Called by PaperOpenTransition once the space has closed: MODE_OPEN after a picture's Move,
     * MODE_CLOSE otherwise.
     */
    public void switchMode(int mode) {
        // Clearing transition lets cover taps open spaces again.
        transition = null;
        setBrowsing(true);
        this.mode = mode;
        // MODE_OPEN with no picture to move falls back to MODE_CLOSE.
        if (mode == MODE_OPEN && AppState.pictureEntity != null) {
            entryView = new CoverEntryView();
            entryView.setOnCompleteListener(new CoverEntryView.CompleteListener() {
                @Override
                public void onComplete() {
                    // Ends the move state whenever the entry view reports completion.
                    SpaceMain.this.mode = MODE_CLOSE;
                    entryView = null;
                }
            });
            addChild(entryView);
        } else {
            this.mode = MODE_CLOSE;
        }
    }

    /**
     * Puts the picture being moved in the tapped space.
     */
    void movePicture(CoverImageView target) {
        PicaureEntity picture = AppState.pictureEntity;
        picture.setSpaceid(target.coverPath);
        picture.updateTime = System.currentTimeMillis();
        DataBaseHelper.getInstance().getPicaureEntityDao().update(picture);
        SaveHelper.pushPicture(picture.getCode());
        // mode returns to MODE_CLOSE before the exit animation starts, so a second tap cannot move
        // the picture again.
        mode = MODE_CLOSE;
        entryView.playExitAnimation(target);
    }

    /**
     * Shrinks the open picture back into its tile when the drawing page or the template screen
     * returns; the template screen opens from the menu, with no picture shown big.
     */
    public void closeSpaceMenu() {
        // Each link is checked because the transition may be gone, still setting up its scene, or
        // holding no preview.
        if (transition != null && transition.scene != null && transition.scene.previewSprite != null) {
            transition.startScene();
        }
    }

    public void updateVipButton() {
        // Called at build time, after a sync and when the buy dialog closes.
        vipButton.setVisible(!SubscriptionPrefs.getInstance().isAllUnlocked());
    }

    /**
     * Logging in or out may bring other spaces (a sync): the list is read again.
     */
    public void onLoginChanged() {
        // The reload runs in posted work, and the view is then asked for a frame.
        GameContext.getPhysics().post(new Runnable() {
            @Override
            public void run() {
                DataManager.getInstance().refresh();
                buildCovers();
                updateVipButton();
            }
        });
        GameContext.getGlView().requestRender();
    }

    /**
     * Deletes the space, its pictures with their files, and its custom cover file.
     */
    public void deleteSpace(String spaceId) {
        PaperSpace space = DataManager.getInstance().getSpaceObjByID(spaceId);
        if (space == null) {
            return;
        }
        File dir = GameContext.getContext().getFilesDir();
        // Each picture is marked deleted through SaveHelper before its files and its row are
        // removed.
        for (PicaureEntity picture : DataManager.getInstance().getPicetureData(spaceId)) {
            SaveHelper.markPictureDeleted(picture);
            for (String name : pictureFiles(picture.getPath())) {
                // A missing file makes delete return false, which is ignored, so the loop always
                // goes on.
                new File(dir, name).delete();
            }
            DataBaseHelper.getInstance().getPicaureEntityDao().delete(picture);
        }
        // Only a custom cover (isWork 0) owns its file; with isWork 1 the path names a picture,
        // whose files belong to that picture.
        if (space.getIsWork() == 0 && space.getCoverPath() != null) {
            new File(dir, space.getCoverPath()).delete();
        }
        SaveHelper.markSpaceDeleted(spaceId);
        DataManager.getInstance().deleteSpace(spaceId);
        // The rebuild drops the page and resets the scroll when the shown page is gone.
        buildCovers();
    }

    /**
     * The files of a picture path: the thumbnail and the layers of its JSON, or the file and its
     * "small_" copy.
     */
    static List<String> pictureFiles(String path) {
        List<String> files = new ArrayList<>();
        try {
            // A JSON with small s.png and one layer l1.png gives both names; the plain name a.png
            // gives a.png and small_a.png.
            JSONObject json = new JSONObject(path);
            files.add(json.getString("small"));
            // Hidden layers are included too, unlike in ShareActivity.renderPicture, since their
            // files belong to the picture.
            for (int i = 0; i < json.getJSONArray("big").length(); i++) {
                files.add(json.getJSONArray("big").getJSONObject(i).getString("path"));
            }
        } catch (JSONException e) {
            files.add(path);
            files.add("small_" + path);
        }
        return files;
    }

    void createSpace(String name) {
        // A random UUID, so the id needs no counter and does not repeat across devices.
        String spaceId = UUID.randomUUID().toString();
        DataManager.getInstance().createNewSpace(name, spaceId, System.currentTimeMillis());
        SaveHelper.pushSpace(spaceId);
        buildCovers();
        // Jumps to the first page, which shows the newest space.
        coverList.content.setX(-Scene.width / 2);
    }

    void renameSpace(PaperSpace space, String name) {
        space.setName(name);
        space.updateTime = System.currentTimeMillis();
        DataManager.getInstance().editSpaceName(space);
        SaveHelper.pushSpace(space.getSpaceid());
        // Only the label changes; the list is not rebuilt.
        CoverImageView cover = findCover(space.getSpaceid());
        if (cover != null) {
            cover.showTitle(name);
        }
    }

    /**
     * The custom cover made from the picked image (a file in the app's files) goes to the space
     * whose cover button was tapped.
     */
    public void setCoverImage(String fileName) {
        // coverSpaceId was set by pickCover; if that space has been deleted since, the image is
        // dropped.
        PaperSpace space = DataManager.getInstance().getSpaceObjByID(coverSpaceId);
        if (space == null) {
            return;
        }
        // isWork 0 makes the path a cover file, which buildCovers shows as it is and deleteSpace
        // deletes.
        space.setIsWork(0);
        space.setCoverPath(fileName);
        space.updateTime = System.currentTimeMillis();
        DataBaseHelper.getInstance().getPaperSapceDao().update(space);
        SaveHelper.pushSpace(space.getSpaceid());
        CoverImageView cover = findCover(space.getSpaceid());
        if (cover != null) {
            cover.setCoverPath(fileName);
        }
    }

    CoverImageView findCover(String spaceId) {
        for (int i = 0; i < coverList.content.getChildCount(); i++) {
            CoverImageView cover = (CoverImageView) coverList.content.getChildAt(i);
            if (spaceId.equals(cover.coverPath)) {
                return cover;
            }
        }
        // Null when no page has that id.
        return null;
    }

    /**
     * Opens the system's image chooser; the main page hands its result back as the event
     * "main"/"onActivityResult".
     */
    void pickCover(final String spaceId) {
        // Stored before posting so that the result, whenever it comes, knows its space.
        coverSpaceId = spaceId;
        GameContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                // The context is cast to Activity below, so it must be one for
                // startActivityForResult.
                pick.setType("image/*");
                ((Activity) GameContext.getContext()).startActivityForResult(pick, MainPage.REQUEST_customcover_CODE);
            }
        });
    }

    /**
     * Copies the picked image into a file and asks the main page to make the cover from it.
     */
    void chooseImage(final Uri uri) {
        BackgroundRunner.execute(new Runnable() {
            @Override
            public void run() {
                Context context = GameContext.getContext();
                // One fixed cache file, overwritten by each pick.
                File file = new File(context.getCacheDir(), "cover_pick");
                InputStream in = null;
                FileOutputStream out = null;
                try {
                    in = context.getContentResolver().openInputStream(uri);
                    out = new FileOutputStream(file);
                    byte[] buffer = new byte[8192];
                    // read gives -1 at the end of the stream, which ends the copy.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                } catch (Exception e) {
                    // Any failure, from opening the Uri to writing the file, is logged and sends
                    // no event, so no cover is made.
                    e.printStackTrace();
                    return;
                } finally {
                    StreamUtil.close(in);
                    StreamUtil.close(out);
                }
                // Sent after finally has closed both streams, so the receiver reads a complete
                // file.
                EventReporter.report("main", "chooseImage",
                        new EventParams.Builder().put("path", file.getPath()).build());
            }
        });
    }

    /**
     * Asks for a space name: a new space when space is null, else its new name.
     */
    void askName(final int title, final PaperSpace space) {
        GameContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                Context context = GameContext.getContext();
                final EditText input = new EditText(context);
                input.setSingleLine(true);
                input.setText(space == null ? context.getString(R.string.space_default_name) : space.getName());
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setView(input)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Trimmed; an empty name closes the dialog with no change.
                                final String name = input.getText().toString().trim();
                                if (name.isEmpty()) {
                                    return;
                                }
                                // The change runs through onScene, not inside this UI callback.
                                onScene(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (space == null) {
                                            createSpace(name);
                                        } else {
                                            renameSpace(space, name);
                                        }
                                    }
                                });
                            }
                        })
                        .show();
            }
        });
    }

    void confirmDelete(final String spaceId) {
        GameContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(GameContext.getContext())
                        .setMessage(R.string.space_delete_confirm)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The delete runs through onScene, like the result of askName.
                                onScene(new Runnable() {
                                    @Override
                                    public void run() {
                                        deleteSpace(spaceId);
                                    }
                                });
                            }
                        })
                        .show();
            }
        });
    }

    void showBuyDialog() {
        GameContext.getHandler().post(new Runnable() {
            @Override
            public void run() {
                BuyDialog dialog = new BuyDialog(GameContext.getContext());
                dialog.setDismissListener(new BuyDialog.DismissListener() {
                    @Override
                    public void onDismiss() {
                        // Re-reads the unlock state so that a purchase made in the dialog hides
                        // the VIP button.
                        updateVipButton();
                    }
                });
                dialog.show(null, "main");
            }
        });
    }

    private static void onScene(Runnable work) {
        // askName and confirmDelete send their results here so that scene changes happen outside
        // the dialog callbacks.
        GameContext.getPhysics().post(work);
        GameContext.getGlView().requestRender();
    }

    @Override
    public void onRelease() {
        // The receivers are unregistered first so that no event can rebuild covers whose textures
        // are freed below.
        EventReporter.unregister(spaceReceiver);
        EventReporter.unregister(resultReceiver);
        // Frees only textures made through texture(); the nodes, built with autoRelease off, leave
        // them to this loop.
        for (Texture texture : textures) {
            texture.release();
        }
    }
}
