/*
 * Keeps each player's below-name health data in step with game events through the DisplayManager.
 * A join sets the player up, a quit removes their objective, and damage or healing refreshes their
 * health value. Each update is scheduled a tick or two later on the server scheduler rather than
 * run inside the event.
 */
package top.lorderio.BelowNameDisplay.listener;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

import top.lorderio.BelowNameDisplay.BelowNameDisplayMain;
import top.lorderio.BelowNameDisplay.api.BelowNameDisplayAPI;
import top.lorderio.BelowNameDisplay.manager.ConfigManager;
import top.lorderio.BelowNameDisplay.manager.DisplayManager;

public class PlayerListener implements Listener {

    private final BelowNameDisplayMain plugin;
    private final DisplayManager displayManager;
    
    public PlayerListener(BelowNameDisplayMain plugin) {
        this.plugin = plugin;
        this.displayManager = plugin.getDisplayManager();
    }
    
    @EventHandler
    public void onPlayerJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        ConfigManager configManager = BelowNameDisplayMain.getInstance().getConfigManager();
        BelowNameDisplayAPI api = BelowNameDisplayMain.getInstance().getAPI();
        // Runs two ticks after the join. The display is switched on and the objectives are rebuilt
        // first, and the configured default goes through the API last, so it is the final value
        // set by this task.
        plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
            displayManager.setPlayerDisplay(player, true);
            displayManager.updatePlayerHealth(player);
            displayManager.forceReinit();
            api.setPlayerDisplay(player, configManager.isDefaultDisplay());
        }, 2L); 
    }
    
    @EventHandler
    public void onPlayerQuit(PlayerQuitEvent event) {
        Player player = event.getPlayer();
        displayManager.removeObjective(player);
    }
    
    @EventHandler
    public void onEntityDamage(EntityDamageEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();

            // The damage event fires before the health change is applied, so the refresh waits one
            // tick in order to read the lowered health.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                displayManager.updatePlayerHealth(player);
            }, 1L);
        }
    }
    
    @EventHandler
    public void onPlayerRegainHealth(EntityRegainHealthEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            
            // Healing is also applied after this event, so the refresh waits one tick here, as it
            // does for damage.
            plugin.getServer().getScheduler().runTaskLater(plugin, () -> {
                displayManager.updatePlayerHealth(player);
            }, 1L);
        }
    }
}
