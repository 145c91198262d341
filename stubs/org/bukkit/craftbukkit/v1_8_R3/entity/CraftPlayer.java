// Stand-in for CraftBukkit 1.8 (v1_8_R3), written from the plugin's and ProtocolLib's calls; not the real CraftBukkit.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.server.v1_8_R3.EntityPlayer;
import net.minecraft.server.v1_8_R3.PlayerConnection;

import org.bukkit.entity.Player;

/** An online player: full health at join; an op holds every permission, others none. */
public class CraftPlayer extends CraftEntity implements Player {

    private final String name;
    private final UUID uniqueId;
    private final boolean op;
    private final EntityPlayer handle;
    private final PrintStream out;
    private double health = 20.0;

    public CraftPlayer(String name, boolean op, PrintStream out) {
        this.name = name;
        this.uniqueId = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.op = op;
        this.out = out;
        this.handle = new EntityPlayer(new PlayerConnection(name, out));
    }

    @Override
    public EntityPlayer getHandle() {
        return handle;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        this.health = health;
    }

    @Override
    public boolean hasPermission(String permission) {
        // Returns op for any permission name, unlike Bukkit, which checks the player's permission
        // settings and defaults.
        return op;
    }

    @Override
    public void sendMessage(String message) {
        // Prints to the stream rather than sending chat to a client.
        out.println("[" + name + "] message: " + message);
    }
}
