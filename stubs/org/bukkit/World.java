// Stand-in for the Bukkit API of a Minecraft 1.8 server: empty, named only by ProtocolLib's interfaces.
package org.bukkit;

public interface World {
}
