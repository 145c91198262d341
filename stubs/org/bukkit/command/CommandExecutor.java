// Stand-in for the Bukkit API of a Minecraft 1.8 server, written from the plugin's calls; not the real Bukkit.
package org.bukkit.command;

public interface CommandExecutor {

    boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
