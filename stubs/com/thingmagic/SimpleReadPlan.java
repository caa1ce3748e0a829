// Stand-in for the ThingMagic Mercury API's com.thingmagic.SimpleReadPlan: a protocol read on a set of antennas,
// sent to the reader as "<protocol> <antennas>".
package com.thingmagic;

public class SimpleReadPlan {
    private final int[] antennas;
    private final TagProtocol protocol;

    public SimpleReadPlan(int[] antennas, TagProtocol protocol) {
        this.antennas = antennas.clone();
        this.protocol = protocol;
    }

    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(protocol.name()).append(' ');
        for (int i = 0; i < antennas.length; i++) {
            text.append(i > 0 ? "," : "").append(antennas[i]);
        }
        return text.toString();
    }
}
