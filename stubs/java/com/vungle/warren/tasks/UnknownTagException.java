package com.vungle.warren.tasks;

/** Stand-in for the Vungle SDK's job-tag exception (not served). */
public class UnknownTagException extends Exception {
    public UnknownTagException(String message) {
        super(message);
    }
}
