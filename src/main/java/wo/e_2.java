/*
 * One-method callback receiving a Context, a T value and an f_2.
 */
package wo;

import android.content.Context;

public interface e_2<T> {

    void a(Context context, T data, f_2 executor);

}
