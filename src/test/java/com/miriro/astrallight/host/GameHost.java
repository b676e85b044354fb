// Host stand-in for what Android does around the game: Robolectric builds AndroidLauncher, and this
// class runs libGDX's renderer callbacks on the main thread as Android's GL thread would (there is
// no GPU, so GL10 is a proxy that names an OpenGL ES 2.0 driver), with a fixed 1/60 s per frame.
package com.miriro.astrallight.host;

import android.os.Looper;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidGraphics;
import com.miriro.astrallight.AndroidLauncher;
import com.miriro.astrallight.MyGame;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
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

public class GameHost {
    public static final int WIDTH = 1080;
    public static final int HEIGHT = 1920;
    public static final float FRAME_TIME = 1f / 60f;

    public final ActivityController<AndroidLauncher> controller;
    public final AndroidLauncher launcher;
    public final MyGame game;

    private final AndroidGraphics graphics;
    private final GL10 gl;
    private final Field lastFrameTime;
    private final ByteArrayOutputStream stderr = new ByteArrayOutputStream();

    private GameHost(ActivityController<AndroidLauncher> controller) throws ReflectiveOperationException {
        this.controller = controller;
        launcher = controller.get();
        graphics = (AndroidGraphics) launcher.getGraphics();
        gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glGetString")) return HostGLES20Shadow.GL_VERSION;
            if (method.getReturnType() == int.class) return 0;
            return null;
        });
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

        graphics.onSurfaceCreated(gl, null);
        graphics.onSurfaceChanged(gl, WIDTH, HEIGHT);
        game = (MyGame) launcher.getApplicationListener();
    }

    /** Starts the game as Android does, and gives it its surface: MyGame.create() runs. */
    public static GameHost launch() {
        // Robolectric's MediaPlayer wants to know each data source: every sound is a short one.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        PublisherServer.start();
        try {
            return new GameHost(Robolectric.buildActivity(AndroidLauncher.class).setup());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Draws one frame, 1/60 s of game time after the last one. */
    public void frame() {
        try {
            lastFrameTime.setLong(graphics, System.nanoTime() - (long) (FRAME_TIME * 1e9));
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        graphics.onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
    }

    public void seconds(float seconds) {
        for (int i = 0; i < seconds / FRAME_TIME; i++) frame();
    }

    /** What went wrong so far: error logs, logged exceptions and anything printed to standard error. */
    public List<String> errors() {
        List<String> errors = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.type >= Log.ERROR || item.throwable != null) errors.add(item.tag + ": " + item.msg + " " + item.throwable);
        }
        if (stderr.size() > 0) errors.add(stderr.toString());
        return errors;
    }

    /** Draws frames until the condition holds; fails after maxSeconds of game time. */
    public void until(BooleanSupplier condition, float maxSeconds, String what) {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            if (i * FRAME_TIME > maxSeconds) throw new AssertionError("Not reached in " + maxSeconds + " s: " + what);
            frame();
        }
    }
}
