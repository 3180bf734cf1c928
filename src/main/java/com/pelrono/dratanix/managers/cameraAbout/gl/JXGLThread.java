/*
 * Runs a Looper on its own thread and makes an EGL context current there, so GL work posted
 * through handler runs on this thread only. run prepares the looper, builds handler through the
 * overridable createHandler, and sets up EGL and one framebuffer object. It then wakes callers
 * blocked in waitUntilReady before looping. After quitSafely ends the loop, releaseGl runs on the
 * same thread, where the context is still current.
 */
package com.pelrono.dratanix.managers.cameraAbout.gl;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

/**
 * 带 Looper 的 GL 线程：在线程内创建与 sharedContext 共享的 EGL 上下文（1x1 离屏表面）和一个帧缓冲，
 * 消息由 createHandler() 创建的 Handler 处理。
 */
public class JXGLThread extends Thread {

    /**
     * Written on this thread in run and read by other threads, hence volatile. Both are null until
     * run has started.
     */
    protected volatile Handler handler;
    protected volatile Looper looper;

    private final Object sharedContext;
    private EGLDisplay eglDisplay = EGL14.EGL_NO_DISPLAY;
    private EGLContext eglContext = EGL14.EGL_NO_CONTEXT;
    private EGLSurface eglSurface = EGL14.EGL_NO_SURFACE;
    private int framebuffer = 0;
    private boolean ready = false;

    public JXGLThread(@Nullable Object sharedContext) {
        this.sharedContext = sharedContext;
    }

    /**
     * Subclasses can override this to return their own Handler. run calls it only after looper is
     * set.
     */
    public Handler createHandler() {
        return new Handler(looper);
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * Loops on ready so that a spurious wakeup cannot return early, and pairs with the notifyAll
     * in run.
     */
    public synchronized void waitUntilReady() throws InterruptedException {
        while (!ready) {
            wait();
        }
    }

    /**
     * A false result means run has not yet created the looper, so there was nothing to quit.
     */
    public boolean quitSafely() {
        if (looper == null) {
            return false;
        }
        looper.quitSafely();
        return true;
    }

    public void prepareGl() {
        eglDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        EGL14.eglInitialize(eglDisplay, version, 0, version, 1);
        // Asks for an RGBA8888, ES 2.0 capable config that supports pbuffer surfaces. Only the
        // first match is used.
        int[] attributes = {EGL14.EGL_RED_SIZE, 8, EGL14.EGL_GREEN_SIZE, 8, EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8, EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT, EGL14.EGL_NONE};
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        EGL14.eglChooseConfig(eglDisplay, attributes, 0, configs, 0, 1, numConfigs, 0);
        // Any other object, including null, gives an unshared context.
        EGLContext shared = sharedContext instanceof EGLContext ? (EGLContext) sharedContext : EGL14.EGL_NO_CONTEXT;
        eglContext = EGL14.eglCreateContext(eglDisplay, configs[0], shared,
                new int[]{EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE}, 0);
        // The 1 x 1 pbuffer only gives the context a surface to be current on. Drawing goes to
        // textures through the framebuffer.
        eglSurface = EGL14.eglCreatePbufferSurface(eglDisplay, configs[0],
                new int[]{EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE}, 0);
        EGL14.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext);
        int[] ids = new int[1];
        GLES20.glGenFramebuffers(1, ids, 0);
        framebuffer = ids[0];
    }

    public void releaseGl() {
        // Deleted before the context is unbound, since glDeleteFramebuffers needs a current
        // context.
        if (framebuffer != 0) {
            GLES20.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = 0;
        }
        EGL14.eglMakeCurrent(eglDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
        EGL14.eglDestroySurface(eglDisplay, eglSurface);
        EGL14.eglDestroyContext(eglDisplay, eglContext);
        EGL14.eglTerminate(eglDisplay);
    }

    /**
     * 把纹理绑定为帧缓冲的颜色附件；帧缓冲不完整时返回 false。
     */
    public boolean bindFramebufferAndGetStatus(int textureId, int width, int height) {
        // The framebuffer stays bound even when the check fails. textureId must be a GL_TEXTURE_2D
        // of this context or of one sharing with it, and its level 0 is attached.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0);
        if (GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER) != GLES20.GL_FRAMEBUFFER_COMPLETE) {
            return false;
        }
        // The viewport follows the attached texture's size, for example 1280 x 720, not the 1 x 1
        // pbuffer.
        GLES20.glViewport(0, 0, width, height);
        return true;
    }

    @Override
    public void run() {
        Looper.prepare();
        looper = Looper.myLooper();
        handler = createHandler();
        try {
            prepareGl();
        } finally {
            // Set in finally so waitUntilReady returns even if prepareGl throws. The exception
            // then ends run before Looper.loop.
            synchronized (this) {
                ready = true;
                notifyAll();
            }
        }
        Looper.loop();
        releaseGl();
    }
}
