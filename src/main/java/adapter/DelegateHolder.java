/*
 * A generic list delegation adapter typed over any List, adding nothing to its base.
 */
package adapter;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import java.util.List;

public class DelegateHolder<T extends List<?>> extends ListDelegationAdapter<T> {
}
