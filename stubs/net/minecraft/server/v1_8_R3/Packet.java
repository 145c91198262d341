// Stand-in for the net.minecraft.server 1.8 classes that the plugin reaches by reflection; not the real server.
package net.minecraft.server.v1_8_R3;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** A packet prints as its class name followed by each of its fields, e.g. "PacketPlayOutScoreboardDisplayObjective a=2 b=bw_show". */
public abstract class Packet {

    /**
     * Real NMS packets do not print their fields like this.
     */
    @Override
    public String toString() {
        StringBuilder text = new StringBuilder(getClass().getSimpleName());
        for (Field field : getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                text.append(' ').append(field.getName()).append('=').append(field.get(this));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return text.toString();
    }
}
