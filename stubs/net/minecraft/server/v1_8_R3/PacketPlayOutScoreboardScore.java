// Stand-in for the net.minecraft.server 1.8 classes that the plugin reaches by reflection; not the real server.
package net.minecraft.server.v1_8_R3;

/** a: player name, b: objective name, c: score, d: change or remove. */
public class PacketPlayOutScoreboardScore extends Packet {

    private String a;
    private String b;
    private int c;
    private EnumScoreboardAction d;

    public enum EnumScoreboardAction {
        CHANGE, REMOVE
    }
}
