// Stand-in for the net.minecraft.server 1.8 classes that the plugin reaches by reflection; not the real server.
package net.minecraft.server.v1_8_R3;

public class Entity {
}
