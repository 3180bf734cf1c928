/*
 * A single-method contract, so a check can be a lambda; callers must handle any Throwable it
 * raises.
 */
package app.permission;

/**
 * One runtime check that a permission is really usable: {@link #check()} exercises the guarded
 * resource and returns false (or throws) when access is denied.
 */
public interface PermissionCheck {

    boolean check() throws Throwable;
}
