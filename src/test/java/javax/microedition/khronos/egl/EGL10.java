// Host stand-in for Android's javax.microedition.khronos.egl.EGL10, on the test classpath ahead of
// Robolectric's android-all: the framework's own builds its EGL_NO_* objects with native code, which
// the JVM lacks. These are plain objects; the int constants are inlined where callers were compiled.
package javax.microedition.khronos.egl;

/**
 * Declares the EGL 1.0 calls and the no-display, no-context and no-surface sentinels that
 * Android's EGL code refers to.
 */
public interface EGL10 extends EGL {
    Object EGL_DEFAULT_DISPLAY = null;
    /**
     * Each EGL_NO_* value is one shared anonymous instance, so an == check against the constant
     * matches only that object.
     */
    EGLDisplay EGL_NO_DISPLAY = new EGLDisplay() {};
    /**
     * Its getGL returns null, so asking the no-context for its GL yields null.
     */
    EGLContext EGL_NO_CONTEXT = new EGLContext() {
        @Override
        public javax.microedition.khronos.opengles.GL getGL() {
            return null;
        }
    };
    EGLSurface EGL_NO_SURFACE = new EGLSurface() {};

    /**
     * Per EGL, the boolean calls return false on failure and eglGetError then gives the error
     * code; int arrays such as num_config are out-parameters filled in by the call.
     */
    boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config);
    boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap);
    EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list);
    EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list);
    EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list);
    EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list);
    boolean eglDestroyContext(EGLDisplay display, EGLContext context);
    boolean eglDestroySurface(EGLDisplay display, EGLSurface surface);
    boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value);
    boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config);
    EGLContext eglGetCurrentContext();
    EGLDisplay eglGetCurrentDisplay();
    EGLSurface eglGetCurrentSurface(int readdraw);
    EGLDisplay eglGetDisplay(Object native_display);
    int eglGetError();
    /**
     * Following EGL, major_minor receives the major version in slot 0 and the minor in slot 1.
     */
    boolean eglInitialize(EGLDisplay display, int[] major_minor);
    boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context);
    boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value);
    String eglQueryString(EGLDisplay display, int name);
    boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value);
    boolean eglReleaseThread();
    boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface);
    boolean eglTerminate(EGLDisplay display);
    boolean eglWaitGL();
    boolean eglWaitNative(int engine, Object bindTarget);
}
