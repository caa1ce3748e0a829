// Stand-in for the ThingMagic Mercury API's com.thingmagic.TagReadData: a tag and how often it was read.
package com.thingmagic;

public class TagReadData {
    private final TagData tag;
    private final int readCount;

    TagReadData(TagData tag, int readCount) {
        this.tag = tag;
        this.readCount = readCount;
    }

    public TagData getTag() {
        return tag;
    }

    public int getReadCount() {
        return readCount;
    }
}
