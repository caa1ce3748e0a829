// Stand-in for the ThingMagic Mercury API's com.thingmagic.ReaderException.
package com.thingmagic;

public class ReaderException extends Exception {
    public ReaderException(String message) {
        super(message);
    }
}
