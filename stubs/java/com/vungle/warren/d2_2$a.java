package com.vungle.warren;

/**
 * Stand-in for the Vungle SDK's runnable d2_2$a (not served; the files import it under its binary
 * name): runs the action it is given.
 */
public final class d2_2$a implements Runnable {
    private final Runnable action;

    public d2_2$a(Runnable action) {
        this.action = action;
    }

    @Override
    public void run() {
        action.run();
    }
}
