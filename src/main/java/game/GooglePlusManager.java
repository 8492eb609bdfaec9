/*
 * A single mutable flag with no locking, read and written directly.
 */
package game;

/** Google sign-in state: signingIn is cleared once FTTMainActivity gets the sign-in result. */
public class GooglePlusManager {
    public boolean signingIn;
}
