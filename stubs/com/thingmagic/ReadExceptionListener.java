// Stand-in for the ThingMagic Mercury API's com.thingmagic.ReadExceptionListener.
package com.thingmagic;

public interface ReadExceptionListener {
    void tagReadException(Reader r, ReaderException re);
}
