// Stand-in for CraftBukkit 1.8 (v1_8_R3), written from the plugin's and ProtocolLib's calls; not the real CraftBukkit.
package org.bukkit.craftbukkit.v1_8_R3.entity;

import net.minecraft.server.v1_8_R3.Entity;

public abstract class CraftEntity implements org.bukkit.entity.Entity {

    public abstract Entity getHandle();
}
