package com.zaldavia.graphics.core;

public abstract class NFWorkThread implements Runnable
{
    public NFWorkWindow window;
    private Thread thread;
    private volatile boolean shouldExit = false;

    @Override
	abstract public void run();

    public NFWorkThread(NFWorkWindow window) {
        this.window = window;
        // The thread is made here but started by start(), once the subclass has set its fields.
        thread = new Thread(this);
    }

    public void start() {
        thread.start();
    }

    public void stop()
    {
        // Only sets the flag; run() must poll shouldExit() and return on its own.
        shouldExit = true;
    }

    public boolean shouldExit() {
        return shouldExit;
    }

    public void giveStopAChance() {
        try {
            // A short pause so loops calling this let other threads run.
            Thread.sleep(10);
        } catch (Exception e) {
        }
    }

}

/////////////////////////////////////////////////////////////////////////////
// End
