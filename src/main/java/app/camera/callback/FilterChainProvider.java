/*
 * Exposes one accessor that returns a RecordFlowController to callers.
 */
package app.camera.callback;

import recording.RecordFlowController;

/**
 * 滤镜链提供者接口
 */
public interface FilterChainProvider {

    RecordFlowController getFilterChain();
}
