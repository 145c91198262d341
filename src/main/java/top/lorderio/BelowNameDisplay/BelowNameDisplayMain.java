/*
 * Bukkit plugin entry point that wires the below-name display together. onEnable saves the default
 * config and checks by reflection that ProtocolLib is loadable, disabling itself if it is not. It
 * then builds DisplayManager and the API facade, and registers the player listener, the packet
 * interceptor and the belowname command. Next it schedules a one-shot global objective setup two
 * ticks later and a repeating sync task that calls updateHealth for every online player. onDisable
 * undoes this in reverse, and the static instance plus getters let other classes reach the shared
 * managers.
 */
package top.lorderio.BelowNameDisplay;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

import top.lorderio.BelowNameDisplay.api.BelowNameDisplayAPI;
import top.lorderio.BelowNameDisplay.cmd.BelowNameCommand;
import top.lorderio.BelowNameDisplay.listener.BelownamePacketInterceptor;
import top.lorderio.BelowNameDisplay.listener.PlayerListener;
import top.lorderio.BelowNameDisplay.manager.ConfigManager;
import top.lorderio.BelowNameDisplay.manager.DisplayManager;

public class BelowNameDisplayMain extends JavaPlugin {
    /**
     * Set first in onEnable, so getInstance returns null until enabling has started.
     */
    private static BelowNameDisplayMain instance;
    private ConfigManager configManager;
    private DisplayManager displayManager;
    private BelowNameDisplayAPI api;
    private BelownamePacketInterceptor interceptor;
    /**
     * -1 means no repeating task is scheduled; onDisable tests it before cancelling and then
     * resets it.
     */
    private int taskId = -1;
    
    @Override
    public void onEnable() {
        instance = this;
        
        // 保存默认配置
        saveDefaultConfig();
        configManager = new ConfigManager(this);
        
        // 检查 ProtocolLib
        if (!checkProtocolLib()) {
            getLogger().severe("未找到 ProtocolLib！插件将禁用。");
            // Returning here leaves interceptor and displayManager null, which is why onDisable
            // guards both before using them.
            getServer().getPluginManager().disablePlugin(this);
            return;
        }
        
        // 初始化管理器
        displayManager = new DisplayManager(this, configManager);
        // Must exist before the command executor is built, since BelowNameCommand reads getAPI()
        // only once, in its constructor.
        api = new BelowNameDisplayAPI(displayManager);
        
        // 注册监听器
        getServer().getPluginManager().registerEvents(new PlayerListener(this), this);
        
        // 注册数据包拦截器
        interceptor = new BelownamePacketInterceptor(this, displayManager);
        interceptor.register();
        
        // 注册命令
        getCommand("belowname").setExecutor(new BelowNameCommand(this));
        
        // 延迟初始化
        Bukkit.getScheduler().runTaskLater(this, () -> {
            displayManager.initGlobalObjective();
            getLogger().info("全局 BELOW_NAME 已初始化");
        }, 2L);
        
        // 定时器
        int interval = configManager.getInterval();
        // The period is the configured interval in ticks, so 20 means about once a second at the
        // normal 20 ticks per second; a delay of 0 starts it on the next tick.
        taskId = Bukkit.getScheduler().scheduleSyncRepeatingTask(this, () -> {
            for (Player player : Bukkit.getOnlinePlayers()) {
                displayManager.updateHealth(player);
            }
        }, 0L, interval);
        
        // 显示启动信息
        getLogger().info("=========================================");
        getLogger().info("   BelowNameDisplay 插件已启用!");
        getLogger().info("   版本: " + getDescription().getVersion());
        getLogger().info("   全局开关: " + configManager.isGlobalToggle());
        getLogger().info("   默认显示: " + configManager.isDefaultDisplay());
        getLogger().info("   更新间隔: " + interval + " tick");
        getLogger().info("=========================================");
    }
    
    @Override
    public void onDisable() {
        // 注销数据包拦截器
        if (interceptor != null) {
            interceptor.unregister();
        }
        
        // 停止定时器
        if (taskId != -1) {
            Bukkit.getScheduler().cancelTask(taskId);
            taskId = -1;
        }
        
        // 清理资源
        if (displayManager != null) {
            displayManager.clearAllData();
        }
        
        getLogger().info("BelowNameDisplay 插件已禁用!");
    }
    
    /**
     * Only checks that the class can be found by name; it says nothing about whether the
     * ProtocolLib plugin itself is enabled.
     */
    private boolean checkProtocolLib() {
        try {
            Class.forName("com.comphenix.protocol.ProtocolLibrary");
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
    
    public static BelowNameDisplayMain getInstance() {
        return instance;
    }
    
    public ConfigManager getConfigManager() {
        return configManager;
    }
    
    public DisplayManager getDisplayManager() {
        return displayManager;
    }
    
    public BelowNameDisplayAPI getAPI() {
        return api;
    }
}
