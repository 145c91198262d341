/*
 * Loads values from the plugin's configuration file into fields, each with a fallback default, and
 * serves colour-translated localised messages from it. The constructor calls reloadConfig, so
 * every getter has a value from the start. reloadConfig re-reads the file and overwrites all
 * fields, including any that were changed through the setters.
 */
package top.lorderio.BelowNameDisplay.manager;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;

import top.lorderio.BelowNameDisplay.BelowNameDisplayMain;

public class ConfigManager {

    private final BelowNameDisplayMain plugin;

    private FileConfiguration config;
    
    private boolean globalToggle;
    private boolean defaultDisplay;
    private String icon;
    private int updateDelay;
    private int interval;
    private boolean allowCommand;
    private boolean openRefreshCommand;
    private boolean openForceCommand;
    private String language;
    private boolean debug;
    private boolean errorLogs;
    
    public ConfigManager(BelowNameDisplayMain plugin) {
        this.plugin = plugin;
        reloadConfig();
    }
    
    public void reloadConfig() {
        // plugin.reloadConfig() re-reads the file from disk and getConfig() then returns the new
        // object, so the cached reference must be fetched again before loadValues reads from it.
        plugin.reloadConfig();
        config = plugin.getConfig();
        
        loadValues();
    }
    
    private void loadValues() {
        globalToggle = config.getBoolean("toggle", true);
        defaultDisplay = config.getBoolean("default", true);
        // Colour codes written with '&' are converted to section-sign codes once here, so getIcon
        // returns text that is ready to send. The default is a red heart.
        icon = ChatColor.translateAlternateColorCodes('&', 
                config.getString("display.icon", "&c❤"));
        updateDelay = config.getInt("display.update-delay", 1);
        interval = config.getInt("display.interval", 20);
        allowCommand = config.getBoolean("command.allow-command", true);
        openRefreshCommand = config.getBoolean("command.open-refresh-command", false);
        openForceCommand = config.getBoolean("command.open-force-command", false);
        language = config.getString("language", "zh-CN");
        debug = config.getBoolean("debug", false);
        errorLogs = config.getBoolean("error-logs", true);
    }
    
    public boolean isGlobalToggle() {
        return globalToggle;
    }
    
    public boolean isDefaultDisplay() {
        return defaultDisplay;
    }
    
    public String getIcon() {
        return icon;
    }
    
    public int getUpdateDelay() {
        return updateDelay;
    }
    
    public int getInterval() {
        return interval;
    }
    
    public boolean isAllowCommand() {
        return allowCommand;
    }
    
    public boolean isOpenRefreshCommand() {
        return openRefreshCommand;
    }

    public boolean isOpenForceCommand() {
        return  openForceCommand;
    }
    
    public String getLanguage() {
        return language;
    }
    
    public boolean isDebug() {
        return debug;
    }
    
    public boolean isErrorLogs() {
        return errorLogs;
    }
    
    /**
     * Setters change only the in-memory value and are not written back to the file, so a later
     * reloadConfig replaces them. setIcon translates '&' codes the same way loadValues does.
     */
    public void setIcon(String icon) {
        this.icon = ChatColor.translateAlternateColorCodes('&', icon);
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }
    
    public void setErrorLogs(boolean errorLogs) {
        this.errorLogs = errorLogs;
    }
    
    public String getMessage(String key) {
        return getMessage(key, language);
    }
    
    /**
     * Lookup falls back from the requested language to en-US and then to a placeholder. For
     * example, key "reload" with lang "fr-FR" tries messages.fr-FR.reload, then
     * messages.en-US.reload, and if neither exists it returns the red text "Missing: reload".
     */
    public String getMessage(String key, String lang) {
        String path = "messages." + lang + "." + key;
        
        if (config.contains(path)) {
            return ChatColor.translateAlternateColorCodes('&', config.getString(path));
        }
        
        String fallback = "messages.en-US." + key;
        if (config.contains(fallback)) {
            return ChatColor.translateAlternateColorCodes('&', config.getString(fallback));
        }
        
        return ChatColor.translateAlternateColorCodes('&', "&cMissing: " + key);
    }
}
