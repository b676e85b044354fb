// Host stand-in for what Android does around the game: Robolectric builds AndroidLauncher, and this
// class runs libGDX's renderer callbacks on the main thread as Android's GL thread would (there is
// no GPU, so GL10 is a proxy that names an OpenGL ES 2.0 driver), with a fixed 1/60 s per frame.
package com.miriro.astrallight.host;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.miriro.astrallight.AndroidLauncher;
import com.miriro.astrallight.MyGame;
import com.miriro.astrallight.library.AbstractWindow;
import com.miriro.astrallight.library.PauseMenuWindow;
import com.miriro.astrallight.screens.AnimatedSplashScreen;
import com.miriro.astrallight.screens.GameScreen;
import com.miriro.astrallight.utils.GlobalConstants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.microedition.khronos.opengles.GL10;

import static org.robolectric.Shadows.shadowOf;

/**
 * One launched game per instance. Each launch wraps the current System.err, so hosts from earlier
 * launches in a test also record what later ones print.
 */
public class GameHost {
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;
    public static final float FRAME_TIME = 1f / 60f;

    public final AndroidLauncher launcher;
    public final MyGame game;

    private final AndroidGraphics graphics;
    private final GL10 gl;
    private final Field lastFrameTime;
    private final ByteArrayOutputStream stderr = new ByteArrayOutputStream();

    private GameHost(AndroidLauncher launcher) throws ReflectiveOperationException {
        this.launcher = launcher;
        graphics = (AndroidGraphics) launcher.getGraphics();
        // glGetString answers with the GL version string. Methods returning int must not return
        // null, since unboxing it would throw.
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGetString")) return HostGLES20Shadow.GL_VERSION;
            if (method.getReturnType() == int.class) return 0;
            return null;
        });
        // Rewritten before every frame, so libGDX's delta time stays fixed.
        lastFrameTime = AndroidGraphics.class.getDeclaredField("lastFrameTime");
        lastFrameTime.setAccessible(true);
        PrintStream err = System.err;
        System.setErr(new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                err.write(b);
                stderr.write(b);
            }
        }, true));

        // Created, then sized, in Android's order. MyGame.create() runs during these calls.
        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        game = (MyGame) launcher.getApplicationListener();
    }

    /** Starts the game as Android does, and gives it its surface: MyGame.create() runs. */
    public static GameHost launch() {
        // Robolectric's MediaPlayer wants to know each data source: every sound is a short one.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PublisherServer.start();
        // a new process: the game's settings singleton starts again from its files and defaults
        setStatic(GlobalConstants.class, "instance", null);
        try {
            // setup() drives the activity through create, start and resume.
            return new GameHost(Robolectric.buildActivity(AndroidLauncher.class).setup().get());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts the game as a player who last played the given level, which tap to start opens. */
    public static GameHost launchAtLevel(String category, String levelFilename) {
        // Stored as category-filename, e.g. ("landAnimals1", "4") gives "landAnimals1-4".
        savedPreferences().edit().putString("lastPlayedLevel", category + "-" + levelFilename).commit();
        return launch();
    }

    /** Before a launch: the player has already solved these levels. */
    public static void solvedBefore(String... levelIds) {
        StringBuilder states = new StringBuilder();
        // E.g. ("st-001", "st-002") gives "st-001,12.5,S,F;st-002,12.5,S,F".
        for (String id : levelIds) states.append(states.length() == 0 ? "" : ";").append(id).append(",12.5,S,F");
        savedPreferences().edit().putString("playerLevelStates", states.toString()).commit();
    }

    /** From the start: waits for the title screen's tap to start, taps, and waits for the level. */
    public GameScreen play() {
        AnimatedSplashScreen title = titleScreen();
        AbstractWindow dailyReward = field(title, "notificationStardustRewardWindow");
        // The daily reward window can appear before tap to start; it is closed first.
        until(() -> GameHost.<Boolean>field(title, "tapToStartAppeared") || dailyReward.isShown(), 60, "tap to start");
        if (dailyReward.isShown()) {
            tapWhenShown(field(dailyReward, "close"));
            until(() -> GameHost.<Boolean>field(title, "tapToStartAppeared"), 60, "tap to start");
        }
        // Does nothing when no form is open, as on later starts.
        answerConsentForm();
        // The middle of the screen: tap to start takes a tap anywhere.
        tap(WIDTH / 2f, HEIGHT / 2f);
        return gameScreen();
    }

    /** Taps the hint button until the level is solved. */
    public void solveWithHints(GameScreen game) {
        Actor hintButton = field(game, "hintButton");
        // At most 40 hints, 2 s apart: up to 80 s of game time.
        for (int i = 0; i < 40 && !game.getLevelController().isLevelCompleted(); i++) {
            tapWhenShown(hintButton);
            seconds(2);
        }
        if (!game.getLevelController().isLevelCompleted()) throw new AssertionError("Not solved with hints");
    }

    /** In play: the pause button, then waits until the pause menu has come in. */
    public PauseMenuWindow openPauseMenu(GameScreen game) {
        PauseMenuWindow pauseMenu = field(game, "pauseMenuWindow");
        tapWhenShown(field(game, "pauseButtonGameplay"));
        until(pauseMenu::isShown, 5, "the pause menu");
        // One more second for the window's entrance to finish.
        seconds(1);
        return pauseMenu;
    }

    /** In the pause menu: taps a tab (an unchosen tab is drawn dimmed) and waits until it has come in. */
    public void openTab(PauseMenuWindow pauseMenu, String tab) {
        tap(GameHost.<Actor>field(pauseMenu, tab));
        seconds(1);
    }

    /** The player answers the consent form (the UMP stand-in's dialog) if one is open; true if one was. */
    public boolean answerConsentForm() {
        // The latest dialog may be an old one already dismissed, hence the isShowing check.
        AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
        if (form == null || !form.isShowing()) return false;
        form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        frame();
        return true;
    }

    /** Draws one frame, 1/60 s of game time after the last one. */
    public void frame() {
        try {
            // AndroidGraphics measures delta from lastFrameTime. Setting it one frame back gives
            // about 1/60 s however long the real gap was.
            lastFrameTime.setLong(graphics, System.nanoTime() - (long) (FRAME_TIME * 1e9));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        graphics.onDrawFrame(gl);
        // Runs what was posted to the main thread, such as activity results and UI callbacks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void seconds(float seconds) {
        // A fraction rounds up to a whole frame: 2.5 s is 150 frames, and 0.01 s is one frame.
        for (int i = 0; i < seconds / FRAME_TIME; i++) frame();
    }

    /** The game's preferences as Android keeps them on the device (before a launch too). */
    public static SharedPreferences savedPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("localSave", Context.MODE_PRIVATE);
    }

    /** The last activity the game started with this action since the last look, or null. */
    public Intent started(String action) {
        Intent found = null;
        // Drains the queue of started activities, so each intent is seen by one call only. Of
        // several matches, the last one wins.
        for (Intent started; (started = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            if (action.equals(started.getAction())) found = started;
        }
        return found;
    }

    /** The player signs in on the sign-in screen the game started (the Play Games stand-in's). */
    public void signIn() {
        Intent signIn = started("com.google.android.gms.auth.GOOGLE_SIGN_IN");
        if (signIn == null) throw new AssertionError("The game started no sign-in screen");
        // RESULT_OK with an account extra completes the sign-in. The frame lets the game react.
        shadowOf(launcher).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", "player@example.com"));
        frame();
    }

    /** Draws frames until the title screen shows. */
    public AnimatedSplashScreen titleScreen() {
        until(() -> game.getScreen() instanceof AnimatedSplashScreen, 30, "the title screen");
        return (AnimatedSplashScreen) game.getScreen();
    }

    /** Draws frames until the game screen shows with its level loaded. */
    public GameScreen gameScreen() {
        // The screen can switch before its level has finished loading.
        until(() -> game.getScreen() instanceof GameScreen && ((GameScreen) game.getScreen()).getLevelController().isLevelLoaded(), 30, "the game screen with its level");
        return (GameScreen) game.getScreen();
    }

    /** Sends one touch event to the game's view: points are screen pixels (y down), pointer i has id i. */
    public void touch(int action, float[]... points) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[points.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[points.length];
        for (int i = 0; i < points.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids equal indexes, which twist relies on for its second finger at index 1.
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = points[i][0];
            coords[i].y = points[i][1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, points.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
        graphics.getView().dispatchTouchEvent(event);
        event.recycle();
        // The frame delivers the queued touch to the game's input processors.
        frame();
    }

    public void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, new float[]{x, y});
        touch(MotionEvent.ACTION_UP, new float[]{x, y});
    }

    /** Taps the middle of an actor, where it is on screen. */
    public void tap(Actor actor) {
        Vector2 point = screenPosition(actor);
        tap(point.x, point.y);
    }

    /** Waits until the actor is shown and touchable, then taps it. */
    public void tapWhenShown(Actor actor) {
        until(() -> isShown(actor), 10, "an actor to tap");
        tap(actor);
    }

    public static boolean isShown(Actor actor) {
        // Alpha below 1 means still fading in. Every ancestor must also be visible and not
        // disabled.
        if (actor.getStage() == null || !actor.isTouchable() || actor.getColor().a < 1) return false;
        for (Actor a = actor; a != null; a = a.getParent()) {
            if (!a.isVisible() || a.getTouchable() == Touchable.disabled) return false;
        }
        return true;
    }

    public Vector2 screenPosition(Actor actor) {
        // The actor's middle, taken from local to stage to screen pixels (y down).
        Vector2 point = actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2));
        return actor.getStage().stageToScreenCoordinates(point);
    }

    /** One finger from (x0, y0) to (x1, y1) in the given number of moves. */
    public void drag(float x0, float y0, float x1, float y1, int moves) {
        touch(MotionEvent.ACTION_DOWN, new float[]{x0, y0});
        for (int i = 1; i <= moves; i++) {
            // E.g. 0 to 100 in 4 moves gives 25, 50, 75 and 100; the last move lands on the end
            // point.
            touch(MotionEvent.ACTION_MOVE, new float[]{x0 + (x1 - x0) * i / moves, y0 + (y1 - y0) * i / moves});
        }
        touch(MotionEvent.ACTION_UP, new float[]{x1, y1});
    }

    /** Two fingers on a circle around (x, y), turned together by the given degrees. */
    public void twist(float x, float y, float radius, float degrees, int moves) {
        float[][] points = twistPoints(x, y, radius, 0);
        touch(MotionEvent.ACTION_DOWN, points[0]);
        // The second finger's down event names pointer index 1 inside the action.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), points);
        for (int i = 1; i <= moves; i++) {
            points = twistPoints(x, y, radius, degrees * i / moves);
            touch(MotionEvent.ACTION_MOVE, points);
        }
        // The second finger lifts first, then the first finger.
        touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), points);
        touch(MotionEvent.ACTION_UP, points[0]);
    }

    private static float[][] twistPoints(float x, float y, float radius, float degrees) {
        double angle = Math.toRadians(degrees);
        float dx = (float) (radius * Math.cos(angle)), dy = (float) (radius * Math.sin(angle));
        // Opposite ends of a diameter. At 0 degrees they lie left and right of the center.
        return new float[][]{{x - dx, y - dy}, {x + dx, y + dy}};
    }

    /** Android's back key, pressed and released on the game's view. */
    public void back() {
        View view = graphics.getView();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frame();
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frame();
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A private field of the game's, such as a button the player taps. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object owner, String name) {
        // getDeclaredField sees one class only, so superclasses are searched in turn. A subclass's
        // field of the same name wins.
        for (Class<?> type = owner.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(owner);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }

    /** What went wrong so far: error logs, logged exceptions and anything printed to standard error. */
    public List<String> errors() {
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Anything at ERROR or above counts, as does any log entry that carries a throwable.
            if (item.type >= Log.ERROR || item.throwable != null) errors.add(item.tag + ": " + item.msg + " " + item.throwable);
        }
        // Everything printed to standard error forms one entry.
        if (stderr.size() > 0) errors.add(stderr.toString());
        return errors;
    }

    /**
     * Draws frames until the condition holds; fails once maxSeconds have passed both in game time and
     * in real time (asset loading, the network and libGDX's Timer run on threads, in real time).
     */
    public void until(BooleanSupplier condition, float maxSeconds, String what) {
        long start = System.nanoTime();
        for (int i = 0; !condition.getAsBoolean(); i++) {
            // Fails only once both limits are passed. E.g. with 30 s, after 1800 frames it keeps
            // drawing, 5 ms apart, until 30 s of real time have also passed, so background threads
            // can catch up.
            if (i * FRAME_TIME > maxSeconds) {
                if ((System.nanoTime() - start) / 1e9f > maxSeconds) throw new AssertionError("Not reached in " + maxSeconds + " s: " + what);
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            frame();
        }
    }
}
