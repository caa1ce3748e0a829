package com.brilabex.aura.utils;

import android.os.SystemClock;

/**
 * Abstract class representing an action (which starts once some condition has been met),
 * which can be launched either asynchronously in a new thread or synchronously
 * in the current thread, with a maximum time in which the action should be performed
 * notice that an object of this class may be only run once at one time
 * however it may be stopped and then run once again
 *
 * action, onTimeLeft and condition functions are where you put your code
 */
public abstract class AbstractRepeatingAction implements Conditional, Runnable
{
    private final static int INFINITE = Integer.MAX_VALUE;
    private static final int DELAY = 200;
    private int mDelay, mMaxTime, mTimePassed;
    private Thread mWorkerThread;
    private volatile Thread mOwnerThread;
    private volatile boolean mIsRunning;

    public AbstractRepeatingAction(int maxTime, int delay) {
        mMaxTime = maxTime;
        mDelay = delay;
    }

    public AbstractRepeatingAction() {
        this(INFINITE, DELAY);
    }

    /**
     * if the action is run asynchronously, this is what this class executes
     */
    @Override
    public void run() {
        doWork();
    }


    /**
     * This starts the action either asynchronously with a thread or synchronously
     * in the current thread depending on the sync param, and returns true if
     * the action was performed successfully
     * @param sync  whether the action should be run in the current thread or in a new one
     * @return true if the action was performed, always false when run asynchronously
     */
    public boolean start(boolean sync){
        // Stopping first makes the loop of any earlier run exit on its next check, so at most one
        // run stays active.
        stop();
        // The elapsed time restarts from zero on every start, so the time limit counts from this
        // call.
        mTimePassed = 0;
        if(sync){
            mOwnerThread = Thread.currentThread();
            mIsRunning = true;
            return doWork();
        }
        if(mWorkerThread != null){
            // The old thread only leaves its sleep; SystemClock.sleep ignores interrupts, so it
            // exits at its next check because it no longer owns the run.
            mWorkerThread.interrupt();
            mWorkerThread = null;
        }
        mWorkerThread = new Thread(this);
        mOwnerThread = mWorkerThread;
        // The flag is set before the thread starts so the new loop does not see false and return
        // at once.
        mIsRunning = true;
        mWorkerThread.start();
        return false;
    }


    /**
     * Starts the action asynchronously
     */
    public void start(){
        start(false);
    }


    /**
     * Stops performing the action
     */
    public void stop(){
        mIsRunning = false;
    }


    /**
     * Checks the action condition at times defined in a constructor, if
     * the condition function returns true it stops the action,
     * performs the action and returns true
     * if the maximum time passes it stops, calls onTimeLeft and returns false
     * @return true if the action was perfomed, false otherwise
     */
    private boolean doWork()
    {
        while (mIsRunning && Thread.currentThread() == mOwnerThread)
        {
            if (condition())
            {
                // Clearing the flag before action() means a start() made from inside action() is
                // not cut short.
                mIsRunning = false;
                action();
                return true;
            }
            SystemClock.sleep(mDelay);
            if (Thread.currentThread() != mOwnerThread)
            {
                return false;
            }
            mTimePassed += mDelay;
            // The limit is passed only when elapsed time exceeds it: with maxTime 1000 and delay
            // 200, the condition is checked six times before onTimeLeft at 1200 ms.
            if (mTimePassed > mMaxTime)
            {
                mIsRunning = false;
                onTimeLeft();
                return false;
            }
        }
        // Reached only when stop() cleared the flag or a newer start() took over the run, in which
        // case neither action nor onTimeLeft runs.
        return false;
    }
}
