// Stand-in for the Bukkit API of a Minecraft 1.8 server, written from the plugin's calls; not the real Bukkit.
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);

    boolean hasPermission(String permission);

    String getName();
}
