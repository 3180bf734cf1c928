/*
 * Runs a list of child filters one after another as if they were one filter: each child's output
 * texture becomes the next child's input. The constructors copy the given list, but setFilters
 * stores the caller's list itself, so later changes to that list show up in the chain. Size,
 * framebuffer, destroy and listener calls are passed on to the children, and null entries are
 * skipped everywhere.
 */
package app.gpu.filter;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

// 挂载多个渲染器
public abstract class ChainedFilter extends GlFilter {

    public List<GlFilter> filters = new ArrayList<>();

    public ChainedFilter(Context context) {
        // Null shaders make GlFilter.initProgram leave this wrapper uninitialized, so it compiles
        // no program and allocates no framebuffer of its own; all drawing is done by the children.
        super(context, null, null);
    }

    public ChainedFilter(Context context, List<GlFilter> filters) {
        super(context, null, null);
        if (filters != null && filters.size() > 0) {
            this.filters.addAll(filters);
        }
    }

    public List<GlFilter> getFilters() {
        return this.filters;
    }

    public void setFilters(List<GlFilter> filters) {
        this.filters = filters;
    }

    @Override
    public boolean renderFrame(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (this.filters.size() == 0) {
            return false;
        } else {
            int len = this.filters.size();
            boolean res = false;

            // Every child but the last renders into its own framebuffer. The last child draws the
            // accumulated texture to the current target, with a viewport of its own output size,
            // and only its result is returned. Example with children A, B, C: A turns the input
            // into texture a, B turns a into b, then C renders b. If the last entry is null, res
            // stays false.
            for(int i = 0; i < len; ++i) {
                if (i == len - 1) {
                    if (this.filters.get(i) != null) {
                        GLES20.glViewport(0, 0, this.filters.get(i).getOutputWidth(), this.filters.get(i).getOutputHeight());
                        res = this.filters.get(i).renderFrame(texture, vertexBuffer, textureBuffer);
                    }
                } else if (this.filters.get(i) != null) {
                    texture = this.filters.get(i).processTexture(texture, vertexBuffer, textureBuffer);
                }
            }

            return res;
        }
    }

    @Override
    public int processTexture(int texture, FloatBuffer vertexBuffer, FloatBuffer textureBuffer) {
        if (this.filters.size() == 0) {
            return texture;
        } else {
            int len = this.filters.size();

            for(int i = 0; i < len; ++i) {
                if (this.filters.get(i) != null) {
                    texture = this.filters.get(i).processTexture(texture, vertexBuffer, textureBuffer);
                }
            }

            return texture;
        }
    }

    @Override
    public void initFramebuffer(int width, int height) {
        super.initFramebuffer(width, height);
        if (this.filters.size() != 0) {
            int len = this.filters.size();

            for(int i = 0; i < len; ++i) {
                if (this.filters.get(i) != null) {
                    this.filters.get(i).initFramebuffer(width, height);
                }
            }

        }
    }

    @Override
    public void setOutputSize(int width, int height) {
        this.outputWidth = width;
        this.outputHeight = height;

        for(int i = 0; i < this.filters.size(); ++i) {
            if (this.filters.get(i) != null) {
                this.filters.get(i).setOutputSize(width, height);
            }
        }

    }

    @Override
    public void setInputSize(int width, int height) {
        this.inputWidth = width;
        this.inputHeight = height;

        for(int i = 0; i < this.filters.size(); ++i) {
            if (this.filters.get(i) != null) {
                this.filters.get(i).setInputSize(width, height);
            }
        }

    }

    @Override
    public void destroy() {
        super.destroy();
        int len = this.filters.size();

        for(int i = 0; i < len; ++i) {
            if (this.filters.get(i) != null) {
                this.filters.get(i).destroy();
            }
        }

        // The list is emptied after the children are destroyed, so any later renderFrame call
        // returns false.
        this.filters.clear();
    }

    @Override
    public void setListener(OnDrawFrameListener listener) {
        // Only the last child gets the listener, so callbacks fire only around that child's draws
        // and never around the offscreen passes before it.
        if (this.filters != null && this.filters.size() > 0 && this.filters.get(this.filters.size() - 1) != null) {
            this.filters.get(this.filters.size() - 1).setListener(listener);
        }

    }
}
