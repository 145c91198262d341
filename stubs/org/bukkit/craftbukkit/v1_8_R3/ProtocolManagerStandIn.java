// Stand-in for the ProtocolManager that ProtocolLib's own plugin sets up on a real server; not ProtocolLib's code.
package org.bukkit.craftbukkit.v1_8_R3;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import com.comphenix.protocol.AsynchronousManager;
import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.ListeningWhitelist;
import com.comphenix.protocol.events.NetworkMarker;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.injector.PacketConstructor;
import com.comphenix.protocol.injector.netty.WirePacket;
import com.comphenix.protocol.utility.MinecraftVersion;
import com.google.common.collect.ImmutableSet;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

/**
 * Keeps the packet listeners that plugins add and remove. The stand-in server has no network, so
 * no packet passes through them, and every other call is unsupported.
 */
public class ProtocolManagerStandIn extends ProtocolLibrary implements ProtocolManager {

    private final Set<PacketListener> listeners = new LinkedHashSet<>();

    /** Puts one stand-in into ProtocolLibrary, once for the whole process, as ProtocolLib's plugin does when enabled. */
    static synchronized void install() {
        if (getProtocolManager() == null) {
            init(null, null, new ProtocolManagerStandIn(), null, null);
        }
    }

    @Override
    public ImmutableSet<PacketListener> getPacketListeners() {
        return ImmutableSet.copyOf(listeners);
    }

    @Override
    public void addPacketListener(PacketListener listener) {
        // Only stores the listener, while ProtocolLib's own manager also starts passing matching
        // packets to it, which never happens here.
        listeners.add(listener);
    }

    @Override
    public void removePacketListener(PacketListener listener) {
        listeners.remove(listener);
    }

    private static UnsupportedOperationException unsupported() {
        return new UnsupportedOperationException("The stand-in server has no network");
    }

    @Override
    public void removePacketListeners(Plugin plugin) { throw unsupported(); }
    @Override
    public int getProtocolVersion(Player player) { throw unsupported(); }
    /**
     * This and each call below throw, where ProtocolLib's manager sends, receives, broadcasts or
     * builds packets and reports on entities, filters, version and its own state.
     */
    @Override
    public void sendServerPacket(Player player, PacketContainer packet) { throw unsupported(); }
    @Override
    public void sendServerPacket(Player player, PacketContainer packet, boolean filters) { throw unsupported(); }
    @Override
    public void sendServerPacket(Player player, PacketContainer packet, NetworkMarker marker, boolean filters) { throw unsupported(); }
    @Override
    public void sendWirePacket(Player player, int id, byte[] bytes) { throw unsupported(); }
    @Override
    public void sendWirePacket(Player player, WirePacket packet) { throw unsupported(); }
    @Override
    public void receiveClientPacket(Player player, PacketContainer packet) { throw unsupported(); }
    @Override
    public void receiveClientPacket(Player player, PacketContainer packet, boolean filters) { throw unsupported(); }
    @Override
    public void receiveClientPacket(Player player, PacketContainer packet, NetworkMarker marker, boolean filters) { throw unsupported(); }
    @Override
    public void broadcastServerPacket(PacketContainer packet) { throw unsupported(); }
    @Override
    public void broadcastServerPacket(PacketContainer packet, Entity entity, boolean includeTracker) { throw unsupported(); }
    @Override
    public void broadcastServerPacket(PacketContainer packet, Location origin, int maxDistance) { throw unsupported(); }
    @Override
    public void broadcastServerPacket(PacketContainer packet, Collection<? extends Player> targets) { throw unsupported(); }
    @Override
    public PacketContainer createPacket(PacketType type) { throw unsupported(); }
    @Override
    public PacketContainer createPacket(PacketType type, boolean forceDefaults) { throw unsupported(); }
    @Override
    public PacketConstructor createPacketConstructor(PacketType type, Object... arguments) { throw unsupported(); }
    @Override
    public void updateEntity(Entity entity, List<Player> observers) { throw unsupported(); }
    @Override
    public Entity getEntityFromID(World container, int id) { throw unsupported(); }
    @Override
    public List<Player> getEntityTrackers(Entity entity) { throw unsupported(); }
    @Override
    public Set<PacketType> getSendingFilterTypes() { throw unsupported(); }
    @Override
    public Set<PacketType> getReceivingFilterTypes() { throw unsupported(); }
    @Override
    public MinecraftVersion getMinecraftVersion() { throw unsupported(); }
    @Override
    public boolean isClosed() { throw unsupported(); }
    @Override
    public AsynchronousManager getAsynchronousManager() { throw unsupported(); }
    @Override
    public void verifyWhitelist(PacketListener listener, ListeningWhitelist whitelist) { throw unsupported(); }
}
