/*
 * A mutable on/off flag that starts enabled and is changed by enable and disable.
 */
package media.ringtone;

public class SwitchState {

    public boolean enabled = true;

    public void disable(){
        this.enabled = false;
    }

    public void enable(){
        this.enabled = true;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
