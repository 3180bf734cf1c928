/*
 * An abstract item delegate that adds nothing to the library's AdapterDelegate.
 */
package adapter;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

public abstract class ItemDelegate<T> extends AdapterDelegate<T> {
}
