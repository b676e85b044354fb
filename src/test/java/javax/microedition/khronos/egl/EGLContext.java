// Host stand-in for Android's javax.microedition.khronos.egl.EGLContext, on the test classpath ahead of
// Robolectric's android-all: getEGL() answers an EGL that offers one config and whose other calls
// succeed, since Robolectric has no GPU (the framework's EGL is native code).
package javax.microedition.khronos.egl;

import javax.microedition.khronos.opengles.GL;

/**
 * Beyond the abstract getGL, the class also holds the one EGL that getEGL() hands out.
 */
public abstract class EGLContext {
    /**
     * Built once when the class loads, so every getEGL() call returns this same object, and
     * handles taken from it by different callers are the same objects.
     */
    private static final EGL EGL_INSTANCE = new HostEgl();

    public static EGL getEGL() {
        return EGL_INSTANCE;
    }

    public abstract GL getGL();

    private static final class HostEgl implements EGL10 {
        /**
         * Each kind of handle is one fixed object: every create, get and current call returns it,
         * whatever config or attributes are passed.
         */
        private final EGLDisplay display = new EGLDisplay() {};
        private final EGLConfig config = new EGLConfig() {};
        private final EGLSurface surface = new EGLSurface() {};
        /**
         * Two eglCreateContext calls therefore return the same context, and destroying it does not
         * stop it being returned later.
         */
        private final EGLContext context = new EGLContext() {
            @Override
            public GL getGL() {
                // No GL object backs this context, so getGL() gives null.
                return null;
            }
        };

        /**
         * attrib_list is not read, so any requested attributes are answered by the single config
         * eglGetConfigs reports.
         */
        public boolean eglChooseConfig(EGLDisplay display, int[] attrib_list, EGLConfig[] configs, int config_size, int[] num_config) {
            return eglGetConfigs(display, configs, config_size, num_config);
        }

        /**
         * Writes the config only into slot 0 and only when an array with a positive size is given,
         * and always reports a count of 1. For example, configs null, config_size 0 and num_config
         * of length 1 leave num_config[0] = 1, the usual first query for the count before
         * allocating.
         */
        public boolean eglGetConfigs(EGLDisplay display, EGLConfig[] configs, int config_size, int[] num_config) {
            if (configs != null && config_size > 0) configs[0] = config;
            if (num_config != null) num_config[0] = 1;
            return true;
        }

        public boolean eglCopyBuffers(EGLDisplay display, EGLSurface surface, Object native_pixmap) { return true; }
        /**
         * The config, share_context and attrib_list arguments are not read.
         */
        public EGLContext eglCreateContext(EGLDisplay display, EGLConfig config, EGLContext share_context, int[] attrib_list) { return context; }
        public EGLSurface eglCreatePbufferSurface(EGLDisplay display, EGLConfig config, int[] attrib_list) { return surface; }
        public EGLSurface eglCreatePixmapSurface(EGLDisplay display, EGLConfig config, Object native_pixmap, int[] attrib_list) { return surface; }
        public EGLSurface eglCreateWindowSurface(EGLDisplay display, EGLConfig config, Object native_window, int[] attrib_list) { return surface; }
        public boolean eglDestroyContext(EGLDisplay display, EGLContext context) { return true; }
        public boolean eglDestroySurface(EGLDisplay display, EGLSurface surface) { return true; }
        /**
         * The only call here that reports failure: no attribute is readable and value is left
         * unchanged.
         */
        public boolean eglGetConfigAttrib(EGLDisplay display, EGLConfig config, int attribute, int[] value) { return false; }
        public EGLContext eglGetCurrentContext() { return context; }
        public EGLDisplay eglGetCurrentDisplay() { return display; }
        public EGLSurface eglGetCurrentSurface(int readdraw) { return surface; }
        public EGLDisplay eglGetDisplay(Object native_display) { return display; }
        public int eglGetError() { return 0x3000; } // EGL_SUCCESS
        public boolean eglInitialize(EGLDisplay display, int[] major_minor) { return true; }
        public boolean eglMakeCurrent(EGLDisplay display, EGLSurface draw, EGLSurface read, EGLContext context) { return true; }
        /**
         * Reports success but writes nothing into value, so the caller sees whatever the array
         * held before the call.
         */
        public boolean eglQueryContext(EGLDisplay display, EGLContext context, int attribute, int[] value) { return true; }
        public String eglQueryString(EGLDisplay display, int name) { return ""; }
        /**
         * Like eglQueryContext, this succeeds without writing into value.
         */
        public boolean eglQuerySurface(EGLDisplay display, EGLSurface surface, int attribute, int[] value) { return true; }
        public boolean eglReleaseThread() { return true; }
        public boolean eglSwapBuffers(EGLDisplay display, EGLSurface surface) { return true; }
        public boolean eglTerminate(EGLDisplay display) { return true; }
        public boolean eglWaitGL() { return true; }
        public boolean eglWaitNative(int engine, Object bindTarget) { return true; }
    }
}
