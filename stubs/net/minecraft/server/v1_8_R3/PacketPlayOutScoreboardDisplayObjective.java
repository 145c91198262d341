// Stand-in for the net.minecraft.server 1.8 classes that the plugin reaches by reflection; not the real server.
package net.minecraft.server.v1_8_R3;

/** a: display slot, b: objective name. */
public class PacketPlayOutScoreboardDisplayObjective extends Packet {

    private int a;
    private String b;
}
