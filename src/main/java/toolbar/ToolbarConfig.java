/*
 * Holds a toolbar screen's defaults: an empty title, black title text on a white bar, and the
 * toolbar_back drawable as the back icon.
 */
package toolbar;

import com.aochuan.dratanix.R;

/**
 * Title, colours (colour resource ids) and back icon of the top bar of a toolbar screen.
 */
public class ToolbarConfig {
    public String title = "";
    public int titleColor = R.color.black;
    public int backgroundColor = R.color.white;
    public int backIconRes = R.drawable.toolbar_back;
}
