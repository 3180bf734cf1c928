/*
 * Concrete ShaderFilter that adds no behaviour; a null FilterEffect selects the built-in
 * pass-through shaders.
 */
package gl.filter;

import android.content.Context;
import app.filter2.FilterEffect;

public class DefaultFilter extends ShaderFilter {

    public DefaultFilter(Context context, FilterEffect filters) {
        super(context, filters);
    }

}
