package db;

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate;

public abstract class BaseAdapter2<T> extends AdapterDelegate<T> {
}
