// Stand-in for the ThingMagic Mercury API's com.thingmagic.TagData: a tag's EPC.
package com.thingmagic;

public class TagData {
    private final String epc;

    TagData(String epc) {
        this.epc = epc;
    }

    public String epcString() {
        return epc;
    }
}
