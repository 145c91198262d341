// Stand-in for the Bukkit API of a Minecraft 1.8 server, written from the plugin's calls; not the real Bukkit.
package org.bukkit;

import java.util.Collection;

import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    String getVersion();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    Collection<? extends Player> getOnlinePlayers();

    /** Finds an online player by name, ignoring case; null when nobody of that name is online. */
    Player getPlayer(String name);
}
