package game;

/**
 * The store's manager as FTTMainActivity holds it; nothing in the game reads it.
 */
public class StoreManager {
}
