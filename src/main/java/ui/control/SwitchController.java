/*
 * Sets a provider's switch state to 1 or 0 through its params; both calls do nothing while target
 * is null.
 */
package ui.control;

import camera.callback.ParamsProvider;

public class SwitchController {

    public ParamsProvider target;


    public SwitchController(ParamsProvider target){
        this.target = target;
    }
    public void enable(){
        if(target!=null){
            target.getParams().setSwitchState(1);
        }
    }

    public void disable(){
        if(target!=null){
            target.getParams().setSwitchState(0);
        }
    }

}
