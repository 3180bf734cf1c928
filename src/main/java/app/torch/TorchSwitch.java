/*
 * Switches the record type on the provider's filter chain: enableTorch sets 1 and disableTorch
 * sets 0. With a null controller both calls do nothing.
 */
package app.torch;

import app.camera.callback.FilterChainProvider;

public class TorchSwitch {
    public FilterChainProvider controller;

    public TorchSwitch(FilterChainProvider controller) {
        this.controller = controller;
    }

    public void enableTorch() {
        if (this.controller != null) {
            this.controller.getFilterChain().setRecordType(1);
        }
    }

    public void disableTorch() {
        if (this.controller != null) {
            this.controller.getFilterChain().setRecordType(0);
        }
    }
}
