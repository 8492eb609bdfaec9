/*
 * Declares the user-action job's contract: callers post events, load batches of URLs, then read
 * back or cancel the URLs whose loads failed.
 */
package actions;

/** Handles the user-action job's work: posting an event, loading URLs, keeping the failed ones. */
public interface ActionHandler {
    void post(Object event);

    /** Loads each URL and answers the ones that failed. */
    String[] load(String[] urls);

    /** The URLs kept for a later load. */
    String[] assetUrls();

    /** Drops the given URLs from those kept. */
    void cancel(String[] urls);
}
