package com.brilabex.aura.utils;

/**
 * Interface for objects which can have a condition
 */
interface Conditional
{
    /**
     * action to be called once the condition is met
     */
    void action();

    /**
     *  the time for the function to return true or false expired
     */
    void onTimeLeft();

    /**
     * @return whether the condition is met
     */
    boolean condition();
}
