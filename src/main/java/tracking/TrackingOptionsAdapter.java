/*
 * Adapter for tracking buttons. It passes every row to one TrackingOptionsDelegate wired to the
 * given click listener and swaps lists through setItems.
 */
package tracking;

import java.util.List;

import adapter.DelegateHolder;

public class TrackingOptionsAdapter extends DelegateHolder<List<TrackingOption>>
{
	public TrackingOptionsAdapter(List<TrackingOption> items, OnTrackingOptionClickListener<TrackingOption> listener)
	{
		setItems(items);
		//注册监听
		delegate = new TrackingOptionsDelegate(listener);
		delegatesManager.addDelegate(delegate);
	}

	//MARK:--------------------------Adapter方法
	public void updateOptions(List<TrackingOption> items)
	{
		setItems(items);
	}

	public TrackingOptionsDelegate delegate;
}
