/*
 * Checked exception with a message and an optional underlying exception, which only
 * getRootException returns, since the constructors pass only the message to Exception.
 */
package com.bh.talon;

public class ApplicationException extends Exception {
    /**
     * Stays null when the message-only constructor is used.
     */
    Exception root = null;

    public ApplicationException(String msj) {
        super(msj);
    }

    public ApplicationException(String msj, Exception ex) {
        super(msj);
        root = ex;
    }

    public Exception getRootException() {
        return root;
    }
}
