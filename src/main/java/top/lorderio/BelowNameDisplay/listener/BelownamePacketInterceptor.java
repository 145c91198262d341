/*
 * Cancels outgoing scoreboard packets about the objective named "bw_show" for players whom the
 * DisplayManager reports as hidden, so those players are not sent that objective, its scores or
 * its placement in the below-name slot. ProtocolLib calls onPacketSending for each of the three
 * packet types subscribed in the constructor. The listener does nothing until register() adds it
 * to the protocol manager, and unregister() takes it out again.
 */
package top.lorderio.BelowNameDisplay.listener;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;

import org.bukkit.entity.Player;

import top.lorderio.BelowNameDisplay.BelowNameDisplayMain;
import top.lorderio.BelowNameDisplay.manager.DisplayManager;

public class BelownamePacketInterceptor extends PacketAdapter {

    private final BelowNameDisplayMain plugin;
    private final DisplayManager displayManager;
    
    public BelownamePacketInterceptor(BelowNameDisplayMain plugin, DisplayManager displayManager) {
        // HIGHEST priority makes ProtocolLib run this listener after lower-priority ones, so its
        // cancellation is decided after most other listeners have seen the packet.
        super(
            plugin,
            ListenerPriority.HIGHEST,
            PacketType.Play.Server.SCOREBOARD_SCORE,
            PacketType.Play.Server.SCOREBOARD_DISPLAY_OBJECTIVE,
            PacketType.Play.Server.SCOREBOARD_OBJECTIVE
        );
        this.plugin = plugin;
        this.displayManager = displayManager;
    }
    
    @Override
    public void onPacketSending(PacketEvent event) {
        PacketContainer packet = event.getPacket();
        PacketType type = packet.getType();
        Player receiver = event.getPlayer();
        
        if (receiver == null) {
            return;
        }
        // If a field read throws, the catch below ignores it, which leaves the packet uncancelled
        // unless an earlier check had already cancelled it.
        try {
            // Players not marked hidden get every packet unchanged, and only hidden players go
            // through the filtering below.
            if (!displayManager.isPlayerHidden(receiver.getUniqueId())) {
                return;
            }
            if (type == PacketType.Play.Server.SCOREBOARD_SCORE) {
                String objectiveName = packet.getStrings().read(1);
                if (objectiveName != null && objectiveName.equals("bw_show")) {
                    event.setCancelled(true);
                }
            }
            
            if (type == PacketType.Play.Server.SCOREBOARD_DISPLAY_OBJECTIVE) {
                int slot = packet.getIntegers().read(0);
                // Slot 2 is the below-name display slot in the vanilla protocol, so "bw_show"
                // placed in the list or sidebar slot still reaches the player.
                if (slot == 2) {
                    String objectiveName = packet.getStrings().read(0);
                    if (objectiveName != null && objectiveName.equals("bw_show")) {
                        event.setCancelled(true);
                    }
                }
            }
            
            if (type == PacketType.Play.Server.SCOREBOARD_OBJECTIVE) {
                String objectiveName = packet.getStrings().read(0);
                if (objectiveName != null && objectiveName.equals("bw_show")) {
                    event.setCancelled(true);
                }
            }
        } catch (Exception e) {
            // 静默处理异常，不向控制台输出
        }
    }
    
    public void register() {
        ProtocolLibrary.getProtocolManager().addPacketListener(this);
    }
    
    public void unregister() {
        ProtocolLibrary.getProtocolManager().removePacketListener(this);
    }
}
