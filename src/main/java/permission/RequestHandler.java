/*
 * Generic contract: execute takes a Context and a T and reports back through a RequestCallback.
 */
package permission;

import android.content.Context;

public interface RequestHandler< T> {

    void execute( Context sourceActivity,  T object, final RequestCallback requestCallback);
}
