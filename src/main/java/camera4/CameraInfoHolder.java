/*
 * Holds the camera's characteristics together with a weak link to the session manager, and reports
 * whether both are present and the session is ready.
 */
package camera4;

import android.hardware.camera2.CameraCharacteristics;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

import camera2.CameraSessionManager;

/**
 * Camera2 返回的数据
 */
public class CameraInfoHolder
{
	public static final String TAG                 = "a";
	/**
	 * Sentinel value; the float constant holds the same number as -9993.0f.
	 */
	public static final  int    INVALID_INT_VALUE   = -9993;
	public static final  float  INVALID_FLOAT_VALUE = (float) INVALID_INT_VALUE;
	/**
	 * Weak, so this holder never keeps the manager alive; a cleared reference reads as null.
	 */
	public WeakReference<CameraSessionManager> listenerRef;
	public CameraCharacteristics               characteristics; //相机特性

	public CameraInfoHolder(CameraSessionManager listener)
	{
		setListener(listener);
	}

	/**
	 * 获取listener监听
	 */
	@Nullable
	public CameraSessionManager getListener()
	{
		// Returns null both when no listener was set and when it has been collected.
		if (listenerRef == null)
			return null;
		if (listenerRef.get() == null)
			return null;
		return this.listenerRef.get();
	}

	/**
	 * 监听是否准备好
	 */
	public boolean isListenerReady()
	{
		//判断camera状态
		if (characteristics == null)
			return false;
		if (listenerRef == null)
			return false;
		//获取相机session状态
		CameraSessionManager listener = listenerRef.get();
		if (listener == null)
			return false;

		// Ready only when characteristics were supplied and the manager is still alive; the
		// manager's isSessionReady then decides.
		return listener.isSessionReady();
	}

	//MARK:--------------------------对 相机状态 和 监听的 set方法
	public void updateCharacteristics(CameraCharacteristics characteristics)
	{
		this.characteristics = characteristics;
	}

	public void setListener(CameraSessionManager listener)
	{
		listenerRef = new WeakReference<>(listener);
	}

}
