package popup;

import firmware.FirmwareUtils;

public interface MessageFilter
{
	/**
	 * 是否要展示该消息
	 *
	 * @param msg 消息
	 */
	boolean accept(FirmwareUtils msg);
}
