// Stand-in for the net.minecraft.server 1.8 classes that the plugin reaches by reflection; not the real server.
package net.minecraft.server.v1_8_R3;

import java.util.Collection;

/** a: team name, g: member names, i: mode. */
public class PacketPlayOutScoreboardTeam extends Packet {

    private String a;
    private Collection<String> g;
    private int i;
}
