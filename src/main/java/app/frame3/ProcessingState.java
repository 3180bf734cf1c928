/*
 * Holds mutable processing fields with no synchronization; four predicates each match one state
 * code, so at most one is true.
 */
package app.frame3;

public class ProcessingState {

    public boolean flagged = false;

    /**
     * Starts at 0, which no predicate matches.
     */
    public int state = 0;

    public int value = 0;

    public boolean enabled = false;

    public int getValue() { return value; }

    public int getState() { return state; }

    public boolean isCompleted() { return state == 0x20; }

    public boolean isPaused() { return state == 0x02; }

    public boolean isCancelled() { return state == 0x08; }

    public boolean isRunning() { return state == 0x04; }

}
