/*
 * Public facade over DisplayManager for other code: each method that takes a player or a prefix
 * throws IllegalArgumentException on null and then delegates unchanged. One instance is built in
 * onEnable and handed out by getAPI.
 */
package top.lorderio.BelowNameDisplay.api;

import org.bukkit.entity.Player;

import top.lorderio.BelowNameDisplay.manager.DisplayManager;

public class BelowNameDisplayAPI {
    
    private final DisplayManager displayManager;
    
    public BelowNameDisplayAPI(DisplayManager displayManager) {
        this.displayManager = displayManager;
    }
    
    public void setPlayerDisplay(Player player, boolean show) {
        if (player == null) {
            throw new IllegalArgumentException("Player cannot be null");
        }
        displayManager.setPlayerDisplay(player, show);
    }
    
    public boolean getPlayerDisplay(Player player) {
        if (player == null) {
            throw new IllegalArgumentException("Player cannot be null");
        }
        return displayManager.getPlayerDisplay(player);
    }
    
    /**
     * Read, invert, write: if the player is currently shown, this sets false and returns false, so
     * callers get the state now in effect.
     */
    public boolean togglePlayerDisplay(Player player) {
        if (player == null) {
            throw new IllegalArgumentException("Player cannot be null");
        }
        boolean newStatus = !displayManager.getPlayerDisplay(player);
        displayManager.setPlayerDisplay(player, newStatus);
        return newStatus;
    }
    
    public void refreshPlayer(Player player) {
        if (player == null) {
            throw new IllegalArgumentException("Player cannot be null");
        }
        displayManager.updateHealth(player);
    }
    
    /**
     * Takes no player, so there is nothing to null-check before delegating.
     */
    public void refreshAllPlayers() {
        displayManager.refreshAll();
    }
    
    public String getDisplayPrefix() {
        return displayManager.getDisplayPrefix();
    }
    
    /**
     * Only null is rejected; an empty string is passed through as a prefix.
     */
    public void setDisplayPrefix(String prefix) {
        if (prefix == null) {
            throw new IllegalArgumentException("Prefix cannot be null");
        }
        displayManager.setDisplayPrefix(prefix);
    }
}
