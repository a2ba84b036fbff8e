/*
 * Boots the real desktop program once per JVM on a daemon thread and lets JUnit drive it. Test
 * code goes to the render thread through call or run, which block on a latch until the render loop
 * has run it; on the render thread itself they call straight through. MainScreen's private fields
 * are read by reflection. Input goes straight to the current InputProcessor in window coordinates,
 * and canvas pixels come from a cached read-back that changed throws away. reset restores a known
 * canvas and set of tools between tests.
 */
package com.renbelor.noodlez;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Window;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Predicate;

/**
 * Starts the program once per test run, as the launcher does, on a temporary user.home, and runs
 * test code on its render thread.
 */
public class App {
    /**
     * The temporary folder used as user.home, so albums written through DesktopStorageHandling
     * land there and not in the real home.
     */
    static File home;
    /**
     * Read and set only inside the synchronized start, so parallel callers start the program only
     * once.
     */
    private static boolean started;
    /**
     * Null until start's first posted runnable has run; call compares against it so it never posts
     * from the render thread to itself.
     */
    private static Thread renderThread;

    static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        home = Files.createTempDirectory("noodlez").toFile();
        // DesktopStorageHandling reads this property on every call, so it must be set before the
        // program touches storage.
        System.setProperty("user.home", home.getPath());
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The constructor runs the whole render loop and returns only when the window
                // closes, so it needs a thread of its own.
                new Lwjgl3Application(new Noodlez(new DesktopStorageHandling()), DesktopLauncher.getConfiguration());
            }
        });
        // As a daemon thread, the open window does not keep the JVM alive after the tests end.
        thread.setDaemon(true);
        thread.start();
        // Gdx.app is set by the backend during startup, and postRunnable cannot be used before
        // then.
        while (Gdx.app == null) {
            Thread.sleep(50);
        }
        // Runnables run in the render loop, after create has set the screen.
        call(new Callable<Object>() {
            @Override
            public Object call() {
                renderThread = Thread.currentThread();
                // The cast in screen() also checks that create has installed a MainScreen before
                // start returns.
                return screen();
            }
        });
        started = true;
    }

    /** Runs the call on the render thread and hands back its result or its exception. */
    static <T> T call(final Callable<T> callable) throws Exception {
        // On the render thread the code runs inline: a posted runnable would queue behind the
        // running one, and the latch would wait the full 30 seconds.
        if (Thread.currentThread() == renderThread) {
            return callable.call();
        }
        // The cached snapshot is dropped before the posted code runs, since that code may draw.
        changed();
        // Holds either the result or a Failure, so a null result stays distinct from an exception.
        final AtomicReference<Object> result = new AtomicReference<Object>();
        final CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                try {
                    result.set(callable.call());
                } catch (Throwable t) {
                    result.set(new Failure(t));
                }
                done.countDown();
            }
        });
        // After 30 seconds the test fails rather than hanging, for example when the loop has
        // stopped.
        if (!done.await(30, TimeUnit.SECONDS)) {
            throw new IllegalStateException("render thread did not answer");
        }
        if (result.get() instanceof Failure) {
            Throwable t = ((Failure) result.get()).t;
            // Exceptions pass through as they are; Errors such as AssertionError are wrapped in a
            // RuntimeException, with the original as its cause.
            throw t instanceof Exception ? (Exception) t : new RuntimeException(t);
        }
        @SuppressWarnings("unchecked") T t = (T) result.get();
        return t;
    }

    static void run(final ThrowingRunnable runnable) throws Exception {
        call(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                runnable.run();
                return null;
            }
        });
    }

    /**
     * Unlike Runnable, it may throw checked exceptions, and call passes them on.
     */
    interface ThrowingRunnable {
        void run() throws Exception;
    }

    private static class Failure {
        final Throwable t;

        Failure(Throwable t) {
            this.t = t;
        }
    }

    /** Lets the render loop run for the given time, so updateUI and posted runnables get their turn. */
    static void frames(long millis) throws Exception {
        // Must run on the test thread: on the render thread, this sleep would stop the very loop
        // it waits for.
        Thread.sleep(millis);
        // the second call waits for a frame that began after the sleep, also on a slow machine
        for (int i = 0; i < 2; i++) {
            run(new ThrowingRunnable() {
                @Override
                public void run() {
                }
            });
        }
    }

    /** Lets frames run until the condition holds, for flows that pass through updateUI or a worker thread. */
    static void until(final Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        // Each check runs on the render thread, so it sees a frame's updates without racing them.
        while (!call(condition)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void type(String text) {
        for (char c : text.toCharArray()) {
            // Only keyTyped is sent, with no keyDown or keyUp, so only listeners that react to
            // typed characters see the text.
            input().keyTyped(c);
        }
    }

    static MainScreen screen() {
        return (MainScreen) ((Game) Gdx.app.getApplicationListener()).getScreen();
    }

    @SuppressWarnings("unchecked")
    static <T> T get(Object o, String name) throws Exception {
        // getDeclaredField searches only the runtime class and not its superclasses, so the field
        // must be declared in that exact class.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(o);
    }

    /**
     * These helpers read MainScreen fields by name, so renaming a field breaks the tests only when
     * they run.
     */
    static ToolSettings settings() throws Exception {
        return get(screen(), "toolSettings");
    }

    static Toolbar toolbar() throws Exception {
        return get(screen(), "toolbar");
    }

    static Stage stage() throws Exception {
        return get(screen(), "stage");
    }

    static DrawablePixmap canvas() throws Exception {
        return get(screen(), "drawablePixmap");
    }

    static InputProcessor input() {
        // Events go straight to the processor on the calling thread, bypassing the window's event
        // queue, so they take effect at once.
        return Gdx.input.getInputProcessor();
    }

    /** Input (window) coordinates, y down, of a canvas point. */
    static Vector2 toScreen(float x, float y) throws Exception {
        Viewport viewport = get(screen(), "viewport");
        // Projecting through the viewport's screen rectangle includes any letterbox offset; the
        // result has y growing upward from the bottom.
        Vector3 v = viewport.getCamera().project(new Vector3(x, y, 0), viewport.getScreenX(), viewport.getScreenY(), viewport.getScreenWidth(), viewport.getScreenHeight());
        // Flipped so y grows downward; on an 800 pixel high window, a projected y of 0 becomes row
        // 799.
        return new Vector2(v.x, Gdx.graphics.getHeight() - 1 - v.y);
    }

    /** Input coordinates of a point of the 720x1280 HUD. */
    static Vector2 hudToScreen(float x, float y) throws Exception {
        // stageToScreenCoordinates already returns y growing downward, so no flip is needed here.
        return stage().stageToScreenCoordinates(new Vector2(x, y));
    }

    static void tapCanvas(float x, float y) throws Exception {
        Vector2 s = toScreen(x, y);
        // Truncation to whole pixels can move a tap up to a pixel away from the canvas point.
        tapScreen((int) s.x, (int) s.y);
    }

    /** The canvas is composed once a frame; events come between frames. */
    private static void betweenFrames() throws Exception {
        changed();
        // Refreshing before each gesture lets several gestures inside one runnable each meet a
        // composed canvas, as they would with frames between them.
        canvas().refresh();
    }

    static void tapScreen(int x, int y) throws Exception {
        betweenFrames();
        input().touchDown(x, y, 0, 0);
        input().touchUp(x, y, 0, 0);
    }

    /** A drag through the given canvas points, as the mouse sends it. */
    static void dragCanvas(float... xy) throws Exception {
        Vector2 s = toScreen(xy[0], xy[1]);
        betweenFrames();
        input().touchDown((int) s.x, (int) s.y, 0, 0);
        // Each segment is split into ten drag events; from (0, 0) to (100, 50) they go to (10, 5),
        // (20, 10) and so on up to (100, 50), so the path bends only at the given points.
        for (int i = 2; i < xy.length; i += 2) {
            Vector2 a = toScreen(xy[i - 2], xy[i - 1]);
            Vector2 b = toScreen(xy[i], xy[i + 1]);
            for (int k = 1; k <= 10; k++) {
                input().touchDragged((int) (a.x + (b.x - a.x) * k / 10), (int) (a.y + (b.y - a.y) * k / 10), 0);
            }
        }
        // With a single point there are no drag events, and the touch goes up where it went down.
        s = toScreen(xy[xy.length - 2], xy[xy.length - 1]);
        input().touchUp((int) s.x, (int) s.y, 0, 0);
    }

    /** Clicks an actor on the stage through the input processor, at its centre. */
    static void click(Actor actor) throws Exception {
        // lays out dialogs that were just added
        stage().draw();
        // The centre is taken in the actor's own coordinates and carried through its parents to
        // the stage, then to window coordinates.
        Vector2 v = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        v = stage().stageToScreenCoordinates(v);
        tapScreen((int) v.x, (int) v.y);
    }

    /**
     * Canvas read-back that changed disposes; every pixel call reuses it until then.
     */
    private static Pixmap snapshot;

    /** Forgets the canvas read back last, after anything that may draw. */
    static void changed() {
        if (snapshot != null) {
            snapshot.dispose();
            snapshot = null;
        }
    }

    /** The canvas colour at a canvas point, y up as in the view. */
    static Color pixel(float x, float y) throws Exception {
        DrawablePixmap canvas = canvas();
        if (snapshot == null) {
            canvas.refresh();
            snapshot = canvas.getPixmap();
        }
        // Pixmap rows run top down, so y is flipped against the canvas height; on the 900 high
        // canvas, y 700 reads row 200.
        return new Color(snapshot.getPixel((int) x, canvas.getHeight() - (int) y));
    }

    static boolean lit(float x, float y) throws Exception {
        Color c = pixel(x, y);
        // Lit means red, green and blue add up to more than 0.5, so black and very dark colours
        // read as unlit; alpha is ignored.
        return c.r + c.g + c.b > 0.5f;
    }

    static Window window(String title) throws Exception {
        for (Actor a : stage().getActors()) {
            // Titles are trimmed before comparing, so spaces padding a title do not matter.
            if (a instanceof Window && ((Window) a).getTitleLabel().getText().toString().trim().equals(title)) {
                return (Window) a;
            }
        }
        return null;
    }

    /** The first actor in the group's tree that the test accepts. */
    @SuppressWarnings("unchecked")
    static <T extends Actor> T find(Group group, Predicate<Actor> test) {
        for (Actor a : group.getChildren()) {
            if (test.test(a)) {
                return (T) a;
            }
            if (a instanceof Group) {
                Actor found = find((Group) a, test);
                if (found != null) {
                    return (T) found;
                }
            }
        }
        return null;
    }

    static TextButton button(Group group, String text) {
        // Unlike window, this match is exact, with no trimming.
        return find(group, a -> a instanceof TextButton && ((TextButton) a).getText().toString().equals(text));
    }

    /**
     * Joins the text of every label in the tree, one per line, in the same depth-first order that
     * find uses.
     */
    static String labels(Group group) {
        StringBuilder sb = new StringBuilder();
        for (Actor a : group.getChildren()) {
            if (a instanceof Label) {
                sb.append(((Label) a).getText()).append('\n');
            } else if (a instanceof Group) {
                sb.append(labels((Group) a));
            }
        }
        return sb.toString();
    }

    /** A fresh, unmodified canvas with the default tools, no dialogs, editing. */
    static void reset() throws Exception {
        run(new ThrowingRunnable() {
            @Override
            public void run() throws Exception {
                changed();
                MainScreen screen = screen();
                // An unfinished shape is ended first, so it cannot carry over into the next test.
                if (canvas().operating()) {
                    screen.endOperation();
                }
                // toArray iterates over a separate array, so removing windows does not upset the
                // walk over the stage's own list.
                for (Actor a : stage().getActors().toArray()) {
                    if (a instanceof Window) {
                        a.remove();
                    }
                }
                ToolSettings s = settings();
                // back to the start size, through the new image flow
                s.setNewImageDimensions(720, 900);
                // Forcing the state to NEW_IMAGE makes that state handle the event, whatever the
                // screen was doing before.
                screen.activityState = MainScreen.ActivityState.NEW_IMAGE;
                screen.activityState.handle(screen, MainScreen.ActivityState.Event.CREATE_NEW_IMAGE);
                // resize is repeated with the unchanged window size after the canvas is replaced,
                // so each test starts from the same camera state.
                screen.resize(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
                s.toolType = ToolSettings.ToolType.FREEHAND;
                s.mirrorType = ToolSettings.MirrorType.SINGULAR;
                s.lineWidth = ToolSettings.LineWidth.NORMAL;
                s.lineType = LineType.NORMAL;
                s.dotted = ToolSettings.Dotted.COHERENT;
                s.colorization = ToolSettings.Colorization.PALETTE;
                s.sprayPainting = false;
                s.setImageModified(false);
                s.setFilename("");
                // Tool and colour are also picked through toolbar buttons, so the toolbar's
                // checked state matches the settings; the lit checks in the tests rely on the
                // colour that colorButtons entry 107 gives.
                click(toolbar().toolTypeFreehand);
                click(toolbar().colorButton);
                click(toolbar().colorButtons.get(107));
            }
        });
    }
}
