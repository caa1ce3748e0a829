// Stand-in for the ThingMagic Mercury API's com.thingmagic.ReadListener.
package com.thingmagic;

public interface ReadListener {
    void tagRead(Reader r, TagReadData t);
}
