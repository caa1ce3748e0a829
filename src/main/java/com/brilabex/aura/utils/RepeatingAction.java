package com.brilabex.aura.utils;

/**
 * A no-op default: it repeats nothing visible and its condition always passes. Subclasses override
 * action, condition and onTimeLeft to do real work.
 */
public class RepeatingAction extends AbstractRepeatingAction {
    /**
     * Called when a time between interval ends.
     */
    @Override
    public void onTimeLeft() { }

    /**
     * Define a desired action.
     */
    @Override
    public void action() { }

    /**
     * Define conditions for action to happen.
     * @return whether to execute the action at next interval
     */
    @Override
    public boolean condition() {
        return true;
    }

    /**
     * @param delay initial time before first action.
     * @param interval time before consecutive actions.
     */
    public RepeatingAction(int delay, int interval) {
        // The delay applies before the first action only, and the interval between later ones.
        super(delay, interval);
    }

    public RepeatingAction() {
        super();
    }
}
