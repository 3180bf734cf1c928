/*
 * Draws one input texture through a shader program. processTexture draws into a private offscreen
 * framebuffer and returns that framebuffer's texture; renderFrame draws to whatever target is
 * currently bound. The constructor compiles the program straight away, so it must run on a thread
 * with a current GL context, and initFramebuffer must run before processTexture does anything.
 * Uniform setters only queue work in runOnDraw, and the queue is drained after the program is
 * bound, just before drawing. Subclasses can reshape coordinates through transformVertices and
 * transformTextureCoords, change the texture target through getTextureType, and change the draw
 * call through drawArrays.
 */
package app.gpu.filter;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;

import app.gl.GlConstants;
import app.gl.GlUtils;
import app.gl.Logger;

// 渲染器
public class GlFilter {

    public static final String TAG = "a";

    /**
     * True only after initProgram has compiled a program from two non-empty shader sources; it
     * gates framebuffer setup, drawing and program deletion.
     */
    public boolean initialized;

    public int program; // OpenGL程序ID
    public int aPositionLocation; // 顶点坐标句柄（xy，坐标系的原点在屏幕中心）
    public int aTextureCoordLocation; // 纹理坐标句柄（0，0 的位置在屏幕左下角）
    public int inputTextureLocation; // 输入纹理的句柄

    public int coordsPerVertex = 2; // 坐标分量个数：xy都有
    /**
     * Number of vertices drawn is the shared vertex array's length divided by two components per
     * vertex; for example, an array of 8 floats would give 4 vertices for the triangle strip.
     */
    public int vertexCount = GlConstants.VERTEX_COORDS.length / coordsPerVertex; // 顶点个数

    /**
     * The single offscreen framebuffer and its colour texture. Both are length-one arrays while
     * allocated and null otherwise, and processTexture skips its pass while framebuffers is null.
     */
    public int []  framebuffers;
    public int [] textures;
    /**
     * Viewport origin used only by renderFrame; offscreen passes always start at 0,0.
     */
    public int offsetX = 0;
    public int offsetY = 0;

    // 输出尺寸，目标画布尺寸
    public int outputWidth; 
    public int outputHeight;
    
    // 输入尺寸
    public int inputWidth = -1; 
    /**
     * -1 means no framebuffer size yet. initFramebuffer sets this size, destroyFramebuffer resets
     * it, and useFramebuffer sizes the offscreen viewport from it.
     */
    public int inputHeight = -1; 

    public String vertexShader;
    public String fragmentShader;
    /**
     * GL calls waiting to run. Any thread may queue them; access is guarded by synchronizing on
     * the list itself, and runPendingOnDrawTasks drains them in order.
     */
    public  final LinkedList<Runnable> runOnDraw;
    public Context context;
    public boolean enabled = true;
    /**
     * Held weakly, so the filter does not keep the listener alive; the notify methods check both
     * the reference and its target for null.
     */
    public WeakReference<OnDrawFrameListener> listener;

    /**
     * Like every setter here, this only queues the call, because glUniform must run on the GL
     * thread with this program bound. It takes effect on the next processTexture or renderFrame.
     */
    public void setUniform1f(final int location, final float value) {
        GlFilter.this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1f(location, value);
            }
        });
    }
    
    public void setUniform1fv(final int location, final float []  value) {
        GlFilter.this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Uploads the whole array as a float array uniform with one element per float,
                // unlike the vector setters below, which send a single vector.
                GLES20.glUniform1fv(location, value.length, FloatBuffer.wrap(value));
            }
        });
    }
    
    public void setUniform2fv(final int location, final float []  value) {
        GlFilter.this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The count is fixed at 1, so only the first two floats are read.
                GLES20.glUniform2fv(location, 1, FloatBuffer.wrap(value));
            }
        });
    }
    
    public void setUniform3fv(final int location, final float []  value) {
        GlFilter.this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform3fv(location, 1, FloatBuffer.wrap(value));
            }
        });
    }
    
    public void setUniform4fv(final int location, final float []  value) {
        GlFilter.this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform4fv(location, 1, FloatBuffer.wrap(value));
            }
        });
    }
    
    public void setUniform1i(final int location, final int value) {
        GlFilter.this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniform1i(location, value);
            }
        });
    }
    
    public void setUniformPoint(final int location, final PointF point) {
        GlFilter.this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                // The point's coordinates are read when the task runs, not when it is queued, so
                // the PointF's values at the next draw are the ones sent.
                float [] glpoint = new float[]{ point.x, point.y };
                GLES20.glUniform2fv(location, 1, glpoint, 0);
            }
        });
    }
    
    public void setUniformMatrix3(final int location, final float []  value) {
        GlFilter.this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                // Passing false means no transpose, so the array must be in the column-major order
                // OpenGL expects.
                GLES20.glUniformMatrix3fv(location, 1, false, value, 0);
            }
        });
    }
    
    public void setUniformMatrix4(final int location, final float []  value) {
        GlFilter.this.runOnDraw(new Runnable() {
            @Override
            public void run() {
                GLES20.glUniformMatrix4fv(location, 1, false, value, 0);
            }
        });
    }

    public GlFilter(Context context) {
        // The default shaders pass positions through unchanged and sample inputTexture at the
        // given coordinates, so the filter copies its input as is.
        this(context,
                // 顶点着色器
                "attribute vec4 aPosition;                                  \n" +
                        "attribute vec4 aTextureCoord;                              \n" +
                        "varying vec2 textureCoordinate;                            \n" +
                        "void main() {                                              \n" +
                        "    gl_Position = aPosition;                               \n" +
                        "    textureCoordinate = aTextureCoord.xy;                  \n" +
                        "}                                                          \n",

                // 片元着色器
                "precision mediump float;                                       \n" +
                        "varying vec2 textureCoordinate;                                \n" +
                        "uniform sampler2D inputTexture;                                \n" +
                        "void main() {                                                  \n" +
                        "    gl_FragColor = texture2D(inputTexture, textureCoordinate); \n" +
                        "}                                                              \n"
        );
    }

    
    
    public GlFilter(Context context, String vert, String frag) {
        this.context = context;
        this.vertexShader = vert;
        this.fragmentShader = frag;
        runOnDraw = new LinkedList<>();
        initProgram();
    }

    public int processTexture(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        // A pass only happens with a real texture id (-1 means none), an allocated framebuffer, a
        // compiled program and the filter enabled. Otherwise the input id is returned unchanged,
        // so a disabled filter simply drops out of a chain.
        if (texture != -1 && this.framebuffers  != null && this.initialized && this.enabled) {
            // 输入尺寸
            vertexBuffer = this.transformVertices(texture, vertexBuffer, textureBuffer, this.inputWidth, this.inputHeight);
            // Binding the framebuffer also binds the program and applies queued uniforms, and all
            // of that must happen before drawTexture issues the draw.
            useFramebuffer();
            drawTexture(texture, vertexBuffer, textureBuffer);
            texture = getOutputTexture();
        }
        return texture;
    }

    public int getOutputTexture() {
        // Unbinding the program and going back to the default framebuffer leaves GL ready for the
        // next pass or for the screen draw.
        GLES20.glUseProgram(0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return this.textures[0];
    }

    public int getTextureType() {
        return GLES20.GL_TEXTURE_2D;
    }

    public void drawTexture(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        GLES20.glEnableVertexAttribArray(aPositionLocation);
        GlUtils.checkGlError("错误-odt-glEnableVertexAttribArray");
        // The position is reset to 0 because glVertexAttribPointer reads from the buffer's current
        // position; a buffer left elsewhere by earlier reads would shift the vertices.
        vertexBuffer.position(0);
        GLES20.glVertexAttribPointer(aPositionLocation, coordsPerVertex, GLES20.GL_FLOAT, false, 0, vertexBuffer);
        GlUtils.checkGlError("错误-odt-glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(aTextureCoordLocation);
        GlUtils.checkGlError("错误-odt-glEnableVertexAttribArray 1");
        textureBuffer.position(0);
        GLES20.glVertexAttribPointer(aTextureCoordLocation, coordsPerVertex, GLES20.GL_FLOAT, false, 0, textureBuffer);
        GlUtils.checkGlError("错误-odt-glVertexAttribPointer 1");

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GlUtils.checkGlError("错误-odt-glActiveTexture");
        GLES20.glBindTexture(this.getTextureType(), texture);
        GlUtils.checkGlError("错误-odt-glBindTexture");
        // Texture unit 0 was activated above, so the sampler uniform is pointed at unit 0.
        GLES20.glUniform1i(inputTextureLocation, 0);
        GlUtils.checkGlError("错误-odt-glUniform1i");

        // The listener hooks wrap only the draw call, while the attributes and the texture are
        // still bound, so a listener can set extra state for this one draw.
        notifyDrawFrameBegin();

        drawArrays();

        notifyDrawFrameAfter();

        GLES20.glDisableVertexAttribArray(aPositionLocation);
        GlUtils.checkGlError("错误-odt-glDisableVertexAttribArray");
        GLES20.glDisableVertexAttribArray(aTextureCoordLocation);
        GlUtils.checkGlError("错误-odt-glDisableVertexAttribArray");
        GLES20.glBindTexture(this.getTextureType(), 0);
        GlUtils.checkGlError("错误-odt-glBindTexture");
    }

    /**
     * Draws vertexCount vertices as one triangle strip; four vertices make a full quad of two
     * triangles.
     */
    public void drawArrays() {
        // 绘制
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount);
        GlUtils.checkGlError("错误-odf-glDrawArrays");
    }

    public void notifyDrawFrameAfter() {
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().glImageFilter_onDrawFrameAfter(this);
        }
    }

    public void notifyDrawFrameBegin() {
        if (this.listener != null && this.listener.get() != null) {
            this.listener.get().glImageFilter_onDrawFrameBegin(this);
        }
    }

    public void initProgram() {
        // If either shader is missing the filter cannot be used: the locations are -1 and
        // initialized stays false, so initFramebuffer, processTexture, renderFrame and destroy
        // make no GL calls on its behalf.
        if (TextUtils.isEmpty(this.vertexShader) || TextUtils.isEmpty(this.fragmentShader)) {
            aPositionLocation = -1;
            aTextureCoordLocation = -1;
            inputTextureLocation = -1;
            this.initialized = false;
        } else {
            this.program = GlUtils.createProgram(vertexShader, fragmentShader);
            // These names must match the shader sources exactly; a name that is not found yields
            // -1.
            aPositionLocation = GLES20.glGetAttribLocation(this.program, "aPosition");
            aTextureCoordLocation = GLES20.glGetAttribLocation(this.program, "aTextureCoord");
            inputTextureLocation = GLES20.glGetUniformLocation(this.program, "inputTexture");
            this.initialized = true;
        }

    }

    public final void logMaxViewport() {
        IntBuffer maxViewPortSize = IntBuffer.allocate(1);
        GLES20.glGetIntegerv(GLES20.GL_MAX_VIEWPORT_DIMS, maxViewPortSize);
        Logger.debug(TAG, "maxViewPortSize = " + maxViewPortSize.get(0));
    }

    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;
    }

    public void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public int getOutputWidth() {
        return this.outputWidth;
    }

    public int getOutputHeight() {
        return this.outputHeight;
    }

    public void initFramebuffer(int width, int height) {
        if (this.initialized) {
            // Only a size with both sides 0 is ignored. Any other size replaces an existing
            // framebuffer, so calling this again on resize reallocates at the new size.
            if (width != 0 || height != 0) {
                if (framebuffers != null) {
                    this.destroyFramebuffer();
                }

                if (framebuffers  == null) {
                    // The input size is tied to the framebuffer because useFramebuffer sets the
                    // viewport from it.
                    this.inputWidth = width;
                    this.inputHeight = height;
                    
                    this.framebuffers  = new int[1];
                    this.textures = new int[1];

                    GlUtils.createFramebuffer(framebuffers, textures, width, height);
                }

            }
        }
    }

    public void destroyFramebuffer() {
        if (this.initialized) {
            if (this.textures != null) {
                GLES20.glDeleteTextures(1, this.textures, 0);
                this.textures = null;
            }

            if (this.framebuffers  != null) {
                GLES20.glDeleteFramebuffers(1, this.framebuffers , 0);
                this.framebuffers  = null;
            }

            this.inputWidth = -1;
            this.inputHeight = -1;
        }
    }

    public final void useFramebuffer() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GlUtils.checkGlError("错误-bfb-glBindFramebuffer");
        // The offscreen viewport covers the whole framebuffer at its allocated size.
        GLES20.glViewport(0, 0, inputWidth, inputHeight);
        GlUtils.checkGlError("错误-bfb-glViewport");
        GLES20.glUseProgram(program);
        GlUtils.checkGlError("错误-bfb-glUseProgram");
        this.runPendingOnDrawTasks();
    }

    public boolean renderFrame(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (this.initialized && texture != -1 && this.enabled) {
            // The on-screen pass uses transformTextureCoords, whose result replaces the vertex
            // buffer, and sizes the viewport from the output size and offset. processTexture
            // instead uses transformVertices and the framebuffer size.
            vertexBuffer = this.transformTextureCoords(texture, vertexBuffer, textureBuffer, this.outputWidth, this.outputHeight);
            GLES20.glViewport(this.offsetX, this.offsetY, this.outputWidth, this.outputHeight);
            
            // glClear is limited by the scissor test, not by the viewport, so the whole bound
            // target is cleared to opaque black before the draw.
            GLES20.glClearColor(0.0F, 0.0F, 0.0F, 1.0F);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

            GLES20.glUseProgram(program);

            // Queued uniforms are applied after glUseProgram because glUniform calls affect only
            // the currently bound program.
            this.runPendingOnDrawTasks();

            drawTexture(texture, vertexBuffer, textureBuffer);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The default returns the vertices unchanged; a subclass may return a different buffer, which
     * the offscreen draw then uses.
     */
    public FloatBuffer transformVertices(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float inputWidth, float inputHeight) {
        return vertexBuffer;
    }

    public FloatBuffer transformTextureCoords(int textureId, FloatBuffer vertexBuffer, FloatBuffer textureBuffer, float outputWidth, float outputHeight) {
        return vertexBuffer;
    }

    public void setInputSize(int width, int height) {
        this.inputWidth = width;
        this.inputHeight = height;
    }

    public void destroy() {
        if (this.initialized) {
            GLES20.glDeleteProgram(program);
           program = -1;
        }

        this.destroyFramebuffer();
    }

    public void runOnDraw(final Runnable runnable) {
        synchronized (runOnDraw) {
            runOnDraw.addLast(runnable);
        }
    }

    public void runPendingOnDrawTasks() {
        synchronized (runOnDraw) {
            // Tasks run in the order they were queued while the lock is held, so a setter called
            // from another thread during the drain waits until the drain ends.
            while(!runOnDraw.isEmpty()) {
                Runnable task = this.runOnDraw.removeFirst();
                task.run();
            }
        }
    }

    public void setListener(OnDrawFrameListener listener) {
        // Replaces any previous listener. Passing null in effect clears it, because the notify
        // methods check the referent.
        this.listener = new WeakReference<>(listener);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public interface OnDrawFrameListener {
        void glImageFilter_onDrawFrameAfter(GlFilter filter);

        void glImageFilter_onDrawFrameBegin(GlFilter filter);
    }
}
