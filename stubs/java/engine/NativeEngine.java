package engine;

/**
 * Stand-in for the game's native engine (stubs/c/engine.c, in the library MainActivity loads): what
 * it was told through FTTJNI, and the answers it gives.
 */
public final class NativeEngine {
    static {
        System.loadLibrary("ftt");
    }

    private NativeEngine() {}

    /** Every FTTJNI call so far but step(), one line each: its name and arguments. */
    public static native String told();

    /** How often the render loop stepped the engine. */
    public static native long steps();

    /** The value the named FTTJNI method answers from now on, in place of its plain one. */
    public static native void answer(String method, String value);

    /** Forgets what was told and the answers set. */
    public static native void reset();
}
