/*
 * A no-argument callback, so it can be written as a lambda.
 */
package listeners;

/** Told when the thing it listens to has been updated. */
public interface UpdateListener {
    void onUpdate();
}
