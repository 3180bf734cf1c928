package db;

import com.hannesdorfmann.adapterdelegates4.ListDelegationAdapter;

import java.util.List;

public class BaseListAdapter<T extends List<?>> extends ListDelegationAdapter<T> {
}
