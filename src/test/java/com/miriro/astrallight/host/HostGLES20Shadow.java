// Host stand-in for the GPU behind android.opengl.GLES20: Robolectric has none, and its own shadow
// leaves the calls libGDX checks unanswered. This one names an OpenGL ES 2.0 driver and reports every
// shader as compiled and every program as linked. Registered in robolectric.properties.
package com.miriro.astrallight.host;

import android.opengl.GLES20;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowGLES20;

import java.nio.IntBuffer;

@Implements(GLES20.class)
public class HostGLES20Shadow extends ShadowGLES20 {
    public static final String GL_VERSION = "OpenGL ES 2.0 host stand-in";

    @Implementation
    protected static String glGetString(int name) {
        // Only GL_VERSION gets a name. Every other query gets an empty string, never null.
        return name == GLES20.GL_VERSION ? GL_VERSION : "";
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        // The status is written at the buffer's position without moving it, so the caller reads it
        // where it asked. Other pnames leave the buffer untouched.
        if (pname == GLES20.GL_COMPILE_STATUS) params.put(params.position(), GLES20.GL_TRUE);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        // Same as the compile status: links always succeed, written in place.
        if (pname == GLES20.GL_LINK_STATUS) params.put(params.position(), GLES20.GL_TRUE);
    }

    @Implementation
    protected static String glGetShaderInfoLog(int shader) {
        // An empty log goes with the compile status that always reports success.
        return "";
    }

    @Implementation
    protected static String glGetProgramInfoLog(int program) {
        return "";
    }
}
