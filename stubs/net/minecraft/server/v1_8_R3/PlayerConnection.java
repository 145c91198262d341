// Stand-in for the net.minecraft.server 1.8 classes that the plugin reaches by reflection; not the real server.
package net.minecraft.server.v1_8_R3;

import java.io.PrintStream;

/** One player's connection: each packet sent is printed as what that player's client received. */
public class PlayerConnection {

    private final String playerName;
    private final PrintStream out;

    public PlayerConnection(String playerName, PrintStream out) {
        this.playerName = playerName;
        this.out = out;
    }

    /**
     * Prints; a real connection sends to the client.
     */
    public void sendPacket(Packet packet) {
        out.println("[" + playerName + "] <- " + packet);
    }
}
