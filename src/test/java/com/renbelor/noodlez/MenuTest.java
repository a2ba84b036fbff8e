/*
 * Drives the file and menu flows of the running program as a user would, pressing toolbar and
 * dialog buttons and tapping the canvas, then checks the dialogs shown, the files in the album
 * folder and the canvas state. Every UI step goes through ui, and each step that opens a dialog or
 * starts a save is followed by waitFor, editing or saved. These poll until the program has caught
 * up, because dialogs and saves finish on later frames. The album directory is found once per
 * class and emptied before every case, so each test sees only the files it writes itself.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Net;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.List;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.TextField;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.math.Vector2;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Save, load, delete, clear and the menu, through the toolbar and dialog buttons on the stage,
 * with the album in a temporary user.home.
 */
public class MenuTest extends ProgramTest {
    /**
     * Set once in findAlbum and shared by every case; emptyAlbum resets its contents before each
     * one.
     */
    private static File album;

    /**
     * JUnit runs ProgramTest.start before this subclass hook, so App.home is read after the
     * program has started.
     */
    @BeforeClass
    public static void findAlbum() {
        album = new File(App.home, "Pictures/Noodlez");
    }

    @Before
    public void emptyAlbum() {
        File pictures = new File(App.home, "Pictures");
        // unusableStorageAndFailedSavesAreReported leaves a plain file named Pictures to block the
        // folder; removing it first lets mkdirs recreate the album for the next case.
        if (pictures.isFile()) {
            pictures.delete();
        }
        album.mkdirs();
        // Only the files are deleted; the directory itself stays for the case to write into.
        for (File f : album.listFiles()) {
            f.delete();
        }
    }

    private static void click(String window, String button) throws Exception {
        // The window is looked up by its title and the button by its text, both inside one ui
        // step.
        ui(() -> App.click(App.button(App.window(window), button)));
    }

    private static void waitFor(final String window) throws Exception {
        // Polls until a window with this title is on the stage; a dialog opened by a click only
        // appears on a later frame.
        App.until(() -> App.window(window) != null);
    }

    private static void editing() throws Exception {
        // Returning to EDITING marks the end of a dialog flow.
        App.until(() -> App.screen().activityState == MainScreen.ActivityState.EDITING);
    }

    private static void draw(float x, float y) throws Exception {
        // Coordinates are canvas coordinates; a tap leaves a white mark on the black canvas, and
        // the later save, load and clear prompts treat the image as changed.
        ui(() -> App.tapCanvas(x, y));
    }

    private static void press(String toolbarButton) throws Exception {
        // The toolbar button is fetched by name from App.toolbar().
        ui(() -> App.click(App.get(App.toolbar(), toolbarButton)));
    }

    /** Types a name into the filename dialog and confirms it. */
    private static void enterName(String name) throws Exception {
        waitFor("Enter filename");
        ui(() -> App.type(name));
        click("Enter filename", "Okay");
    }

    /** Waits until the save thread's result has been posted back, so the file is whole. */
    private static void saved(String name) throws Exception {
        // Checking that the file exists and that the modified flag has cleared, together with
        // EDITING, keeps a case from reading the PNG before the save has finished.
        App.until(() -> App.screen().activityState == MainScreen.ActivityState.EDITING
                && new File(album, name).exists() && !App.settings().isImageModified());
    }

    @Test
    public void saveWritesTheCanvasAndThenOverwrites() throws Exception {
        // An unchanged canvas has nothing to save, so even after 300 frames no filename dialog may
        // have appeared.
        press("save");
        App.frames(300);
        ui(() -> assertNull(App.window("Enter filename")));
        draw(200, 600);
        press("save");
        // only letters and digits, at most 20
        enterName("my pic-ture_123456789012345");
        // Worked through: dropping the space, hyphen and underscore gives
        // mypicture123456789012345, which is 24 characters; the first 20 are mypicture12345678901,
        // and .png is added.
        saved("mypicture12345678901.png");
        Pixmap png = new Pixmap(new FileHandle(new File(album, "mypicture12345678901.png")));
        // The saved PNG is the whole default 720 by 900 canvas.
        assertEquals(720, png.getWidth());
        assertEquals(900, png.getHeight());
        // getPixel returns RGBA8888, so >>> 8 drops alpha and leaves RGB. The assertions read PNG
        // rows top-down while canvas y runs bottom-up, so row = 900 − y: the mark at canvas y 600
        // is white at row 300, and row 600 is still black background.
        assertTrue((png.getPixel(200, 300) >>> 8) == 0xffffff);
        assertTrue((png.getPixel(200, 600) >>> 8) == 0);
        png.dispose();
        // the next save of a changed image overwrites without asking
        draw(200, 100);
        press("save");
        App.frames(300);
        ui(() -> assertNull(App.window("Enter filename")));
        saved("mypicture12345678901.png");
        png = new Pixmap(new FileHandle(new File(album, "mypicture12345678901.png")));
        // The new mark at canvas y 100 lands at row 900 − 100 = 800.
        assertTrue((png.getPixel(200, 800) >>> 8) == 0xffffff);
        png.dispose();
    }

    @Test
    public void anExistingNameAsksToOverwrite() throws Exception {
        // A three-byte text file only has to exist to trigger the prompt; its size is checked
        // again after the overwrite.
        new FileHandle(new File(album, "taken.png")).writeString("old", false);
        draw(200, 600);
        press("save");
        enterName("taken");
        waitFor("File exists");
        // "No" asks for another name
        click("File exists", "No");
        // After No, the filename dialog opens again, and the same name reaches the prompt again.
        enterName("taken");
        click("File exists", "Yes");
        saved("taken.png");
        // More than 100 bytes shows that the three-byte placeholder was replaced by a real PNG.
        assertTrue(new File(album, "taken.png").length() > 100);
        // "No way!" leaves without writing
        draw(200, 500);
        // Clearing the stored name makes the next save ask for one, even though the image was
        // saved before.
        ui(() -> App.settings().setFilename(""));
        press("save");
        waitFor("Enter filename");
        click("Enter filename", "No way!");
        editing();
        // Only taken.png is in the album, so the cancelled save wrote nothing.
        assertEquals(1, album.list().length);
    }

    private static void menu(String entry) throws Exception {
        // Opens the overflow menu from its toolbar button, then clicks an entry by its text.
        press("showMoreSettings");
        waitFor("Menu");
        click("Menu", entry);
    }

    @Test
    public void saveAsAlwaysAsksForAName() throws Exception {
        // Save as asks for a name even on an undrawn canvas, and again after the image already has
        // a name, where a plain save would do neither.
        menu("Save as");
        enterName("first");
        saved("first.png");
        menu("Save as");
        enterName("second");
        saved("second.png");
    }

    @Test
    public void loadReplacesTheCanvasWithTheChosenImage() throws Exception {
        // A 100 by 60 test image whose left half, x 0 to 49, is filled red.
        Pixmap p = new Pixmap(100, 60, Pixmap.Format.RGBA8888);
        p.setColor(Color.RED);
        p.fillRectangle(0, 0, 50, 60);
        new File(album, "b.png").delete();
        com.badlogic.gdx.graphics.PixmapIO.writePNG(new FileHandle(new File(album, "b.png")), p);
        p.dispose();
        // c.png has an image name but text content, for the load error case.
        new FileHandle(new File(album, "c.png")).writeString("not an image", false);
        // A mark makes the image modified, so load first asks whether to save.
        draw(200, 600);
        // "Yes" goes to the save flow
        press("load");
        waitFor("Save your work?");
        click("Save your work?", "Yes");
        waitFor("Enter filename");
        // Cancelling the name also cancels the load, and the screen goes back to EDITING.
        click("Enter filename", "No way!");
        editing();
        press("load");
        waitFor("Save your work?");
        click("Save your work?", "No");
        waitFor("Load image");
        ui(() -> assertTrue(list().getItems().contains("b.png", false)));
        // Kept so that the test can check afterwards that the replaced canvas released its
        // texture.
        DrawablePixmap old = App.canvas();
        pick("b.png", "Load");
        editing();
        // Loading finishes on a later frame, so the test polls for the new width before it checks
        // anything else.
        App.until(() -> App.canvas().getWidth() == 100);
        ui(() -> {
            // A texture handle of 0 shows that the old canvas disposed of its display texture.
            assertEquals(0, App.<Texture>get(old, "displayTexture").getTextureObjectHandle());
            assertEquals(60, App.canvas().getHeight());
            assertEquals("b.png", App.settings().getFilename());
            // The anchor x is half the loaded width: 100 / 2 = 50.
            assertEquals(50, App.<Vector2>get(App.screen(), "anchorPoint").x, 0.01);
            // Red on the left and not on the right matches the 50-pixel red strip.
            assertTrue(App.pixel(10, 30).r > 0.9f);
            assertTrue(App.pixel(90, 30).r < 0.1f);
        });
        // a file that is not an image
        press("load");
        waitFor("Load image");
        pick("c.png", "Load");
        waitFor("Error");
        // The error text is a fixed line plus the program's last error message, so both are
        // checked together.
        ui(() -> assertTrue(App.labels(App.window("Error")).contains("The image was not loaded!\n" + App.settings().getLastErrorMessage())));
        // The screen is already back in EDITING while the Error window is still open; Ok then only
        // closes the window.
        editing();
        click("Error", "Ok");
        press("load");
        waitFor("Load image");
        // Cancel closes the list without loading anything.
        click("Load image", "Cancel");
        editing();
        ui(() -> assertNull(App.window("Load image")));
    }

    private static List<String> list() throws Exception {
        // Finds the file list inside the Load image window, so it only works while that window is
        // open.
        return App.find(App.window("Load image"), a -> a instanceof List);
    }

    /** Selects a file in the load list and presses one of the list's buttons. */
    private static void pick(String name, String button) throws Exception {
        ui(() -> {
            list().setSelected(name);
            App.click(App.button(App.window("Load image"), button));
        });
    }

    @Test
    public void deleteFromTheLoadList() throws Exception {
        // Content doesn't matter here, because the list is checked by file name only.
        new FileHandle(new File(album, "gone.png")).writeString("x", false);
        new FileHandle(new File(album, "kept.png")).writeString("x", false);
        press("load");
        waitFor("Load image");
        pick("gone.png", "Delete");
        waitFor("Are you sure?");
        // Cancel in the confirmation returns to the list and leaves the file in place.
        click("Are you sure?", "Cancel");
        waitFor("Load image");
        assertTrue(new File(album, "gone.png").exists());
        pick("gone.png", "Delete");
        click("Are you sure?", "Delete");
        waitFor("Load image");
        assertFalse(new File(album, "gone.png").exists());
        ui(() -> {
            // The list drops the deleted file and keeps the other one.
            assertFalse(list().getItems().contains("gone.png", false));
            assertTrue(list().getItems().contains("kept.png", false));
        });
        click("Load image", "Cancel");
        editing();
    }

    @Test
    public void clearAsksOnlyForUnsavedWork() throws Exception {
        draw(200, 600);
        // A mark with a cleared modified flag and a filename stands for an image that was just
        // saved, so clear must go ahead without asking.
        ui(() -> {
            App.settings().setImageModified(false);
            App.settings().setFilename("old.png");
        });
        press("clearImage");
        // The clear takes effect on a later frame, so the test polls until the mark is gone.
        App.until(() -> !App.lit(200, 600));
        // Clearing also drops the filename.
        ui(() -> assertEquals("", App.settings().getFilename()));
        // A new mark makes the image modified again, so clear now asks first.
        draw(200, 600);
        press("clearImage");
        waitFor("Clear image?");
        click("Clear image?", "No");
        editing();
        ui(() -> assertTrue(App.lit(200, 600)));
        press("clearImage");
        waitFor("Clear image?");
        click("Clear image?", "Yes");
        editing();
        ui(() -> assertFalse(App.lit(200, 600)));
        draw(200, 600);
        // Because the filename was cleared, this save asks for a name.
        press("save");
        waitFor("Enter filename");
    }

    @Test
    public void moreMenuClosesOnATouchOutside() throws Exception {
        press("showMoreSettings");
        waitFor("Menu");
        ui(() -> {
            // The disabled entry is found by its full label, and clicking it must leave the menu
            // open.
            TextButton settings = App.button(App.window("Menu"), "Settings (next release)");
            assertTrue(settings.isDisabled());
            App.click(settings);
            assertNotNull(App.window("Menu"));
            // A HUD point outside the menu, turned into screen coordinates for a raw tap.
            Vector2 outside = App.hudToScreen(50, 1200);
            App.tapScreen((int) outside.x, (int) outside.y);
            assertNull(App.window("Menu"));
            assertEquals(MainScreen.ActivityState.EDITING, App.screen().activityState);
        });
    }

    @Test
    public void newImageChecksItsSize() throws Exception {
        // The entry and its dialog share the title New image.
        menu("New image");
        waitFor("New image");
        ArrayList<TextField> fields = new ArrayList<>();
        ui(() -> {
            for (Actor a : App.window("New image").getChildren()) {
                if (a instanceof TextField) {
                    fields.add((TextField) a);
                }
            }
            // The two fields start at the current canvas size, width first and then height.
            assertEquals("720", fields.get(0).getText());
            assertEquals("900", fields.get(1).getText());
            fields.get(0).setText("");
            // The typed text goes to the width field, which has focus; the x is refused, so 30x00
            // becomes 300.
            App.type("30x00");
            assertEquals("300", fields.get(0).getText());
            // A height of 0 is rejected with the Unsupported size dialog, and the New image dialog
            // stays open.
            fields.get(1).setText("0");
            App.click(App.button(App.window("New image"), "Okay"));
            assertNotNull(App.window("Unsupported size"));
            App.click(App.button(App.window("Unsupported size"), "Ok"));
            fields.get(1).setText("");
            // Focus is moved explicitly so that App.type goes to the height field.
            App.stage().setKeyboardFocus(fields.get(1));
            App.type("2049");
            // Only three digits are taken, so 2049 becomes 204.
            assertEquals("204", fields.get(1).getText());
            DrawablePixmap old = App.canvas();
            App.click(App.button(App.window("New image"), "Okay"));
            assertNull(App.window("New image"));
            // the replaced canvas has released its buffers
            assertEquals(0, App.<Texture>get(old, "displayTexture").getTextureObjectHandle());
            assertEquals(300, App.canvas().getWidth());
            assertEquals(204, App.canvas().getHeight());
            // The anchor y is half the new height: 204 / 2 = 102.
            assertEquals(102, App.<Vector2>get(App.screen(), "anchorPoint").y, 0.01);
            assertEquals(MainScreen.ActivityState.EDITING, App.screen().activityState);
        });
        menu("New image");
        waitFor("New image");
        // No way! cancels, so the width stays at 300 from the previous step.
        click("New image", "No way!");
        editing();
        ui(() -> assertEquals(300, App.canvas().getWidth()));
    }

    @Test
    public void helpAboutAndPrivacyDialogs() throws Exception {
        menu("Help");
        waitFor("Help");
        ui(() -> {
            String text = App.labels(App.window("Help"));
            for (String[] item : MainScreen.helpItems) {
                // Each help entry's second element, its text, must appear among the window's
                // labels.
                assertTrue(text.contains(item[1]));
            }
            App.click(App.button(App.window("Help"), "OK"));
            assertNull(App.window("Help"));
        });
        menu("About");
        waitFor("About Noodlez");
        click("About Noodlez", "Ok");
        final ArrayList<String> opened = new ArrayList<>();
        // Gdx.net is replaced with a net whose openURI only records the URI, so clicking a link
        // opens nothing and the test can count the calls.
        ui(() -> Gdx.net = new Lwjgl3Net(DesktopLauncher.getConfiguration()) {
            @Override
            public boolean openURI(String uri) {
                opened.add(uri);
                return true;
            }
        });
        menu("Privacy Policy");
        waitFor("Privacy Policy");
        ui(() -> {
            Window w = App.window("Privacy Policy");
            for (String link : new String[]{"Google Play Services", "AdMob"}) {
                // Each link label is found by its exact text.
                Label l = App.find(w, a -> a instanceof Label && ((Label) a).getText().toString().equals(link));
                // scrolled into view, as a reader does
                ScrollPane pane = App.find(w, a -> a instanceof ScrollPane);
                pane.scrollTo(l.getX(), l.getY(), l.getWidth(), l.getHeight());
                pane.updateVisualScroll();
                App.click(l);
            }
            // One openURI call is expected per link.
            assertEquals(2, opened.size());
            App.click(App.button(w, "Ok"));
            assertNull(App.window("Privacy Policy"));
        });
    }

    @Test
    public void unusableStorageAndFailedSavesAreReported() throws Exception {
        // a directory where the picture should go makes the write fail
        new File(album, "dir.png").mkdirs();
        draw(200, 600);
        press("save");
        // dir.png already exists as a directory, so the name triggers the overwrite prompt, and
        // Yes then fails on the write.
        enterName("dir");
        click("File exists", "Yes");
        waitFor("Error");
        // The same fixed line plus last error message is expected here as for the load error, with
        // saved in place of loaded.
        ui(() -> assertTrue(App.labels(App.window("Error")).contains("The image was not saved!\n" + App.settings().getLastErrorMessage())));
        editing();
        click("Error", "Ok");
        // no Pictures folder can be made
        for (File f : album.listFiles()) {
            f.delete();
        }
        album.delete();
        album.getParentFile().delete();
        new FileHandle(album.getParentFile()).writeString("file", false);
        // The earlier save failed, so this save still runs and meets the missing folder.
        press("save");
        waitFor("No storage?");
        // EDITING already holds while No storage? is shown.
        editing();
        click("No storage?", "Yes");
        // Load, after declining to save, reaches the same storage check.
        press("load");
        waitFor("Save your work?");
        click("Save your work?", "No");
        waitFor("No storage?");
        editing();
    }
}
