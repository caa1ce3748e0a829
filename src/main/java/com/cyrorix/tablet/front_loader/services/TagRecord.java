package com.cyrorix.tablet.front_loader.services;

/**
 * How often the RFID reader saw one tag during a read, keyed by the tag's EPC in RFIDUtil.
 */
class TagRecord {
    /**
     * Holds the count last passed to setReadCount; nothing here increments it.
     */
    int readCount;

    void setReadCount(int readCount) {
        this.readCount = readCount;
    }
}
