/*
 * Popup manager contract: init with the Application, register messages, build popups from a view
 * provider, expose the current popup and destroy.
 */
package popup;

import android.app.Application;

import firmware.FirmwareUtils;

/**
 * 弹框显示管理器
 */
public interface PopupManager
{
	//提供初始化操作
	void init(Application application);

	void register(FirmwareUtils message);

	Popup createPopup(PopupViewProvider<?> viewProvider);

	Popup getPopup();

	//提供finalize操作
	void destroy();

}
