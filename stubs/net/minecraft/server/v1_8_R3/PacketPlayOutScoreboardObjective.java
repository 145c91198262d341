// Stand-in for the net.minecraft.server 1.8 classes that the plugin reaches by reflection; not the real server.
package net.minecraft.server.v1_8_R3;

/** a: objective name, b: title, c: how the score is shown, d: 0 creates, 1 removes. */
public class PacketPlayOutScoreboardObjective extends Packet {

    private String a;
    private String b;
    private IScoreboardCriteria.EnumScoreboardHealthDisplay c;
    private int d;
}
