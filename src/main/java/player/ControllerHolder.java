/*
 * Holds one optional ParamsProvider and forwards activity checks and URL changes to its params,
 * treating a missing controller as inactive and ignoring null or empty URLs.
 */
package player;

import camera.callback.ParamsProvider;

public class ControllerHolder {

    public static final String DEFAULT_KEY = "a";

    public ParamsProvider controller;

    public ControllerHolder() {
    }

    public boolean isActive() {
        return controller != null && controller.getParams().isActive();
    }

    public void setUrl(String url) {
        if (url != null && !url.isEmpty() && controller != null) {
            controller.getParams().setUrl(url);
        }
    }

    public void setController(ParamsProvider controller) {
        this.controller = controller;
    }
}
