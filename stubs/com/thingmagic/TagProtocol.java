// Stand-in for the ThingMagic Mercury API's com.thingmagic.TagProtocol.
package com.thingmagic;

public enum TagProtocol { GEN2 }
