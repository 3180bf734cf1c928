/*
 * Two void, no-argument methods, k() and cancel(); e_2.a receives an instance.
 */
package wo;

public interface f_2 {

    void k();

    void cancel();

}
