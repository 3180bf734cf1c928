/*
 * A fixed set of camera modes, each holding an int value plus enabled and deprecated flags. VALUES
 * lists them in value order, so VALUES[i].value equals i.
 */
package app.modes;

/**
 * 模式
 */
public class CameraModeType {
  public static final CameraModeType MODE_DEFAULT  = new CameraModeType(0, true, false);
  @Deprecated public static final CameraModeType MODE_LEGACY = new CameraModeType(1, true, true);
  /**
   * MODE_OFF is the only mode that is disabled, and MODE_LEGACY is the only one flagged
   * deprecated.
   */
  public static final CameraModeType MODE_OFF      = new CameraModeType(2, false, false);
  public static final CameraModeType MODE_AUTO     = new CameraModeType(3, true, false);
  public static final CameraModeType MODE_ON       = new CameraModeType(4, true, false);

  public static final CameraModeType[] VALUES = {
      MODE_DEFAULT, MODE_LEGACY, MODE_OFF, MODE_AUTO, MODE_ON
  };

  public final int value;
  public final boolean enabled;
  public final boolean deprecated;

  public CameraModeType(int value, boolean enabled, boolean deprecated) {
    this.value = value;
    this.enabled = enabled;
    this.deprecated = deprecated;
  }
}
