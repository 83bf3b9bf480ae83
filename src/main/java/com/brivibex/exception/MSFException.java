/*
 * Checked exception that carries only a message, passed on to Exception.
 */
package com.brivibex.exception;

public class MSFException extends Exception{

    public MSFException(String message) {
        super(message);
    }
}
