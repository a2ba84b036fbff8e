/*
 * Runs the drawing app's main screen: it renders a zoomable canvas with a HUD stage on top, turns
 * libGDX gestures into drawing operations on a DrawablePixmap, and drives the new, load, save,
 * save-as, clear and menu dialogs through the ActivityState machine. One-shot request flags in the
 * shared ToolSettings are polled by render about every 0.1 s in updateUI and forwarded as events
 * to the current state. setState sends ENTER_STATE to the new state at once, so transitions can
 * chain within one call. Dialog buttons, the permission callback and worker threads feed their
 * answers back in as events, the threads through Gdx.app.postRunnable.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;
import com.renbelor.noodlez.Helpers.UIStuff;
import com.renbelor.noodlez.Primitives.DrawingPrimitive;

import java.io.File;

/**
 * Implements Screen for the render loop and lifecycle, and GestureDetector.GestureListener for
 * canvas gestures. The detector built in the constructor sees only the input that the stage did
 * not handle first. Canvas coordinates run from 0,0 to the pixmap's width and height, because the
 * texture is drawn at 0,0 under the world camera and the gesture handlers unproject screen points
 * through that same camera.
 */
public class MainScreen implements
        Screen,
        GestureDetector.GestureListener {

    /**
     * Rows of the help dialog, in display order. Index 0 names an atlas region, which is passed
     * with the atlas to UIStuff.newImageButton to make the row's icon. Index 1 is the wrapped text
     * shown beside it. Adding an entry here adds a row to the dialog with no other change needed
     * in showHelpDialog.
     */
    public static final String[][] helpItems = {
            {"icon_circle_tiny", "Very thin line - Draws very thin lines or tiny dots depending on the selected tool."},
            {"icon_circle_small", "Thin line - Draws thin lines or small dots again depending on the selected tool."},
            {"icon_circle_normal", "Normal line - Draws normal lines or dots depending on the selected tool."},
            {"icon_circle_big", "Thick line - Draws thick lines or dots depending on the selected tool."},
            {"icon_line_normal", "Sharp edges - Selecting this will draw a normal line with sharp edges."},
            {"icon_line_neon", "Soft edges - Selecting this will draw a line with soft edges like neon or light swords."},
            {"icon_edit_anchor", "Edit anchor - When selecting a mirror mode: vertical, horizontal or circular, the mirroring happens around a anchor point. Using this tool you can move the anchor point to another location."},
            {"icon_line_curved", "Curves - Using this tool you can draw curves. Add two points and then bend the curve in the desired direction."},
            {"icon_line_straight", "Lines - Using this tool you can draw straight lines. Just add the two end points or drag a straight line."},
            {"icon_line_freehand", "Freehand - Draw freehand lines."},
            {"icon_box", "Box - Draw a rectangle by adding the two opposite corner points or just drag the box, then rotate the box in desired direction."},
            {"icon_circle", "Circle - Draw a circle by adding the center and a point on the periphery or just drag it to the desired size. Then squash the circle into an oval and rotate it in the desired direction."},
            {"icon_color_picker", "Colorpicker - Select a color on the image which you can draw with afterwards."},
            {"icon_bucket", "Floodfill - Fill an area with a color."},
            {"icon_line_spray", "Spray - Sprays random dots."},
            {"icon_line_dotted", "Dotted - Draws dotted lines."},
            {"icon_show_anchor", "Show anchor - Shows the current position of the anchor point."},
            {"icon_mirror_singular", "No mirroring - Just draw normal without any mirroring."},
            {"icon_mirror_horizontal", "Horizontal mirror - Mirror on a horizontal line."},
            {"icon_mirror_vertical", "Vertical mirror - Mirror on a vertical line."},
            {"icon_mirror_circular", "Circular mirror - Mirrors around a center point."},
            {"icon_delete", "Clear drawing - Clears the canvas."},
            {"icon_undo", "Undo - Undo the last drawing operation."},
            {"icon_redo", "Redo - If you regret undoing an operation you can redo it as long as you haven't drawn anything after pressing undo."},
            {"icon_move", "Use the move tool to move the canvas around. (Tip: You can always move around and zoom using two fingers and pinching."},
            {"icon_more", "More menu - There wasn't enough room for all the neat features of this app, I have therefore hidden the more advanced or rarely used functions here."},
            {"icon_save", "Save - Saves your work into Pictures\\Noodlez. If it hasn't been saved before you will be asked to write a filename. Also if you have cleared the canvas the filename is cleared as well and you have to write a new name."},
            {"icon_load", "Load - Loads a previous saved image from Pictures\\Noodlez. If your current work hasn't been saved yet you will be asked to save it or just continue."},
            {"icon_palette", "Palette - Draw with the current selected color."},
            {"icon_rainbow", "Rainbow - Draw lines or dots with a rainbow effect."},
            {"icon_snowflake", "Icons - Draw lines or dots with the current selected icon. The app will auto-select white in the palette but you can chose another color which the icon will be tinted with."}
    };

    /**
     * Dialog and file flow as a state machine. Each constant's handle reacts to the events it
     * cares about and silently drops the rest, because no switch has a default. When a constant
     * calls its own handle, as with CHECK_STORAGE, the flow stays in that state and no new
     * ENTER_STATE is sent. screen.setState, by contrast, moves to another constant and enters it.
     * Worker threads in the save and load methods post their result events back with
     * Gdx.app.postRunnable rather than calling handle themselves.
     */
    public enum ActivityState implements State<MainScreen, ActivityState.Event> {
        /**
         * Resting state. It does nothing on ENTER_STATE. It only turns the four requests that
         * updateUI forwards into transitions. Every other event is dropped here, including result
         * events that arrive after a flow has already returned to EDITING.
         */
        EDITING {
            @Override
            public void handle(MainScreen screen, Event event) {
                switch (event) {
                    case SAVE_IMAGE:
                        screen.setState(SAVE_IMAGE);
                        break;
                    case LOAD_IMAGE:
                        screen.setState(LOAD_IMAGE);
                        break;
                    case CLEAR_IMAGE:
                        screen.setState(CLEAR_IMAGE);
                        break;
                    case MORE_MENU:
                        screen.setState(MORE_MENU);
                        break;
                }

            }
        },
        /**
         * Entered from EDITING; ENTER_STATE opens the menu window, whose buttons send the
         * remaining events. NEW_IMAGE and SAVE_AS lead into their own flows. HELP, ABOUT and
         * PRIVACY_POLICY each open a dialog. END_OF_MORE_MENU comes from the disabled settings
         * entry or from a touch outside the menu, and returns to EDITING.
         */
        MORE_MENU {
            @Override
            public void handle(MainScreen screen, Event event) {
                switch (event) {
                    case ENTER_STATE:
                        screen.showMoreMenu();
                        break;
                    case NEW_IMAGE:
                        screen.setState(NEW_IMAGE);
                        break;
                    case SAVE_AS:
                        screen.setState(SAVE_AS_IMAGE);
                        break;
                    case HELP:
                        screen.setState(HELP);
                        break;
                    case ABOUT:
                        screen.setState(ABOUT);
                        break;
                    case PRIVACY_POLICY:
                        screen.setState(PRIVACY_POLICY);
                        break;
                    case END_OF_MORE_MENU:
                        screen.setState(EDITING);
                        break;
                }
            }
        },
        /**
         * Pass-through state. The help window is added to the stage, and the state moves straight
         * back to EDITING in the same call, because the dialog needs nothing from the state
         * machine once it is shown. ABOUT and PRIVACY_POLICY below work the same way with their
         * own dialogs.
         */
        HELP {
            @Override
            public void handle(MainScreen screen, Event event) {
                switch (event) {
                    case ENTER_STATE:
                        screen.showHelpDialog();
                        screen.setState(EDITING);
                        break;
                }
            }
        },
        ABOUT {
            @Override
            public void handle(MainScreen screen, Event event) {
                switch (event) {
                    case ENTER_STATE:
                        screen.showAboutDialog();
                        screen.setState(EDITING);
                        break;
                }
            }
        },
        PRIVACY_POLICY {
            @Override
            public void handle(MainScreen screen, Event event) {
                switch (event) {
                    case ENTER_STATE:
                        screen.showPrivacyDialog();
                        screen.setState(EDITING);
                        break;
                }
            }
        },

        /**
         * ENTER_STATE opens the size dialog. Its Okay button stores validated dimensions in
         * toolSettings before it sends CREATE_NEW_IMAGE, which is why the new pixmap can read them
         * back from there. Cancel returns to EDITING and leaves the canvas untouched.
         */
        NEW_IMAGE {
            @Override
            public void handle(MainScreen screen, Event event) {
                switch (event) {
                    case ENTER_STATE:
                        screen.showNewImageDialog();
                        break;
                    case CANCEL_NEW_IMAGE:
                        screen.setState(EDITING);
                        break;
                    case CREATE_NEW_IMAGE:
                        // Replace the old pixmap with a new one, releasing the old one's buffers
                        screen.drawablePixmap.dispose();
                        screen.drawablePixmap = new DrawablePixmap(screen.toolSettings.getNewImageWidth(), screen.toolSettings.getNewImageHeight(), Pixmap.Format.RGBA8888, screen.atlas);
                        // Camera zoom and the anchor are derived from the canvas size, so they are
                        // recomputed only after the new pixmap has been assigned. Calling them
                        // earlier would fit the view and the anchor to the old dimensions.
                        screen.centerCamera();
                        screen.centerAnchorPoint();
                        screen.setState(EDITING);
                        break;
                }
            }
        },

        /**
         * Load flow. If the image is unsaved, the user is first offered a save. Then storage must
         * be readable and permission held before the file list opens. The state stays LOAD_IMAGE
         * while the list, the delete confirmation or the permission request is on screen, so their
         * answers arrive here. Loading runs on a worker thread and ends with OK_LOADING_IMAGE or
         * ERROR_LOADING_IMAGE, and both return to EDITING.
         */
        LOAD_IMAGE {
            @Override
            public void handle(MainScreen screen, Event event) {
                switch (event) {
                    case ENTER_STATE:
                        if (screen.isImageModified()) {
                            screen.showSaveBeforeLoadDialog();
                        } else {
                            handle(screen, Event.CHECK_STORAGE);
                        }
                        break;
                    // Switches to the SAVE_IMAGE flow, whose own events then apply. That flow
                    // returns to EDITING on success, on failure and on cancel.
                    case SAVE_BEFORE_LOAD:
                        screen.setState(SAVE_IMAGE);
                        break;
                    case DONT_SAVE_BEFORE_LOAD:
                        handle(screen, Event.CHECK_STORAGE);
                        break;
                    // Readability is checked before permission. If storage is missing, the dialog
                    // is shown and the state returns to EDITING at once, so the dialog stays on
                    // screen by itself.
                    case CHECK_STORAGE:
                        if (!screen.isExternalStorageReadable()) {
                            screen.showStorageUnavailableDialog();
                            screen.setState(EDITING);
                        } else {
                            handle(screen, Event.STORAGE_AVAILABLE);
                        }
                        break;
                    // Without permission, the request is started and the state waits here. The
                    // answer comes back as PERMISSIONS_GRANTED through
                    // writeExternalPermissionGranted, or as PERMISSIONS_NOT_GRANTED from the
                    // explanation and settings dialogs.
                    case STORAGE_AVAILABLE:
                        if (!screen.hasExternalStoragePermission()) {
                            screen.askForExternalStoragePermission();
                        } else {
                            handle(screen, Event.PERMISSIONS_GRANTED);
                        }
                        break;
                    case PERMISSIONS_GRANTED:
                        screen.showFileListDialog();
                        break;
                    // The file list stores the selection in toolSettings before it sends this
                    // event. A null name becomes ERROR_LOADING_IMAGE, and so does a file that has
                    // vanished since the listing. Otherwise loading starts asynchronously, and the
                    // state stays LOAD_IMAGE until its result event arrives.
                    case FILE_SELECTED:
                        if (screen.toolSettings.getLoadFilename() == null) {
                            handle(screen, Event.ERROR_LOADING_IMAGE);
                        } else {
                            File storageDir = screen.parent.getStorageHandling().getPublicAlbumStorageDir("Noodlez");
                            File file = new File(storageDir, screen.toolSettings.getLoadFilename());
                            if (!file.exists()) {
                                handle(screen, Event.ERROR_LOADING_IMAGE);
                            } else {
                                screen.loadImageFromFile(screen.toolSettings.getLoadFilename());
                            }
                        }
                        break;
                    case ERROR_LOADING_IMAGE:
                        screen.showErrorLoadingImageDialog();
                        screen.setState(EDITING);
                        break;
                    case OK_LOADING_IMAGE:
                        screen.setState(EDITING);
                        break;
                    case CANCEL_LOAD_IMAGE:
                        screen.setState(EDITING);
                        break;
                    case PERMISSIONS_NOT_GRANTED:
                        screen.setState(EDITING);
                        break;
                    // Confirmation for a delete chosen in the file list. The list has already
                    // removed its own window and stored the name, and both answers below either
                    // reopen the list or end the flow.
                    case ASK_DELETE_IMAGE:
                        screen.showReallyDeleteDialog();
                        break;
                    // Deleting uses the same directory and the same null and existence checks as
                    // loading. After a delete, the list window is built again from disk, so it
                    // shows the folder without the removed file. The state stays LOAD_IMAGE
                    // throughout.
                    case DELETE_IMAGE:
                        if (screen.toolSettings.getDeleteFilename() == null) {
                            handle(screen, Event.ERROR_DELETING_IMAGE);
                        } else {
                            File storageDir = screen.parent.getStorageHandling().getPublicAlbumStorageDir("Noodlez");
                            File file = new File(storageDir, screen.toolSettings.getDeleteFilename());
                            if (!file.exists()) {
                                handle(screen, Event.ERROR_DELETING_IMAGE);
                            } else {
                                screen.deleteImage(screen.toolSettings.getDeleteFilename());
                                screen.showFileListDialog();
                            }
                        }
                        break;
                    case CANCEL_DELETE_IMAGE:
                        screen.showFileListDialog();
                        break;
                    case ERROR_DELETING_IMAGE:
                        screen.showErrorDeletingImageDialog();
                        screen.setState(EDITING);
                        break;
                }
            }
        },

        /**
         * Save flow for the toolbar Save request. An unmodified image returns to EDITING with
         * nothing written. Otherwise storage must be writable and permission held. The stored
         * filename is then used as it is, or a new one is asked for, and an existing file needs
         * confirmation. The write runs on a worker thread that reports OK_SAVING_IMAGE or
         * ERROR_SAVING_IMAGE.
         */
        SAVE_IMAGE {
            @Override
            public void handle(MainScreen screen, Event event) {
                switch (event) {
                    case ENTER_STATE:
                        if (screen.isImageModified()) {
                            if (!screen.isExternalStorageWritable()) {
                                screen.showStorageUnavailableDialog();
                                screen.setState(EDITING);
                            } else {
                                handle(screen, Event.STORAGE_AVAILABLE);
                            }
                        } else {
                            screen.setState(EDITING);
                        }
                        break;
                    case PERMISSIONS_GRANTED:
                        // A filename kept from an earlier save or load is reused without a prompt
                        // and without an overwrite check, because only FILENAME_ENTERED checks for
                        // an existing file. The name is emptied when the image is cleared or when
                        // the overwrite prompt is refused.
                        if (screen.getFilename().isEmpty()) {
                            handle(screen, Event.ENTER_FILENAME);
                        } else {
                            handle(screen, Event.SAVE_IMAGE);
                        }
                        break;
                    case PERMISSIONS_NOT_GRANTED:
                        screen.setState(EDITING);
                        break;
                    case CANCEL_SAVE_IMAGE:
                        screen.setState(EDITING);
                        break;
                    case ENTER_FILENAME:
                        screen.showEnterFileNameDialog();
                        break;
                    // Sent by the filename dialog after it has stored the name with .png appended.
                    // Example: typing cat1 targets cat1.png in the album folder. If that file is
                    // already there, the overwrite question comes first.
                    case FILENAME_ENTERED:
                        if (screen.fileExists(screen.getFilename())) {
                            handle(screen, Event.FILE_EXISTS);
                        } else {
                            handle(screen, Event.SAVE_IMAGE);
                        }
                        break;
                    case FILE_EXISTS:
                        screen.showFileExistsDialog();
                        break;
                    case STORAGE_AVAILABLE:
                        if (!screen.hasExternalStoragePermission()) {
                            // Permissions not granted, ask for them
                            screen.askForExternalStoragePermission();
                        } else {
                            handle(screen, Event.PERMISSIONS_GRANTED);
                        }
                        break;
                    case OVERWRITE:
                        handle(screen, Event.SAVE_IMAGE);
                        break;
                    // saveImageToFile only starts the worker thread. The state stays SAVE_IMAGE
                    // until the thread posts its result, so the OK and ERROR cases below are what
                    // finish the flow.
                    case SAVE_IMAGE:
                        screen.saveImageToFile(screen.getFilename());
                        break;
                    // Only a successful write clears the modified flag. After that, a later Load
                    // or Clear no longer asks about unsaved work.
                    case OK_SAVING_IMAGE:
                        screen.toolSettings.setImageModified(false);
                        screen.setState(EDITING);
                        break;
                    case ERROR_SAVING_IMAGE:
                        screen.showErrorSavingImageDialog();
                        screen.setState(EDITING);
                        break;
                }
            }
        },

        /**
         * Like SAVE_IMAGE, with two differences. It runs even when the image is unmodified, and
         * once permission is there it always asks for a new name instead of reusing the stored
         * one. The events after PERMISSIONS_GRANTED are handled just as in SAVE_IMAGE, including
         * the overwrite question and the async write.
         */
        SAVE_AS_IMAGE {
            @Override
            public void handle(MainScreen screen, Event event) {
                switch (event) {
                    case ENTER_STATE:
                        if (!screen.isExternalStorageWritable()) {
                            screen.showStorageUnavailableDialog();
                            screen.setState(EDITING);
                        } else {
                            handle(screen, Event.STORAGE_AVAILABLE);
                        }
                        break;
                    case PERMISSIONS_GRANTED:
                        handle(screen, Event.ENTER_FILENAME); // And always ask for filename here...
                        break;
                    case PERMISSIONS_NOT_GRANTED:
                        screen.setState(EDITING);
                        break;
                    case CANCEL_SAVE_IMAGE:
                        screen.setState(EDITING);
                        break;
                    case ENTER_FILENAME:
                        screen.showEnterFileNameDialog();
                        break;
                    case FILENAME_ENTERED:
                        if (screen.fileExists(screen.getFilename())) {
                            handle(screen, Event.FILE_EXISTS);
                        } else {
                            handle(screen, Event.SAVE_IMAGE);
                        }
                        break;
                    case FILE_EXISTS:
                        screen.showFileExistsDialog();
                        break;
                    case STORAGE_AVAILABLE:
                        if (!screen.hasExternalStoragePermission()) {
                            // Permissions not granted, ask for them
                            screen.askForExternalStoragePermission();
                        } else {
                            handle(screen, Event.PERMISSIONS_GRANTED);
                        }
                        break;
                    case OVERWRITE:
                        handle(screen, Event.SAVE_IMAGE);
                        break;
                    case SAVE_IMAGE:
                        screen.saveImageToFile(screen.getFilename());
                        break;
                    case OK_SAVING_IMAGE:
                        screen.toolSettings.setImageModified(false);
                        screen.setState(EDITING);
                        break;
                    case ERROR_SAVING_IMAGE:
                        screen.showErrorSavingImageDialog();
                        screen.setState(EDITING);
                        break;
                }
            }
        },

        /**
         * Clearing asks for confirmation only when there is unsaved work. An unmodified image is
         * cleared at once, through the same CLEAR_IMAGE_OK path that the dialog's Yes button uses.
         */
        CLEAR_IMAGE {
            @Override
            public void handle(MainScreen screen, Event event) {
                switch (event) {
                    case ENTER_STATE:
                        if (!screen.isImageModified()) {
                            handle(screen, Event.CLEAR_IMAGE_OK);
                        } else {
                            screen.showClearImageDialog();
                        }
                        break;
                    case CLEAR_IMAGE_CANCEL:
                        screen.setState(EDITING);
                        break;
                    // Besides wiping the pixels, this empties the filename. The next Save then
                    // asks for a name instead of writing over the file this image came from.
                    case CLEAR_IMAGE_OK:
                        screen.clearImage();
                        screen.toolSettings.setImageModified(false);
                        screen.toolSettings.setFilename("");
                        screen.setState(EDITING);
                        break;
                }
            }
        },
        ;


        /**
         * Events shared by all states. ENTER_STATE is sent by setState. The others come from
         * updateUI, dialog buttons, the permission callback, worker threads, or a state calling
         * its own handle.
         */
        public enum Event {
            PRIVACY_POLICY,
            ASK_DELETE_IMAGE,
            DELETE_IMAGE,
            CANCEL_DELETE_IMAGE,
            MORE_MENU,
            END_OF_MORE_MENU,
            NEW_IMAGE,
            CREATE_NEW_IMAGE,
            CANCEL_NEW_IMAGE,
            SAVE_AS,
            SETTINGS,
            HELP,
            ABOUT,
            LOAD_IMAGE,
            SAVE_BEFORE_LOAD,
            CHECK_STORAGE,
            FILE_SELECTED,
            DONT_SAVE_BEFORE_LOAD,
            CANCEL_LOAD_IMAGE,
            ERROR_LOADING_IMAGE,
            ERROR_DELETING_IMAGE,
            OK_LOADING_IMAGE,
            SAVE_IMAGE,
            ENTER_STATE,
            STORAGE_AVAILABLE,
            CANCEL_SAVE_IMAGE,
            ENTER_FILENAME,
            FILENAME_ENTERED,
            FILE_EXISTS,
            OVERWRITE,
            PERMISSIONS_GRANTED,
            PERMISSIONS_NOT_GRANTED,
            CLEAR_IMAGE,
            CLEAR_IMAGE_OK,
            CLEAR_IMAGE_CANCEL,
            ERROR_SAVING_IMAGE,
            OK_SAVING_IMAGE
        }
    }

    /**
     * Smallest distance, in canvas units, between two freehand points. Pan events closer than this
     * to the last accepted point are skipped, so slow drags do not pile up points. Example: a move
     * from 10,10 to 12,13 covers about 3.6 units and is dropped.
     */
    private static final int FREEHAND_POINT_MIN_DISTANCE = 4;
    /**
     * Midpoint of the two fingers at the previous pinch call, in screen pixels. pinch moves the
     * camera by the change from this value.
     */
    float lastMidX;
    float lastMidY;
    private Noodlez parent;
    private ToolSettings toolSettings;
    int divisions = 6;
    private SpriteBatch batch;
    private ShapeRenderer shapeRenderer;
    private OrthographicCamera camera;
    private Viewport viewport;
    private OrthographicCamera hudCamera;
    private Viewport hudViewport;
    private Stage stage;
    private Skin skin;
    private BitmapFont font;

    /**
     * Current state of the dialog and file flow. It is assigned only in setState, so each new
     * state receives its ENTER_STATE.
     */
    ActivityState activityState = ActivityState.EDITING;

    private TextureAtlas atlas;
    private DrawablePixmap drawablePixmap;
    private InputMultiplexer inputMultiplexer;
    private Toolbar toolbar;
    /**
     * True while a two-finger pinch is in progress. pinch sets it and panStop clears it. pan
     * checks it so that one-finger handling stays off during the gesture.
     */
    boolean pinching = false;
    /**
     * Zoom at the start of the current gesture. zoom scales from it, and pan and pinch use it to
     * turn finger movement into world units. It is set by centerCamera and by panStop after a
     * pinch.
     */
    private float currentZoom;
    /**
     * Seconds since updateUI last ran. render adds each frame's delta to it and resets it to 0
     * after running updateUI.
     */
    private float renderTimer = 0;
    /**
     * Centre for mirroring, in canvas coordinates. It is passed to every beginOperation and moved
     * by the anchor tool. It is reset to the canvas centre whenever a canvas is created or loaded.
     */
    private Vector2 anchorPoint = new Vector2();
    /**
     * True from the first pan event of a drag until panStop; it lets pan tell the first event of a
     * drag apart from the ones that follow.
     */
    private boolean panning = false;
    /**
     * Last freehand point accepted during the current drag, or null before the first one; panStop
     * resets it to null.
     */
    private Vector2 lastPosition = null;


    /**
     * Builds the rendering objects and two cameras, each with a 720 by 1280 FitViewport: one for
     * the canvas and one for the HUD stage. The first canvas takes its size from the defaults of a
     * fresh ToolSettings. The skin, font and atlas are fetched from the asset manager, so they
     * must already be loaded when this screen is constructed.
     */
    public MainScreen(Noodlez parent) {
        this.parent = parent;
        this.toolSettings = new ToolSettings();

        this.batch = new SpriteBatch();
        this.shapeRenderer = new ShapeRenderer();

        camera = new OrthographicCamera();
        viewport = new FitViewport(720, 1280, camera);
        hudCamera = new OrthographicCamera();

        hudViewport = new FitViewport(720, 1280, hudCamera);

        stage = new Stage(hudViewport);

        skin = parent.getGameAssets().manager.get("skin/uiskin.json");
        font = parent.getGameAssets().manager.get("Text.ttf");
        atlas = parent.getGameAssets().manager.get("game.atlas", TextureAtlas.class);
        drawablePixmap = new DrawablePixmap(toolSettings.getNewImageWidth(), toolSettings.getNewImageHeight(), Pixmap.Format.RGBA8888, atlas);
        centerAnchorPoint();
        GestureDetector gd = new GestureDetector(this);

        // The stage is added first, so HUD widgets and open dialogs get each touch before the
        // gesture detector does. A touch that the stage reports as handled never reaches the
        // canvas gestures.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        inputMultiplexer.addProcessor(gd);

        toolbar = new Toolbar(toolSettings, stage, skin, font, atlas);
    }

    /**
     * Assigns the state before sending ENTER_STATE, so an enter handler that calls setState again
     * leaves its own target as the final state. Example: setState(HELP) shows the help window,
     * then runs setState(EDITING) inside it, and activityState ends as EDITING.
     */
    private void setState(ActivityState activityState) {
        this.activityState = activityState;
        this.activityState.handle(this, ActivityState.Event.ENTER_STATE);
    }


    /**
     * Updates both viewports for the new window size with their cameras centred, then recentres
     * the canvas camera through centerCamera. Any pan or zoom done before the resize is lost.
     */
    @Override
    public void resize(int width, int height) {
        viewport.update(width, height, true);
        hudViewport.update(width, height, true);
        batch.setProjectionMatrix(camera.combined);
        centerCamera();
    }

    /**
     * Zooms so the canvas width fits the world width minus 30 units, and centres the camera on the
     * canvas, moved 192 units down so the image sits higher on screen. Example: a 1380 pixel wide
     * canvas in the 720 unit world gives zoom 1380 / 690 = 2. The same value becomes currentZoom,
     * the base for later pinch zooms.
     */
    private void centerCamera() {
        currentZoom = camera.zoom = drawablePixmap.getWidth() / (viewport.getWorldWidth() - 30);
        float centerX = drawablePixmap.getWidth() / 2f;
        float centerY = drawablePixmap.getHeight() / 2f - 192;
        camera.position.set(new Vector3(centerX, centerY, 0));
    }

    /**
     * Puts the anchor at the canvas centre. Example: for a 1024 by 768 canvas, that is 512, 384.
     */
    private void centerAnchorPoint() {
        anchorPoint.x = drawablePixmap.getWidth() / 2f;
        anchorPoint.y = drawablePixmap.getHeight() / 2f;
    }

    @Override
    public void show() {
        Gdx.input.setInputProcessor(inputMultiplexer);
    }

    /**
     * Each frame clears to black and calls refresh on the pixmap before its texture is drawn. It
     * then draws the canvas, its outline and, if enabled, the anchor cross under the canvas
     * camera, followed by the stage under the HUD camera. After more than 0.1 s of accumulated
     * time it also runs updateUI.
     */
    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        drawablePixmap.refresh();

        /* -----------  Render the image view ---------- */

        viewport.apply();
        // Both cameras are updated every frame. This also applies the camera moves that pinch
        // makes without calling update itself.
        camera.update();

        hudViewport.apply();
        hudCamera.update();

        batch.setProjectionMatrix(camera.combined);
        batch.enableBlending();
        batch.begin();
        // The texture is drawn at 0,0 without scaling. This makes canvas pixels the world units
        // that unproject returns in the gesture handlers.
        batch.draw(drawablePixmap.getTexture(), 0, 0);
        batch.end();

        // Draw white border on texture...
        shapeRenderer.setProjectionMatrix(camera.combined);
        shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
        shapeRenderer.setColor(Color.WHITE);
        // White outline drawn from -1,-1, with size width+1 by height+1, to mark the canvas bounds
        // against the black background.
        shapeRenderer.rect(-1, -1, drawablePixmap.getWidth() + 1, drawablePixmap.getHeight() + 1);
        shapeRenderer.end();

        // Draw anchor point if that option (tool) is active
        if (toolSettings.toolType == ToolSettings.ToolType.ANCHOR || toolSettings.anchor == ToolSettings.Anchor.SHOW) {
            shapeRenderer.setProjectionMatrix(camera.combined);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            shapeRenderer.setColor(Color.WHITE);
            shapeRenderer.rectLine(0, anchorPoint.y, drawablePixmap.getWidth(), anchorPoint.y, 5);
            shapeRenderer.rectLine(anchorPoint.x, 0, anchorPoint.x, drawablePixmap.getHeight(), 5);
            shapeRenderer.circle(anchorPoint.x, anchorPoint.y, 5);
            shapeRenderer.end();
        }
        // The stage delta is capped at 1/30 s so a long frame does not make stage actions jump.
        // Example: a 0.5 s frame is acted as about 0.033 s.
        stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
        stage.draw();

        renderTimer += Gdx.graphics.getDeltaTime();

        // Runs updateUI at most once per frame, once more than 0.1 s has built up. The timer is
        // set to 0 rather than reduced, so leftover time is not carried over.
        while (renderTimer > 0.1) {
            updateUI();
            renderTimer = 0;
        }
    }

    /**
     * Called from render to apply changes made by the user in the UI
     */
    private void updateUI() {
        // Consumes the one-shot request flags in toolSettings. Each flag is acted on and then
        // reset, so a request runs once. Requests that become state events go to whichever state
        // is current, and the flag is cleared whether or not that state reacts to it.
        toolbar.updateCurrentOperation(drawablePixmap.getCurrentOperation());

        // Cancelling ends the running operation through endOperation, which also pops the toolbar
        // button state pushed by beginOperation.
        if (toolSettings.cancelCurrentOperation) {
            endOperation();
            toolSettings.setCancelCurrentOperation(false);
        }
        if (toolSettings.clearImage) {
            activityState.handle(this, ActivityState.Event.CLEAR_IMAGE);
            toolSettings.clearImage = false;
        }

        // Undo and redo go straight to the pixmap, one step each, and bypass the state machine.
        if (toolSettings.undoLastCommand) {
            drawablePixmap.undo(1);
            toolSettings.undoLastCommand = false;
        }

        if (toolSettings.redoLastCommand) {
            drawablePixmap.redo(1);
            toolSettings.redoLastCommand = false;
        }

        if (toolSettings.save) {
            activityState.handle(this, ActivityState.Event.SAVE_IMAGE);
            toolSettings.save = false;
        }

        if (toolSettings.load) {
            activityState.handle(this, ActivityState.Event.LOAD_IMAGE);
            toolSettings.load = false;
        }

        if (toolSettings.showMoreSettings) {
            activityState.handle(this, ActivityState.Event.MORE_MENU);
            toolSettings.showMoreSettings = false;
        }
        if (toolSettings.colorSelected) {
            toolbar.onColorSelected();
            toolSettings.colorSelected = false;
        }

    }

    private void clearImage() {
        drawablePixmap.clear();
    }

    /**
     * Builds the target path from the album directory and the given name, then writes the PNG on a
     * new thread so that encoding does not block rendering. The outcome is posted back with
     * Gdx.app.postRunnable, so OK_SAVING_IMAGE or ERROR_SAVING_IMAGE is handled on the render
     * thread.
     */
    private void saveImageToFile(String filename) {
        File storageDir = parent.getStorageHandling().getPublicAlbumStorageDir("Noodlez");
        File file = new File(storageDir, filename);
        final FileHandle handle = new FileHandle(file);
        Pixmap pixmap = drawablePixmap.getPixmap();

        (new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = true;
                try {
                    PixmapIO.writePNG(handle, pixmap);
                } catch (GdxRuntimeException e) {
                    // The exception text is kept so that showErrorSavingImageDialog can append it
                    // to its message.
                    toolSettings.setLastErrorMessage(e.getLocalizedMessage());
                    result = false;
                }
                pixmap.dispose();

                if (result) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            activityState.handle(MainScreen.this, ActivityState.Event.OK_SAVING_IMAGE);
                        }
                    });
                } else {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            activityState.handle(MainScreen.this, ActivityState.Event.ERROR_SAVING_IMAGE);
                        }
                    });
                }
            }
        })).start();
    }

    /**
     * Checks the file on a worker thread by decoding it into a Pixmap and freeing it again. Only
     * if that succeeds does the render thread build the new canvas. A decode failure is caught,
     * its text is stored, and it is reported as ERROR_LOADING_IMAGE.
     */
    private void loadImageFromFile(final String filename) {
        (new Thread(new Runnable() {
            @Override
            public void run() {
                boolean result = true;

                try {
                    File storageDir = parent.getStorageHandling().getPublicAlbumStorageDir("Noodlez");
                    File file = new File(storageDir, filename);
                    final FileHandle handle = new FileHandle(file);
                    // Throws if the file can't be decoded as an image
                    Pixmap pixmap = new Pixmap(handle);
                    pixmap.dispose();
                    // Creating a Texture needs the GL context, so the canvas swap is posted to the
                    // render thread instead of running on this worker thread.
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            Texture texture = new Texture(handle);
                            // The new canvas takes the loaded image's size, not the size set in
                            // the New image dialog. The old canvas's buffers are released first.
                            drawablePixmap.dispose();
                            drawablePixmap = new DrawablePixmap(texture.getWidth(), texture.getHeight(), Pixmap.Format.RGBA8888, atlas);
                            drawablePixmap.newImageFromTexture(texture);
                            centerCamera();
                            centerAnchorPoint();
                            texture.dispose();
                            // The loaded file becomes the current filename, so a later Save writes
                            // back to it without asking. The load name is emptied, ready for the
                            // next selection.
                            toolSettings.setImageModified(false);
                            toolSettings.setFilename(toolSettings.getLoadFilename());
                            toolSettings.setLoadFilename("");
                            activityState.handle(MainScreen.this, ActivityState.Event.OK_LOADING_IMAGE);
                        }
                    });
                } catch (GdxRuntimeException e) {
                    toolSettings.setLastErrorMessage(e.getLocalizedMessage());
                    result = false;
                }

                if (!result) {
                    Gdx.app.postRunnable(new Runnable() {
                        @Override
                        public void run() {
                            activityState.handle(MainScreen.this, ActivityState.Event.ERROR_LOADING_IMAGE);
                        }
                    });
                }
            }
        })).start();
    }


    /**
     * Modal name prompt shared by both save flows. It accepts only ASCII letters and digits, up to
     * 20 of them. Okay stores the text with .png appended and sends FILENAME_ENTERED, while No
     * way! sends CANCEL_SAVE_IMAGE, which both save states map to EDITING. The on-screen keyboard
     * opens with the dialog and either button hides it.
     */
    public void showEnterFileNameDialog() {
        final Window window = new Window("  Enter filename", skin, "large");
        Label l = new Label("20 chars of letters and numbers", skin);
        l.setWrap(true);
        final TextField filenameTextField = new TextField("", skin);
        filenameTextField.setMaxLength(20);
        filenameTextField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                // matches tests the whole string, so the single typed character must be one of
                // a-z, A-Z or 0-9. Spaces, dots and slashes are refused.
                if (Character.toString(c).matches("^[a-zA-Z0-9]")) {
                    return true;
                }
                return false;
            }
        });
        TextButton go = new TextButton("Okay", skin);
        TextButton cancel = new TextButton("No way!", skin);

        go.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                toolSettings.setFilename(filenameTextField.getText() + ".png");
                Gdx.input.setOnscreenKeyboardVisible(false);
                activityState.handle(MainScreen.this, ActivityState.Event.FILENAME_ENTERED);
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                Gdx.input.setOnscreenKeyboardVisible(false);
                activityState.handle(MainScreen.this, ActivityState.Event.CANCEL_SAVE_IMAGE);
            }
        });

        window.add(l).padTop(30).padBottom(30).padLeft(20).expandX().fillX().center().colspan(2);
        window.row().fill().expandX();
        window.add(filenameTextField).colspan(2).pad(30);
        window.row().fillX().expandX();
        window.add(go).padLeft(30).padRight(15).padTop(30);
        window.add(cancel).padRight(30).padLeft(15).padTop(30);
        window.setSize(600, 550);
        window.setPosition(60, 530);
        // Returning true from touchDown marks the stage event as handled. The stage then reports
        // the touch as used, and the input multiplexer does not pass it on to the gesture detector
        // below the dialog.
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        // Modal makes the stage route touches outside the window to the window as well, so the
        // canvas and toolbar cannot be used while the prompt is open.
        window.setModal(true);
        Gdx.input.setOnscreenKeyboardVisible(true);
        stage.addActor(window);
        // Keyboard focus goes to the text field, so typed characters land there without the user
        // tapping it first.
        stage.setKeyboardFocus(filenameTextField);

    }

    /**
     * Asks before replacing an existing file. Yes sends OVERWRITE, which both save states turn
     * into the write. No empties the filename and opens the name prompt again.
     */
    private void showFileExistsDialog() {
        final Window window = new Window("  File exists", skin, "large");
        Label l = new Label("This file already exists!\nShould I overwrite?", skin);
        l.setAlignment(Align.center);
        TextButton ok = new TextButton("Yes", skin);
        TextButton cancel = new TextButton("No", skin);

        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.OVERWRITE);
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                toolSettings.setFilename("");
                activityState.handle(MainScreen.this, ActivityState.Event.ENTER_FILENAME);
            }
        });

        window.add(l).padLeft(30).padRight(30).colspan(2);
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30);
        window.add(cancel).padRight(30).padLeft(15).padTop(30);
        window.setSize(500, 400);
        window.setPosition(110, 680);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    /**
     * Shown only when the image is modified. Yes maps to CLEAR_IMAGE_OK and No to
     * CLEAR_IMAGE_CANCEL in the CLEAR_IMAGE state.
     */
    private void showClearImageDialog() {
        final Window window = new Window("  Clear image?", skin, "large");
        Label l = new Label("Your work has not been saved\nDo you still want to clear it?", skin);
        l.setAlignment(Align.center);
        TextButton ok = new TextButton("Yes", skin);
        TextButton cancel = new TextButton("No", skin);

        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.CLEAR_IMAGE_OK);
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.CLEAR_IMAGE_CANCEL);
            }
        });

        window.add(l).padLeft(30).padRight(30).colspan(2);
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30);
        window.add(cancel).padRight(30).padLeft(15).padTop(30);
        window.setSize(600, 400);
        window.setPosition(60, 680);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    private String getFilename() {
        return toolSettings.getFilename();
    }

    /**
     * Looks for the name in the same album directory that saveImageToFile writes to, so the
     * overwrite question matches the real target.
     */
    private boolean fileExists(String filename) {
        File storageDir = parent.getStorageHandling().getPublicAlbumStorageDir("Noodlez");
        File file = new File(storageDir, filename);
        return file.exists();
    }

    private boolean isImageModified() {
        return toolSettings.isImageModified();
    }

    private boolean isExternalStorageWritable() {
        return parent.getStorageHandling().isExternalStorageWritable();
    }

    private boolean isExternalStorageReadable() {
        return parent.getStorageHandling().isExternalStorageReadable();
    }

    private boolean hasExternalStoragePermission() {
        return parent.getStorageHandling().hasExternalStoragePermission();
    }

    /**
     * The request returns nothing. The load and save flows wait in their state for a later
     * PERMISSIONS_GRANTED or PERMISSIONS_NOT_GRANTED event.
     */
    private void askForExternalStoragePermission() {
        parent.getStorageHandling().askForExternalStoragePermission();
    }

    /**
     * Informational only. The states that show it have already returned to EDITING, so its button
     * just closes the window.
     */
    private void showStorageUnavailableDialog() {
        final Window window = new Window("  No storage?", skin, "large");
        Label l = new Label("Storage is not available,\nis your SD card inserted correctly?\n(if your device has one).", skin);
        TextButton ok = new TextButton("Yes", skin);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
            }
        });

        window.add(l).padLeft(30).padRight(30);
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30);
        window.setSize(500, 400);
        window.setPosition(110, 680);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    /**
     * Appends the stored error text from the failed write to the message. The label wraps, so a
     * long message stays inside the fixed 500 by 400 window.
     */
    private void showErrorSavingImageDialog() {
        final Window window = new Window("  Error", skin, "large");
        Label l = new Label("The image was not saved!\n" + toolSettings.getLastErrorMessage(), skin);
        l.setWrap(true);
        TextButton ok = new TextButton("Ok", skin);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
            }
        });

        window.add(l).padLeft(30).padRight(30).fill().expand();
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30);
        window.setSize(500, 400);
        window.setPosition(110, 680);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }
    /**
     * Shows the stored error text under the message, in a window that is taller than the save
     * error's.
     */
    private void showErrorLoadingImageDialog() {
        final Window window = new Window("  Error", skin, "large");
        Label l = new Label("The image was not loaded!\n" + toolSettings.getLastErrorMessage(), skin);
        l.setWrap(true);
        TextButton ok = new TextButton("Ok", skin);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
            }
        });

        window.add(l).padLeft(30).padRight(30).fill().expand();
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30).padBottom(30);
        window.setSize(500, 600);
        window.setPosition(110, 480);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }
    private void showErrorDeletingImageDialog() {
        final Window window = new Window("  Error", skin, "large");
        Label l = new Label("The image was not deleted!\n" + toolSettings.getLastErrorMessage(), skin);
        l.setWrap(true);
        TextButton ok = new TextButton("Ok", skin);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
            }
        });

        window.add(l).padLeft(30).padRight(30).fill().expand();
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30).padBottom(30);
        window.setSize(500, 600);
        window.setPosition(110, 480);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    /**
     * Explains why storage permission is needed. Try again? repeats the permission request and
     * leaves the current state waiting for the answer. Leave me alone! sends
     * PERMISSIONS_NOT_GRANTED, which the load and save states turn into a return to EDITING.
     */
    public void showWriteExternalPermissionExplanationDialog() {
        final Window window = new Window("  Storage permissions", skin, "large");
        Label l = new Label("Noodlez needs access to external storage to load and save your work", skin);
        l.setWrap(true);
        l.setAlignment(Align.center);
        TextButton ok = new TextButton("Try again?", skin);
        TextButton cancel = new TextButton("Leave me alone!", skin);

        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                parent.getStorageHandling().askForExternalStoragePermission();
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.PERMISSIONS_NOT_GRANTED);
            }
        });

        window.add(l).padLeft(30).padRight(30).fillX().colspan(2);
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(100);
        window.add(cancel).padRight(30).padLeft(15).padTop(100);
        window.setSize(600, 550);
        window.setPosition(60, 530);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    /**
     * For a permission that can only be changed in the app settings. Both buttons end the current
     * flow with PERMISSIONS_NOT_GRANTED, and Open settings? then opens the settings. The user
     * starts Load or Save again afterwards.
     */
    public void showChangeAppSettingsDialog() {
        final Window window = new Window("  Storage permissions", skin, "large");
        Label l = new Label("Noodlez needs access to external storage to load and save your work. To change permissions go to App settings.", skin);
        l.setWrap(true);
        l.setAlignment(Align.center);
        TextButton ok = new TextButton("Open settings?", skin);
        TextButton cancel = new TextButton("Not now!", skin);

        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.PERMISSIONS_NOT_GRANTED);
                parent.getStorageHandling().openAppSettings();
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.PERMISSIONS_NOT_GRANTED);
            }
        });

        window.add(l).padLeft(30).padRight(30).fillX().colspan(2);
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(60);
        window.add(cancel).padRight(30).padLeft(15).padTop(60);
        window.setSize(600, 550);
        window.setPosition(60, 530);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    /**
     * Offered on Load when the image is modified. Yes moves to the save flow, and No continues
     * loading through DONT_SAVE_BEFORE_LOAD.
     */
    public void showSaveBeforeLoadDialog() {
        final Window window = new Window("  Save your work?", skin, "large");
        Label l = new Label("Your work has not been saved!\nSave it first?", skin);
        l.setAlignment(Align.center);
        TextButton ok = new TextButton("Yes", skin);
        TextButton cancel = new TextButton("No", skin);

        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.SAVE_BEFORE_LOAD);
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.DONT_SAVE_BEFORE_LOAD);
            }
        });

        window.add(l).padLeft(30).padRight(30).colspan(2);
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30);
        window.add(cancel).padRight(30).padLeft(15).padTop(30);
        window.setSize(600, 400);
        window.setPosition(60, 680);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }
    /**
     * Names the file that the list's Delete button stored. Delete answers with DELETE_IMAGE and
     * Cancel with CANCEL_DELETE_IMAGE, and both reopen the list unless an error occurs.
     */
    public void showReallyDeleteDialog() {
        final Window window = new Window("  Are you sure?", skin, "large");
        Label l = new Label(toolSettings.getDeleteFilename() + "\nwill be gone forever!", skin);
        l.setAlignment(Align.center);
        TextButton ok = new TextButton("Delete", skin);
        TextButton cancel = new TextButton("Cancel", skin);

        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.DELETE_IMAGE);
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.CANCEL_DELETE_IMAGE);
            }
        });

        window.add(l).padLeft(30).padRight(30).colspan(2);
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30);
        window.add(cancel).padRight(30).padLeft(15).padTop(30);
        window.setSize(500, 400);
        window.setPosition(110, 680);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    private void deleteImage(String filename) {
        File storageDir = parent.getStorageHandling().getPublicAlbumStorageDir("Noodlez");
        File file = new File(storageDir, filename);
        final FileHandle handle = new FileHandle(file);
        try {
            handle.delete();
        } catch (GdxRuntimeException e) {
            // Ignored
        }

    }

    /**
     * Lists the name of every entry in the album directory, in the order FileHandle.list returns
     * them, in a scrolling list with Load, Cancel and Delete buttons. The chosen name goes into
     * toolSettings before the event is sent, because the state reads it from there. The window is
     * rebuilt from disk each time it opens, including after a delete.
     */
    private void showFileListDialog() {
        File storageDir = parent.getStorageHandling().getPublicAlbumStorageDir("Noodlez");
        final Window window = new Window("  Load image", skin, "large");
        final List<String> list = new List<String>(skin);
        Array<String> names = new Array<String>();
        FileHandle dirHandle = new FileHandle(storageDir);
        for (FileHandle handle: dirHandle.list()) {
            names.add(handle.name());
        }
        list.setItems(names);
        final ScrollPane scrollPane = new ScrollPane(list);
        TextButton ok = new TextButton("Load", skin);


        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                String filename = list.getSelected();
                toolSettings.setLoadFilename(filename);
                activityState.handle(MainScreen.this, ActivityState.Event.FILE_SELECTED);
            }
        });

        final TextButton deleteButton = new TextButton("Delete", skin);
        deleteButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Ask if user really wants to delete file
                window.remove();
                String filename = list.getSelected();
                toolSettings.setDeleteFilename(filename);
                activityState.handle(MainScreen.this, ActivityState.Event.ASK_DELETE_IMAGE);
            }
        });


        // Keeps both buttons in step with the selection. setDisabled alone changes the look but
        // does not stop the added ClickListener from firing, so touchability is switched as well.
        // With no selection both buttons are off, which also covers an empty folder.
        list.addListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                if (((List<String>) actor).getSelected() == null) {
                    ok.setDisabled(true);
                    deleteButton.setDisabled(true);
                    ok.setTouchable(Touchable.disabled);
                    deleteButton.setTouchable(Touchable.disabled);
                } else {
                    ok.setDisabled(false);
                    deleteButton.setDisabled(false);
                    ok.setTouchable(Touchable.enabled);
                    deleteButton.setTouchable(Touchable.enabled);
                }

            }
        });

        // Disable the buttons if no file is selected
        if (list.getSelected() == null) {
            ok.setDisabled(true);
            deleteButton.setDisabled(true);
            ok.setTouchable(Touchable.disabled);
            deleteButton.setTouchable(Touchable.disabled);
        }

        TextButton cancel = new TextButton("Cancel", skin);

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.CANCEL_LOAD_IMAGE);
            }
        });

        // The scroll pane spans all three button columns of the row below it.
        window.add(scrollPane).padLeft(30).padRight(30).padTop(30).colspan(3).fillX().fillY().expand();
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30).padBottom(30);
        window.add(cancel).padTop(30).padBottom(30);
        window.add(deleteButton).padRight(30).padLeft(15).padTop(30).padBottom(30);

        window.setSize(600, 900);
        window.setPosition(60, 180);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);

    }

    /**
     * Modal size prompt prefilled with the stored size. The fields take up to four digits and
     * refuse any keystroke that would push the value over 2048. Okay checks the 1 to 2048 range
     * again, because a field can still be empty or 0.
     */
    public void showNewImageDialog() {
        final Window window = new Window("  New image", skin, "large");
        Label l = new Label("Max size is 2048x2048", skin);
        Label l1 = new Label("Width", skin);
        Label l2 = new Label("Height", skin);
        final TextField widthTextField = new TextField("", skin);
        widthTextField.setText(Integer.toString(toolSettings.getNewImageWidth()));
        widthTextField.setMaxLength(4);
        widthTextField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
               // The typed character is tested as if it were appended to the current text.
               // Example: with 204 in the field, 8 gives 2048 and is accepted, while 9 gives 2049
               // and is refused. A non-digit makes the parse fail and leaves 0, and the digit test
               // then refuses it.
               int width = 0;
               try {
                   width = Integer.parseInt(textField.getText() + c);
               } catch (NumberFormatException e) {
                   // Do nothing, width should be 0 ...
               }
                if (width > 2048) { // Don't allow textfield to contain an invalid value
                    return false;
                } else {
                    if (Character.toString(c).matches("^[0-9]")) {
                        return true;
                    }
                    return false;
                }
            }
        });

        // Same rules as the width field, applied to the height.
        final TextField heightTextField = new TextField("", skin);
        heightTextField.setText(Integer.toString(toolSettings.getNewImageHeight()));
        heightTextField.setMaxLength(4);
        heightTextField.setTextFieldFilter(new TextField.TextFieldFilter() {
            @Override
            public boolean acceptChar(TextField textField, char c) {
                int height = 0;
                try {
                    height = Integer.parseInt(textField.getText() + c);
                } catch (NumberFormatException e) {
                    // Do nothing, height should be 0 ...
                }
                if (height > 2048) { // Don't allow textfield to contain an invalid value
                    return false;
                } else {
                    if (Character.toString(c).matches("^[0-9]")) {
                        return true;
                    }
                    return false;
                }
            }
        });

        TextButton ok = new TextButton("Okay", skin);
        TextButton cancel = new TextButton("No way!", skin);

        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Empty text fails to parse and leaves 0, which the range test below rejects.
                int width = 0;
                try {
                    width = Integer.parseInt(widthTextField.getText());
                } catch (NumberFormatException nfe) {
                    // Ignore
                }
                int height = 0;
                try {
                    height = Integer.parseInt(heightTextField.getText());
                } catch (NumberFormatException nfe) {
                    // Ignore
                }
                // On a bad size, only the error dialog is added. This window stays open for a
                // correction, and the state stays NEW_IMAGE.
                if (width < 1 || width > 2048 ||
                        height < 1 || height > 2048) {
                    showNewImageDimensionsErrorDialog();
                } else {
                    window.remove();
                    toolSettings.setNewImageDimensions(width, height);
                    Gdx.input.setOnscreenKeyboardVisible(false);
                    activityState.handle(MainScreen.this, ActivityState.Event.CREATE_NEW_IMAGE);
                }
            }
        });

        cancel.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                Gdx.input.setOnscreenKeyboardVisible(false);
                activityState.handle(MainScreen.this, ActivityState.Event.CANCEL_NEW_IMAGE);
            }
        });

        window.add(l).padTop(30).padBottom(30).padLeft(20).expandX().fillX().center().colspan(2);
        window.row();
        window.add(l1).expandX().fillX().padLeft(20);
        window.add(l2).expandX().fillX().padLeft(20).padRight(20);
        window.row();
        window.add(widthTextField).expandX().fillX().padLeft(20);
        window.add(heightTextField).expandX().fillX().padLeft(20).padRight(20);
        window.row();
        window.add(ok).expandX().fillX().padLeft(30).padRight(15).padTop(50);
        window.add(cancel).expandX().fillX().padRight(30).padLeft(15).padTop(50);
        window.setSize(500, 450);
        window.setPosition(110, 630);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        Gdx.input.setOnscreenKeyboardVisible(true);
        stage.addActor(window);
        stage.setKeyboardFocus(widthTextField);

    }

    /**
     * Builds one table row per helpItems entry: a 64 by 64 disabled icon button beside a wrapped
     * label. Each row is followed by a 2 unit separator row made from the atlas region black, and
     * the whole table sits in a scroll pane. The buttons get a listener that does nothing and are
     * disabled, so they serve only as icons.
     */
    private void showHelpDialog() {
        final Window window = new Window("  Help", skin, "large");

        Table helpTable = new Table();

        ChangeListener dummyListener = new ChangeListener() {
            @Override
            public void changed(ChangeEvent changeEvent, Actor actor) {
                // Do nothing, this is just a dummy image...
            }
        };

        for (String helpItem[]: helpItems) {
            ImageButton imageButton = UIStuff.newImageButton(atlas, helpItem[0], null, dummyListener);
            imageButton.setDisabled(true);
            Label helpLabel = new Label(helpItem[1], skin);
            helpLabel.setWrap(true);
            Image im = new Image(atlas.findRegion("black"));
            im.setHeight(2);
            helpTable.add(imageButton).width(64).height(64).padRight(10).align(Align.center);
            helpTable.add(helpLabel).expandX().padLeft(10).padBottom(20).padTop(20).fillX();
            helpTable.row();
            helpTable.add(im).fillX().height(2).colspan(2);
            helpTable.row();
        }

        ScrollPane scrollPane = new ScrollPane(helpTable, skin, "android-no-bg");
        TextButton ok = new TextButton("OK", skin);

        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
            }
        });

        window.add(scrollPane).expand().fill().pad(20);
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(30).padTop(30).padBottom(30);
        window.setSize(650, 1200);
        window.setPosition(35, 280);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    /**
     * Added on top of the still-open size dialog. Closing it returns the user to that dialog to
     * correct the values.
     */
    private void showNewImageDimensionsErrorDialog() {
        final Window window = new Window("  Unsupported size", skin, "large");
        Label l = new Label("Image must be between\n1x1 and 2048x2048", skin);
        l.setWrap(true);
        TextButton ok = new TextButton("Ok", skin);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
            }
        });

        window.add(l).padLeft(30).padRight(30).fill().expand();
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30).padBottom(30);
        window.setSize(500, 400);
        window.setPosition(110, 680);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    /**
     * Shows a fixed text, wrapped and aligned top-left, in a scroll pane. Ok only closes the
     * window, because the state has already returned to EDITING.
     */
    private void showAboutDialog() {
        final Window window = new Window("  About Noodlez", skin, "large");

        Label l = new Label("Noodlez v1.0\n" +
                "- By sketchdev\n\n" +
                "This app was written in my sparetime inspired by my kids giving me the necessary support " +
                "and occasional thumbs-down (tough crowd!).\n\n" +
                "This app comes in two flavours ad-based so you can try it out and a paid version (I hate ads " +
                "in app's targeted kids, but I have to make a living ;-)). Initially they are identical, but " +
                "maybe I will give the paid version a bit more love in the future.\n\n" +
                "Noodlez is a work in progress and I would love to hear what you are doing with it and how " +
                "I can improve it, just drop me an email at sketchdev@mail.example with your ideas and suggestions " +
                "and maybe they will be included in the next version.\n\n" +
                "Some of the icons used in this app are from the excellent site https://icons8.com please " +
                "pay them a visit :-)", skin);
        l.setWrap(true);
        l.setAlignment(Align.topLeft);
        ScrollPane scrollPane = new ScrollPane(l);

        TextButton ok = new TextButton("Ok", skin);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
            }
        });

        window.add(scrollPane).padLeft(10).padRight(10).padTop(20).fill().expand();
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30).padBottom(30);
        window.setSize(650, 1000);
        window.setPosition(35, 180);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    /**
     * Builds the policy as a table of heading labels, scaled to 1.2, and wrapped body labels, each
     * with a preferred width of 600, inside a vertically scrolling pane. Two blue labels open
     * external pages through Gdx.net.openURI when clicked.
     */
    private void showPrivacyDialog() {
        final Window window = new Window("  Privacy Policy", skin, "large");

        Table table = new Table();
        table.align(Align.topLeft);

        Label l0 = new Label("Privacy Policy", skin);
        l0.setFontScale(1.2f);
        l0.setWrap(true);
        l0.setAlignment(Align.topLeft);
        table.add(l0).expandX().prefWidth(600).padBottom(20).row();

        Label l1 = new Label("" +
                "Alex Sample built the Noodlez app as an Ad Supported app. This SERVICE is provided by Alex Sample at no cost and is intended for use as is.\n\n" +
                "This page is used to inform visitors regarding my policies with the collection, use, and disclosure of Personal Information if anyone decided to use my Service.\n\n" +
                "If you choose to use my Service, then you agree to the collection and use of information in relation to this policy. The Personal Information that I collect is used for providing and improving the Service. I will not use or share your information with anyone except as described in this Privacy Policy.\n\n" +
                "The terms used in this Privacy Policy have the same meanings as in our Terms and Conditions, which is accessible at Noodlez unless otherwise defined in this Privacy Policy.", skin);
        l1.setWrap(true);
        l1.setAlignment(Align.topLeft);
        table.add(l1).expandX().prefWidth(600).row();

        Label l2 = new Label("Information Collection and Use", skin);
        l2.setFontScale(1.2f);
        l2.setWrap(true);
        l2.setAlignment(Align.topLeft);
        table.add(l2).expandX().prefWidth(600).padTop(20).padBottom(20).row();

        Label l3 = new Label("For a better experience, while using our Service, I may require you to provide us with certain personally identifiable information, including but not limited to Android advertising identifier. The information that I request will be retained on your device and is not collected by me in any way.\n\n" +
                "The app does use third party services that may collect information used to identify you.\n\n" +
                "Link to privacy policy of third party service providers used by the app", skin);
        l3.setWrap(true);
        l3.setAlignment(Align.topLeft);
        table.add(l3).expandX().prefWidth(600).row();

        Label l4 = new Label("Google Play Services", skin);
        l4.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://policies.google.com/privacy");
            }
        });
        l4.setWrap(true);
        l4.setAlignment(Align.topLeft);
        l4.setColor(Color.BLUE);
        table.add(l4).expandX().prefWidth(600).padTop(20).padLeft(40).row();

        Label l5 = new Label("AdMob", skin);
        l5.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                Gdx.net.openURI("https://support.google.com/admob/answer/6128543?hl=en");
            }
        });
        l5.setWrap(true);
        l5.setAlignment(Align.topLeft);
        l5.setColor(Color.BLUE);
        table.add(l5).expandX().prefWidth(600).padBottom(20).padLeft(40).row();

        Label l6 = new Label("Log Data", skin);
        l6.setFontScale(1.2f);
        l6.setWrap(true);
        l6.setAlignment(Align.topLeft);
        table.add(l6).expandX().prefWidth(600).padTop(20).padBottom(20).row();

        Label l7 = new Label("I want to inform you that whenever you use my Service, in a case of an error in the app I collect data and information (through third party products) on your phone called Log Data. This Log Data may include information such as your device Internet Protocol (\u201cIP\u201d) address, device name, operating system version, the configuration of the app when utilizing my Service, the time and date of your use of the Service, and other statistics.", skin);
        l7.setWrap(true);
        l7.setAlignment(Align.topLeft);
        table.add(l7).expandX().prefWidth(600).row();

        Label l8 = new Label("Cookies", skin);
        l8.setFontScale(1.2f);
        l8.setWrap(true);
        l8.setAlignment(Align.topLeft);
        table.add(l8).expandX().prefWidth(600).padTop(20).padBottom(20).row();

        Label l9 = new Label("Cookies are files with a small amount of data that are commonly used as anonymous unique identifiers. These are sent to your browser from the websites that you visit and are stored on your device's internal memory.\n\n" +
                "This Service does not use these \u201ccookies\u201d explicitly. However, the app may use third party code and libraries that use \u201ccookies\u201d to collect information and improve their services. You have the option to either accept or refuse these cookies and know when a cookie is being sent to your device. If you choose to refuse our cookies, you may not be able to use some portions of this Service.", skin);
        l9.setWrap(true);
        l9.setAlignment(Align.topLeft);
        table.add(l9).expandX().prefWidth(600).row();

        Label l10 = new Label("Service Providers", skin);
        l10.setFontScale(1.2f);
        l10.setWrap(true);
        l10.setAlignment(Align.topLeft);
        table.add(l10).expandX().prefWidth(600).padTop(20).padBottom(20).row();

        Label l11 = new Label("I may employ third-party companies and individuals due to the following reasons:\n\n" +
                "To facilitate our Service\n" +
                "To provide the Service on our behalf\n" +
                "To perform Service-related services\n" +
                "To assist analyzing how Service is used.\n\n" +
                "I want to inform users of this Service that these third parties have access to your Personal Information. The reason is to perform the tasks assigned to them on our behalf. However, they are obligated not to disclose or use the information for any other purpose.", skin);
        l11.setWrap(true);
        l11.setAlignment(Align.topLeft);
        table.add(l11).expandX().prefWidth(600).row();

        Label l12 = new Label("Security", skin);
        l12.setFontScale(1.2f);
        l12.setWrap(true);
        l12.setAlignment(Align.topLeft);
        table.add(l12).expandX().prefWidth(600).padTop(20).padBottom(20).row();

        Label l13 = new Label("I value your trust in providing us your Personal Information, thus we are striving to use commercially acceptable means of protecting it. But remember that no method of transmission over the internet, or method of electronic storage is 100% secure and reliable, and I cannot guarantee its absolute security.", skin);
        l13.setWrap(true);
        l13.setAlignment(Align.topLeft);
        table.add(l13).expandX().prefWidth(600).row();

        Label l14 = new Label("Links to Other Sites", skin);
        l14.setFontScale(1.2f);
        l14.setWrap(true);
        l14.setAlignment(Align.topLeft);
        table.add(l14).expandX().prefWidth(600).padTop(20).padBottom(20).row();

        Label l15 = new Label("This Service may contain links to other sites. If you click on a third-party link, you will be directed to that site. Note that these external sites are not operated by me. Therefore, I strongly advise you to review the Privacy Policy of these websites. I have no control over and assume no responsibility for the content, privacy policies, or practices of any third-party sites or services.", skin);
        l15.setWrap(true);
        l15.setAlignment(Align.topLeft);
        table.add(l15).expandX().prefWidth(600).row();

        Label l16 = new Label("Children\u2019s Privacy", skin);
        l16.setFontScale(1.2f);
        l16.setWrap(true);
        l16.setAlignment(Align.topLeft);
        table.add(l16).expandX().prefWidth(600).padTop(20).padBottom(20).row();

        Label l17 = new Label("These Services do not address anyone under the age of 13. I do not knowingly collect personally identifiable information from children under 13. In the case I discover that a child under 13 has provided me with personal information, I immediately delete this from our servers. If you are a parent or guardian and you are aware that your child has provided us with personal information, please contact me so that I will be able to do necessary actions.", skin);
        l17.setWrap(true);
        l17.setAlignment(Align.topLeft);
        table.add(l17).expandX().prefWidth(600).row();

        Label l18 = new Label("Changes to This Privacy Policy", skin);
        l18.setFontScale(1.2f);
        l18.setWrap(true);
        l18.setAlignment(Align.topLeft);
        table.add(l18).expandX().prefWidth(600).padTop(20).padBottom(20).row();

        Label l19 = new Label("I may update our Privacy Policy from time to time. Thus, you are advised to review this page periodically for any changes. I will notify you of any changes by posting the new Privacy Policy on this page. These changes are effective immediately after they are posted on this page.", skin);
        l19.setWrap(true);
        l19.setAlignment(Align.topLeft);
        table.add(l19).expandX().prefWidth(600).row();

        Label l20 = new Label("Contact Us", skin);
        l20.setFontScale(1.2f);
        l20.setWrap(true);
        l20.setAlignment(Align.topLeft);
        table.add(l20).expandX().prefWidth(600).padTop(20).padBottom(20).row();

        Label l21 = new Label("If you have any questions or suggestions about my Privacy Policy, do not hesitate to contact me.\n\nThis privacy policy page was created at privacypolicytemplate.net and modified/generated by App Privacy Policy Generator", skin);
        l21.setWrap(true);
        l21.setAlignment(Align.topLeft);
        table.add(l21).expandX().prefWidth(600).row();

        ScrollPane scrollPane = new ScrollPane(table);
        // Horizontal scrolling is off, so the table is sized to the pane's width and the wrapped
        // labels break their lines instead of widening the content.
        scrollPane.setScrollingDisabled(true, false);
        TextButton ok = new TextButton("Ok", skin);
        ok.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
            }
        });

        window.add(scrollPane).padLeft(10).padRight(10).padTop(20).fill().expand();
        window.row().fill().expandX();
        window.add(ok).padLeft(30).padRight(15).padTop(30).padBottom(30);
        window.setSize(650, 1000);
        window.setPosition(35, 180);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
    }

    /**
     * Menu window with one button per entry. Each button removes the window first and then sends
     * its event to the MORE_MENU state. The settings entry is disabled after layout, and a touch
     * outside the window closes the menu with END_OF_MORE_MENU.
     */
    private void showMoreMenu() {
        final Window window = new Window("  Menu", skin, "large");
        TextButton newImageButton = new TextButton("New image", skin);
        newImageButton.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.NEW_IMAGE);
            }
        });
        TextButton saveAs = new TextButton("Save as", skin);
        saveAs.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.SAVE_AS);
            }
        });

        TextButton help = new TextButton("Help", skin);
        help.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.HELP);
            }
        });

        TextButton settings = new TextButton("Settings (next release)", skin);
        settings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.END_OF_MORE_MENU);
            }
        });

        TextButton about = new TextButton("About", skin);
        about.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.ABOUT);
            }
        });

        TextButton privacy = new TextButton("Privacy Policy", skin);
        privacy.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                window.remove();
                activityState.handle(MainScreen.this, ActivityState.Event.PRIVACY_POLICY);
            }
        });

        window.add(newImageButton).padTop(3).expand().fill();
        window.row();
        window.add(saveAs).padTop(3).expand().fill();
        window.row();
        window.add(help).padTop(3).expand().fill();
        window.row();
        window.add(settings).padTop(3).expand().fill();
        window.row();
        window.add(about).padTop(3).expand().fill();
        window.row();
        window.add(privacy).padTop(3).expand().fill();
        window.row();
        window.setSize(500, 700);
        window.setPosition(110, 380);
        window.addListener(new InputListener() {
            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer,
                                     int button) {
                // This will make sure that inputs are not propagated to other widgets below
                float h = window.getHeight();
                // x and y are local to the window, so a value outside 0..width or 0..height means
                // the touch landed outside it. Because the window is modal, such touches are still
                // routed to it.
                float w = window.getWidth();

                // A touch outside the menu closes it
                if (x < 0 || x > w || y < 0 || y > h) {
                    window.remove();
                    activityState.handle(MainScreen.this, ActivityState.Event.END_OF_MORE_MENU);
                }
                return true;
            }

            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                // If you want disabled buttons, execute your action here
            }
        });

        window.setModal(true);
        stage.addActor(window);
        // Touchability is turned off as well as the disabled look, because a disabled button would
        // still fire its ClickListener.
        settings.setTouchable(Touchable.disabled);
        settings.setDisabled(true);
    }


    /**
     * Entry point for a granted storage permission. The event goes to whichever state is current.
     * Only LOAD_IMAGE, SAVE_IMAGE and SAVE_AS_IMAGE react: the first opens the file list, and the
     * save states move on to the filename step.
     */
    public void writeExternalPermissionGranted() {
        activityState.handle(this, ActivityState.Event.PERMISSIONS_GRANTED);
    }

    /**
     * Contract for the state constants. K is the object a state acts on and E is the enum of
     * events it receives. ActivityState uses it with MainScreen and ActivityState.Event.
     */
    interface State<K, E extends Enum<E>> {

        void handle(K self, E event);
    }

    @Override
    public void hide() {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }


    /**
     * Frees the objects this screen created. The skin, font and atlas came from the asset manager
     * and are not disposed here.
     */
    @Override
    public void dispose() {
        batch.dispose();
        drawablePixmap.dispose();
        shapeRenderer.dispose();
        stage.dispose();
    }


    /* ----------- Action stuff follows below ---------------- */

    @Override
    public boolean touchDown(float x, float y, int pointer, int button) {
        // Touch-down on the canvas. Touches whose HUD y is below 256 are declined by returning
        // false. For the box and curve tools with an operation already open, the press position is
        // passed with false, which, per the note in pan, adds no new point.
        if (hudViewport.unproject(new Vector3(x, y, 0)).y < 256) {
            return false;
        }

        Vector3 tmpPos = viewport.unproject(new Vector3(x, y, 0));
        Vector2 position = new Vector2(tmpPos.x, tmpPos.y);

        if (toolSettings.toolType == ToolSettings.ToolType.BOX || toolSettings.toolType == ToolSettings.ToolType.CURVE) {
            if (drawablePixmap.operating()) {
                drawablePixmap.addPosition(position, false);
            }
        }
        return true;
    }



    /**
     * Handles single taps. The colour picker samples the canvas when no operation is open.
     * Freehand and line draw a one-point dot, and bucket fill fills from the tapped point. Box,
     * circle and curve add one point per tap and end when the pixmap reports the shape complete.
     * The anchor tool moves the anchor to a tap inside the canvas.
     */
    @Override
    public boolean tap(float x, float y, int count, int button) {
        if (hudViewport.unproject(new Vector3(x, y, 0)).y < 256) {
            // Ignore touches in the bottom part of the HUD
            return false;
        }

        Vector3 tmpPos = viewport.unproject(new Vector3(x, y, 0));
        Vector2 position = new Vector2(tmpPos.x, tmpPos.y);

        // The colour under the tap becomes the drawing colour, and the toolbar is refreshed to
        // show it.
        if (toolSettings.toolType == ToolSettings.ToolType.COLOR_PICKER) {
            if (!drawablePixmap.operating()) {
                Color color = drawablePixmap.getColor(position);
                toolSettings.setColor(color);
                toolbar.updateUI();
            }
        }

        // Dots call drawablePixmap directly rather than the screen's beginOperation. The operation
        // ends within this call, so the toolbar buttons need not be disabled and restored. The
        // mirror mode picks which DOT primitive type is used.
        if (toolSettings.toolType == ToolSettings.ToolType.FREEHAND || toolSettings.toolType == ToolSettings.ToolType.LINE) {
            if (!drawablePixmap.operating()) {
                if (toolSettings.mirrorType == ToolSettings.MirrorType.CIRCULAR) {
                    drawablePixmap.beginOperation(DrawingPrimitive.Type.DOT_CIRCULAR, toolSettings, anchorPoint);
                    drawablePixmap.addPosition(position, true);
                    drawablePixmap.endOperation();
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.HORIZONTAL) {
                    drawablePixmap.beginOperation(DrawingPrimitive.Type.DOT_MIRROR_HORIZONTAL, toolSettings, anchorPoint);
                    drawablePixmap.addPosition(position, true);
                    drawablePixmap.endOperation();
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.SINGULAR) {
                    drawablePixmap.beginOperation(DrawingPrimitive.Type.DOT_SINGLE, toolSettings, anchorPoint);
                    drawablePixmap.addPosition(position, true);
                    drawablePixmap.endOperation();
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.VERTICAL) {
                    drawablePixmap.beginOperation(DrawingPrimitive.Type.DOT_MIRROR_VERTICAL, toolSettings, anchorPoint);
                    drawablePixmap.addPosition(position, true);
                    drawablePixmap.endOperation();
                }
            }
        }
        if (toolSettings.toolType == ToolSettings.ToolType.BUCKET_FILL) {
            if (!drawablePixmap.operating()) {
                // No mirroring for fill
                drawablePixmap.beginOperation(DrawingPrimitive.Type.BUCKET_FILL, toolSettings, anchorPoint);
                drawablePixmap.addPosition(position, true);
                drawablePixmap.endOperation();
            }
        }

        // Multi-tap shapes. The first tap opens the operation through beginOperation, which
        // disables the toolbar function buttons, and every tap, the first included, adds a point.
        // endOperation runs only once operationComplete is true, so the toolbar stays disabled
        // until the shape has all its points.
        if (toolSettings.toolType == ToolSettings.ToolType.CURVE) {
            if (!drawablePixmap.operating()) {
                if (toolSettings.mirrorType == ToolSettings.MirrorType.CIRCULAR) {
                    beginOperation(DrawingPrimitive.Type.CURVE_CIRCULAR, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.HORIZONTAL) {
                    beginOperation(DrawingPrimitive.Type.CURVE_MIRROR_HORIZONTAL, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.SINGULAR) {
                    beginOperation(DrawingPrimitive.Type.CURVE_SINGLE, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.VERTICAL) {
                    beginOperation(DrawingPrimitive.Type.CURVE_MIRROR_VERTICAL, toolSettings, anchorPoint);
                }
            }
            drawablePixmap.addPosition(position, true);
            if (drawablePixmap.operationComplete()) {
                endOperation();
            }
        }
        if (toolSettings.toolType == ToolSettings.ToolType.BOX) {
            if (!drawablePixmap.operating()) {
                if (toolSettings.mirrorType == ToolSettings.MirrorType.CIRCULAR) {
                    beginOperation(DrawingPrimitive.Type.BOX_CIRCULAR, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.HORIZONTAL) {
                    beginOperation(DrawingPrimitive.Type.BOX_MIRROR_HORIZONTAL, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.SINGULAR) {
                    beginOperation(DrawingPrimitive.Type.BOX_SINGLE, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.VERTICAL) {
                    beginOperation(DrawingPrimitive.Type.BOX_MIRROR_VERTICAL, toolSettings, anchorPoint);
                }
            }
            drawablePixmap.addPosition(position, true);
            if (drawablePixmap.operationComplete()) {
                endOperation();
            }
        }

        if (toolSettings.toolType == ToolSettings.ToolType.CIRCLE) {
            if (!drawablePixmap.operating()) {
                if (toolSettings.mirrorType == ToolSettings.MirrorType.CIRCULAR) {
                    beginOperation(DrawingPrimitive.Type.CIRCLE_CIRCULAR, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.HORIZONTAL) {
                    beginOperation(DrawingPrimitive.Type.CIRCLE_MIRROR_HORIZONTAL, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.SINGULAR) {
                    beginOperation(DrawingPrimitive.Type.CIRCLE_SINGLE, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.VERTICAL) {
                    beginOperation(DrawingPrimitive.Type.CIRCLE_MIRROR_VERTICAL, toolSettings, anchorPoint);
                }
            }
            drawablePixmap.addPosition(position, true);
            if (drawablePixmap.operationComplete()) {
                endOperation();
            }
        }

        // A tap outside 0..width by 0..height of the canvas leaves the anchor where it is.
        if (toolSettings.toolType == ToolSettings.ToolType.ANCHOR) {
            if (position.x >= 0 && position.y >= 0 && position.x < drawablePixmap.getWidth() && position.y < drawablePixmap.getHeight()) {
                anchorPoint.set(position);
            }
        }

        return true;
    }

    /**
     * Wraps the pixmap call so that the toolbar's function button state is pushed and the buttons
     * are disabled while the operation is open. Every call must be matched by endOperation, which
     * pops that state again.
     */
    void beginOperation(DrawingPrimitive.Type type, ToolSettings toolSettings, Vector2 anchorPoint) {
        drawablePixmap.beginOperation(type, toolSettings, anchorPoint);
        toolbar.pushFunctionButtonState();
        toolbar.disableFunctionButtons(true);
    }

    void endOperation() {
        drawablePixmap.endOperation();
        toolbar.popFunctionButtonState();
    }

    /**
     * Rotates a point around the anchor by angle degrees, counter-clockwise in the y-up canvas
     * space, using the usual 2D rotation about a centre. Example: anchor 100,100, point 200,100
     * and angle 90 give about 100,200. A new vector is returned and the input point is left
     * unchanged.
     */
    public Vector2 rotateAroundAnchor(Vector2 point, float angle) {
        Vector2 outputPoint = new Vector2();
        double radians = (float) Math.toRadians(angle);
        outputPoint.x =(float) (Math.cos(radians) * (point.x - anchorPoint.x)
                - Math.sin(radians) * (point.y - anchorPoint.y) + anchorPoint.x);
        outputPoint.y =(float) (Math.sin(radians) * (point.x - anchorPoint.x)
                + Math.cos(radians) * (point.y - anchorPoint.y) + anchorPoint.y);
        return outputPoint;
    }


    @Override
    public boolean longPress(float x, float y) {

        return true;
    }

    @Override
    public boolean fling(float velocityX, float velocityY, int button) {

        return true;
    }

    /**
     * Handles drags, ignored while pinching or when the finger is in the bottom HUD area. The
     * first event of a drag opens the operation for freehand and line, and for box, circle and
     * curve when none is open. Later events feed positions into the open operation. The move tool
     * moves the camera, and the colour picker and anchor tools follow the finger.
     */
    @Override
    public boolean pan(float x, float y, float deltaX, float deltaY) {
        if (pinching) {
            return false;
        }

        if (hudViewport.unproject(new Vector3(x, y, 0)).y < 256) {
            // Ignore touches in the bottom part of the HUD
            return false;
        }

        Vector3 tmpPos = viewport.unproject(new Vector3(x, y, 0));
        Vector2 position = new Vector2(tmpPos.x, tmpPos.y);
        boolean firstPan = false;

        if (!panning) {
            panning = true;
            firstPan = true;
        }
        if (toolSettings.toolType == ToolSettings.ToolType.COLOR_PICKER) {
            Color color = drawablePixmap.getColor(position);
            toolSettings.setColor(color);
            toolbar.updateUI();
        }

        if (toolSettings.toolType == ToolSettings.ToolType.MOVE) {
            // deltaX and deltaY are in screen pixels. Multiplying by currentZoom converts them to
            // world units, and the y sign is flipped because screen y grows downwards. Example: at
            // zoom 2, a 10 pixel drag to the right moves the camera 20 units left, so the image
            // follows the finger.
            camera.translate(-deltaX * currentZoom, deltaY * currentZoom);
            // The camera centre is clamped to the canvas rectangle, so some part of the image
            // always stays under the centre of the view.
            if (camera.position.x > drawablePixmap.getWidth()) {
                camera.position.x = drawablePixmap.getWidth();
            } else if (camera.position.x < 0) {
                camera.position.x = 0;
            }
            if (camera.position.y > drawablePixmap.getHeight()) {
                camera.position.y = drawablePixmap.getHeight();
            } else if (camera.position.y < 0) {
                camera.position.y = 0;
            }
            camera.update();
        }

        if (toolSettings.toolType == ToolSettings.ToolType.FREEHAND) {
            // A new freehand point is accepted only beyond FREEHAND_POINT_MIN_DISTANCE from the
            // previous one. panStop resets lastPosition to null, so the first event of the next
            // drag passes this test and opens the operation.
            if (lastPosition == null || position.dst(lastPosition) > FREEHAND_POINT_MIN_DISTANCE) {
                lastPosition = position;
                if (firstPan) {
                    if (toolSettings.mirrorType == ToolSettings.MirrorType.CIRCULAR) {
                        beginOperation(DrawingPrimitive.Type.FREEHAND_CIRCULAR, toolSettings, anchorPoint);
                    } else if (toolSettings.mirrorType == ToolSettings.MirrorType.HORIZONTAL) {
                        beginOperation(DrawingPrimitive.Type.FREEHAND_MIRROR_HORIZONTAL, toolSettings, anchorPoint);
                    } else if (toolSettings.mirrorType == ToolSettings.MirrorType.SINGULAR) {
                        beginOperation(DrawingPrimitive.Type.FREEHAND_SINGLE, toolSettings, anchorPoint);
                    } else if (toolSettings.mirrorType == ToolSettings.MirrorType.VERTICAL) {
                        beginOperation(DrawingPrimitive.Type.FREEHAND_MIRROR_VERTICAL, toolSettings, anchorPoint);
                    }
                }
                drawablePixmap.addPosition(position, true);
            }
        }

        // The line primitive receives every drag position, starting with the position that opens
        // it.
        if (toolSettings.toolType == ToolSettings.ToolType.LINE) {
            if (firstPan) {
                if (toolSettings.mirrorType == ToolSettings.MirrorType.CIRCULAR) {
                    beginOperation(DrawingPrimitive.Type.LINE_CIRCULAR, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.HORIZONTAL) {
                    beginOperation(DrawingPrimitive.Type.LINE_MIRROR_HORIZONTAL, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.SINGULAR) {
                    beginOperation(DrawingPrimitive.Type.LINE_SINGLE, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.VERTICAL) {
                    beginOperation(DrawingPrimitive.Type.LINE_MIRROR_VERTICAL, toolSettings, anchorPoint);
                }
            }
            drawablePixmap.addPosition(position, true);
        }
        if (toolSettings.toolType == ToolSettings.ToolType.BOX) {
            // A fresh drag opens the shape and adds its first point. If a box is already open from
            // earlier taps, the drag positions are passed with false, so no point is added.
            if (firstPan && !drawablePixmap.operating()) {
                if (toolSettings.mirrorType == ToolSettings.MirrorType.CIRCULAR) {
                    beginOperation(DrawingPrimitive.Type.BOX_CIRCULAR, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.HORIZONTAL) {
                    beginOperation(DrawingPrimitive.Type.BOX_MIRROR_HORIZONTAL, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.SINGULAR) {
                    beginOperation(DrawingPrimitive.Type.BOX_SINGLE, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.VERTICAL) {
                    beginOperation(DrawingPrimitive.Type.BOX_MIRROR_VERTICAL, toolSettings, anchorPoint);
                }
                drawablePixmap.addPosition(position, true);
            } else {
                drawablePixmap.addPosition(position, false);
            }
        }
        if (toolSettings.toolType == ToolSettings.ToolType.CIRCLE) {
            if (firstPan && !drawablePixmap.operating()) {
                if (toolSettings.mirrorType == ToolSettings.MirrorType.CIRCULAR) {
                    beginOperation(DrawingPrimitive.Type.CIRCLE_CIRCULAR, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.HORIZONTAL) {
                    beginOperation(DrawingPrimitive.Type.CIRCLE_MIRROR_HORIZONTAL, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.SINGULAR) {
                    beginOperation(DrawingPrimitive.Type.CIRCLE_SINGLE, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.VERTICAL) {
                    beginOperation(DrawingPrimitive.Type.CIRCLE_MIRROR_VERTICAL, toolSettings, anchorPoint);
                }
                drawablePixmap.addPosition(position, true);
            } else {
                drawablePixmap.addPosition(position, false);
            }
        }
        if (toolSettings.toolType == ToolSettings.ToolType.CURVE) {

            if (firstPan && !drawablePixmap.operating()) {
                if (toolSettings.mirrorType == ToolSettings.MirrorType.CIRCULAR) {
                    beginOperation(DrawingPrimitive.Type.CURVE_CIRCULAR, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.HORIZONTAL) {
                    beginOperation(DrawingPrimitive.Type.CURVE_MIRROR_HORIZONTAL, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.SINGULAR) {
                    beginOperation(DrawingPrimitive.Type.CURVE_SINGLE, toolSettings, anchorPoint);
                } else if (toolSettings.mirrorType == ToolSettings.MirrorType.VERTICAL) {
                    beginOperation(DrawingPrimitive.Type.CURVE_MIRROR_VERTICAL, toolSettings, anchorPoint);
                }
                drawablePixmap.addPosition(position, true);
            } else {
                drawablePixmap.addPosition(position, false); // dont' add a new point, as we are operating
            }
        }
        if (toolSettings.toolType == ToolSettings.ToolType.ANCHOR) {
            if (position.x >= 0 && position.y >= 0 && position.x < drawablePixmap.getWidth() && position.y < drawablePixmap.getHeight()) {
                anchorPoint.set(position);
            }
        }
        return true;
    }


    /**
     * End of a drag or of a pinch. After a pinch, only the zoom reached is kept as currentZoom.
     * Otherwise the drag state is reset. Box, circle and curve add the release point and close if
     * that completes the shape. For any other tool, an open operation such as a freehand or line
     * stroke is ended here.
     */
    @Override
    public boolean panStop(float x, float y, int pointer, int button) {
        if (pinching) {
            currentZoom = camera.zoom;
            pinching = false;
            return false;
        }

        // A drag that ends in the bottom part of the HUD adds no point there, but it still ends,
        // so a stroke does not stay open with the toolbar disabled.
        boolean inHud = hudViewport.unproject(new Vector3(x, y, 0)).y < 256;

        Vector3 tmpPos = viewport.unproject(new Vector3(x, y, 0));
        Vector2 position = new Vector2(tmpPos.x, tmpPos.y);


        // These are reset before the tool branches, so the next drag starts fresh even when a
        // branch returns early.
        panning = false;
        lastPosition = null;
        if (toolSettings.toolType == ToolSettings.ToolType.CURVE || toolSettings.toolType == ToolSettings.ToolType.BOX || toolSettings.toolType == ToolSettings.ToolType.CIRCLE) {
            if (inHud) {
                return false;
            }
            // The release position is added as a new point. The operation closes only if the
            // pixmap then reports the shape complete, and otherwise stays open for further taps or
            // drags.
            drawablePixmap.addPosition(position, true);
            if (drawablePixmap.operationComplete()) {
                endOperation();
            }
        } else if (drawablePixmap.operating()) {
            endOperation();
        }
        return false;
    }

    /**
     * Pinch zoom relative to currentZoom, refused while an operation is open. Example: fingers
     * that started 200 pixels apart and are now 400 apart, at currentZoom 2, give zoom 200 / 400 *
     * 2 = 1, a closer view. The result is clamped to the range 0.1 to 10.
     */
    @Override
    public boolean zoom(float initialDistance, float distance) {
        if (drawablePixmap.operating()) {
            return false;
        }
        camera.zoom = (initialDistance / distance) * currentZoom;
        if (camera.zoom < 0.1f) {
            camera.zoom = 0.1f;
        } else if (camera.zoom > 10f) {
            camera.zoom = 10f;
        }
        camera.update();
        return true;
    }

    /**
     * Moves the camera with the midpoint of the two fingers, and is refused while an operation is
     * open. The first call only records the midpoint and sets pinching. Later calls translate by
     * the change in midpoint scaled by currentZoom, with screen y flipped, and clamp the camera
     * centre to the canvas just as pan does.
     */
    @Override
    public boolean pinch(Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2) {
        if (drawablePixmap.operating()) {
            return false;
        }
        float midX = (pointer1.x + pointer2.x) / 2;
        float midY = (pointer1.y + pointer2.y) / 2;
        if (!pinching) {
            pinching = true;
        } else {
            float ax = midX - lastMidX;
            float ay = midY - lastMidY;
            camera.translate(-ax * currentZoom, ay * currentZoom);
            if (camera.position.x > drawablePixmap.getWidth()) {
                camera.position.x = drawablePixmap.getWidth();
            } else if (camera.position.x < 0) {
                camera.position.x = 0;
            }
            if (camera.position.y > drawablePixmap.getHeight()) {
                camera.position.y = drawablePixmap.getHeight();
            } else if (camera.position.y < 0) {
                camera.position.y = 0;
            }
        }
        lastMidX = midX;
        lastMidY = midY;

        return true;
    }

    @Override
    public void pinchStop() {

    }
}
