package com.vungle.warren.persistence;

/** Stand-in for the Vungle SDK's database helper (not served): only its exception is called. */
public final class DatabaseHelper {
    private DatabaseHelper() {}

    public static class DBException extends Exception {
        public DBException(String message) {
            super(message);
        }
    }
}
