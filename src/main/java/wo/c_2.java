/*
 * Implements dp.a_2 by holding one kp.e_2 and handing it to a new object or a static factory in
 * each of its five methods.
 */
package wo;

import android.os.Build;

import gp.g_2;

public class c_2 implements dp.a_2 {

    public interface a_2 {
        zo.b_2 a(kp.e_2 source);
    }

    public interface b_2 {
        ep.f_2 a(kp.e_2 source);
    }

    public static a_2 b;
    public static final b_2 c;

    // the factory behind c() depends on the SDK level
    static {
        // The factory is chosen once when the class loads. Since b is public and not final,
        // reassigning it changes c() for every instance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            b = new zo.f_2();
        } else {
            b = new zo.d_2();
        }
        c = new ep.e_2();
    }

    public kp.e_2 a;

    public c_2(kp.e_2 source) {
        this.a = source;
    }

    @Override
    public jp.a_2 a() {
        return new jp.a_2(a);
    }

    @Override
    public hp.a_2 b() {
        return new g_2(a);
    }

    @Override
    public zo.b_2 c() {
        return b.a(this.a);
    }

    @Override
    public ep.f_2 d() {
        return c.a(this.a);
    }

    @Override
    public cp.a_2 e() {
        return new ap.d_2(this.a);
    }

}
