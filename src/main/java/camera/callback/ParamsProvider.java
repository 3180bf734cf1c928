/*
 * Supplies a RecordFlowController through its single getter, getParams.
 */
package camera.callback;

import controller.RecordFlowController;

public interface ParamsProvider {

    RecordFlowController getParams();
}
