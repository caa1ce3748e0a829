/*
 * Checked exception for a missing user, with a fixed default message or the caller's own.
 */
package com.brilabex.sdk.workmates.exceptions;

public class UserNotExistException extends Exception {

    public UserNotExistException() {
        super("The user does not exist in the database!");
    }

    public UserNotExistException(String message) {
        super(message);
    }

}
