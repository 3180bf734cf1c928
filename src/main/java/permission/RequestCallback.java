package permission;

/**
 * Two completion signals, cancel and finish, neither taking arguments.
 */
public interface RequestCallback {

    void cancel();

    void finish();
}
