/*
 * Executor for /belowname. Each call first checks the config's global toggle, then a permission
 * gate, then dispatches on the first argument to one handler, some of which add their own
 * permission checks. Handlers that act on a player resolve it with getTarget, change state through
 * the API or DisplayManager, and reply with config messages. Each reply gets a shared prefix,
 * {name} placeholder substitution and & colour translation. The API and ConfigManager are fetched
 * once in the constructor, so the executor must be created after the plugin has built them.
 */
package top.lorderio.BelowNameDisplay.cmd;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

import top.lorderio.BelowNameDisplay.BelowNameDisplayMain;
import top.lorderio.BelowNameDisplay.api.BelowNameDisplayAPI;
import top.lorderio.BelowNameDisplay.manager.ConfigManager;

public class BelowNameCommand implements CommandExecutor {
    
    private final BelowNameDisplayMain plugin;
    private final BelowNameDisplayAPI api;
    /**
     * Both are captured once at construction; a later change to the plugin's fields would not be
     * seen here.
     */
    private final ConfigManager configManager;
    
    public BelowNameCommand(BelowNameDisplayMain plugin) {
        this.plugin = plugin;
        this.api = plugin.getAPI();
        this.configManager = plugin.getConfigManager();
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        // 检查全局开关
        if (!configManager.isGlobalToggle()) {
            sendMessage(sender, "global-disabled");
            return true;
        }
        
        // 检查权限
        if (!configManager.isAllowCommand() && !sender.hasPermission("belowname.admin")) {
            sendMessage(sender, "no-permission");
            return true;
        }
        
        if (args.length == 0) {
            sendHelp(sender);
            return true;
        }
        
        // Only the subcommand is lower-cased, so TOGGLE works, while a player name in args[1] is
        // passed as typed; unknown words fall through to help.
        switch (args[0].toLowerCase()) {
            case "toggle":
                handleToggle(sender, args);
                break;
                
            case "on":
                handleSet(sender, args, true);
                break;
                
            case "off":
                handleSet(sender, args, false);
                break;
                
            case "prefix":
                handlePrefix(sender, args);
                break;
                
            case "reloadcfg":
                handleReloadConfig(sender);
                break;
                
            // reload refreshes every player; reloading the config file is reloadcfg.
            case "reload":
                handleReload(sender);
                break;
                
            case "status":
                handleStatus(sender, args);
                break;
                
            case "debug":
                handleDebug(sender, args);
                break;
                
            case "force":
                handleForce(sender);
                break;
                
            default:
                sendHelp(sender);
                break;
        }
        
        return true;
    }
    
    /**
     * The prefix message is prepended before & codes are translated, so colours in either part
     * apply.
     */
    private void sendMessage(CommandSender sender, String key) {
        String prefix = configManager.getMessage("prefix");
        String msg = configManager.getMessage(key);
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));
    }
    
    private void sendMessage(CommandSender sender, String key, Map<String, String> placeholders) {
        String prefix = configManager.getMessage("prefix");
        String msg = configManager.getMessage(key);
        
        // Every occurrence of {key} is replaced, and placeholders not in the map stay literal.
        // Values go in before colour translation, so & codes inside a player name or typed prefix
        // get translated too.
        for (Map.Entry<String, String> entry : placeholders.entrySet()) {
            msg = msg.replace("{" + entry.getKey() + "}", entry.getValue());
        }
        
        sender.sendMessage(ChatColor.translateAlternateColorCodes('&', prefix + msg));
    }
    
    private void handleReloadConfig(CommandSender sender) {
        if (!sender.hasPermission("belowname.admin")) {
            sendMessage(sender, "no-permission");
            return;
        }
        
        configManager.reloadConfig();
        // Pushes the freshly loaded icon into DisplayManager so the shown prefix follows the
        // reloaded config.
        plugin.getDisplayManager().setDisplayPrefix(configManager.getIcon());
        sendMessage(sender, "reloaded");
    }
    
    private void handleForce(CommandSender sender) {
        // Allowed for admins, or for anyone when isOpenForceCommand is true.
        if (!sender.hasPermission("belowname.admin") && !configManager.isOpenForceCommand()) {
            sendMessage(sender, "no-permission");
            return;
        }
        
        plugin.getDisplayManager().forceReinit();
        sendMessage(sender, "force-reload");
    }
    
    private void handleToggle(CommandSender sender, String[] args) {
        Player target = getTarget(sender, args);
        if (target == null) return;
        
        // The reply key follows the status returned by the toggle, e.g. a shown player becomes
        // hidden and gets toggled-off.
        boolean newStatus = api.togglePlayerDisplay(target);
        String key = newStatus ? "toggled-on" : "toggled-off";
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", target.getName());
        sendMessage(sender, key, placeholders);
    }
    
    public void handleSet(CommandSender sender, String[] args, boolean show) {
        Player target = getTarget(sender, args);
        if (target == null) return;
        
        // There is no check of its own beyond onCommand's gate, whether the target is the sender
        // or a named player.
        api.setPlayerDisplay(target, show);
        
        String key = show ? "toggled-on" : "toggled-off";
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", target.getName());
        sendMessage(sender, key, placeholders);
        
        // forceReinit runs on every on or off, after the reply has been sent, even if the status
        // did not change.
        plugin.getDisplayManager().forceReinit();
    }
    
    private void handlePrefix(CommandSender sender, String[] args) {
        if (!sender.hasPermission("belowname.admin")) {
            sendMessage(sender, "no-permission");
            return;
        }
        
        // Without text, prints usage and then the current icon read from config.
        if (args.length < 2) {
            sender.sendMessage(ChatColor.RED + "用法: /belowname prefix <图标>");
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("prefix", configManager.getIcon());
            sendMessage(sender, "current-prefix", placeholders);
            return;
        }
        
        // Rejoins args from index 1 with single spaces, e.g. '/belowname prefix <3 HP' gives args
        // {prefix, <3, HP} and the prefix '<3 HP'.
        StringBuilder prefix = new StringBuilder();
        for (int i = 1; i < args.length; i++) {
            if (i > 1) prefix.append(" ");
            prefix.append(args[i]);
        }
        
        configManager.setIcon(prefix.toString());
        // DisplayManager gets the value read back through getIcon, while the reply echoes the
        // joined text as typed.
        plugin.getDisplayManager().setDisplayPrefix(configManager.getIcon());
        
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("prefix", prefix.toString());
        sendMessage(sender, "prefix-changed", placeholders);
    }
    
    private void handleReload(CommandSender sender) {
        // Allowed for admins, or for anyone when isOpenRefreshCommand is true.
        if (!sender.hasPermission("belowname.admin") && !configManager.isOpenRefreshCommand()) {
            sendMessage(sender, "no-permission");
            return;
        }
        
        api.refreshAllPlayers();
        sendMessage(sender, "refresh-all");
    }
    
    private void handleStatus(CommandSender sender, String[] args) {
        Player target = getTarget(sender, args);
        if (target == null) return;
        
        boolean status = api.getPlayerDisplay(target);
        String key = status ? "status-on" : "status-off";
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", target.getName());
        sendMessage(sender, key, placeholders);
    }
    
    private void handleDebug(CommandSender sender, String[] args) {
        // Admin only, checked before the target is resolved, so a non-admin never gets
        // player-not-found from this subcommand.
        if (!sender.hasPermission("belowname.admin")) {
            sendMessage(sender, "no-permission");
            return;
        }
        
        Player target = getTarget(sender, args);
        if (target == null) return;
        
        // One map is reused, so debug-status and debug-footer can use both {player} and {status}.
        Map<String, String> placeholders = new HashMap<>();
        placeholders.put("player", target.getName());
        
        sendMessage(sender, "debug-title", placeholders);
        
        boolean status = api.getPlayerDisplay(target);
        // The shown and hidden words are raw config messages inserted as a placeholder, then
        // coloured along with the rest of the line.
        String statusText = status ? configManager.getMessage("debug-shown") : configManager.getMessage("debug-hidden");
        placeholders.put("status", statusText);
        sendMessage(sender, "debug-status", placeholders);
        
        // Rebuilds only this target's objective, in the order remove, create, reapply, and reports
        // no outcome beyond the footer.
        plugin.getDisplayManager().removeObjective(target);
        plugin.getDisplayManager().createObjective(target);
        plugin.getDisplayManager().reapplyDisplay(target);
        
        sendMessage(sender, "debug-footer", placeholders);
    }
    
    private Player getTarget(CommandSender sender, String[] args) {
        // Without a second argument the sender is the target if it is a player; the console
        // instead gets player-not-found with 'console' as the name.
        if (args.length < 2) {
            if (sender instanceof Player) {
                return (Player) sender;
            }
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", "console");
            sendMessage(sender, "player-not-found", placeholders);
            return null;
        }
        
        // Bukkit.getPlayer looks up online players only and may match a name prefix, so 'Ste' can
        // resolve to an online 'Steve'.
        Player target = Bukkit.getPlayer(args[1]);
        if (target == null) {
            Map<String, String> placeholders = new HashMap<>();
            placeholders.put("player", args[1]);
            sendMessage(sender, "player-not-found", placeholders);
            return null;
        }
        return target;
    }
    
    /**
     * Help text is fixed here, not read from config messages, and lists every subcommand whatever
     * the sender's permissions.
     */
    private void sendHelp(CommandSender sender) {
        sender.sendMessage(ChatColor.GOLD + "========== BelowNameDisplay 帮助 ==========");
        sender.sendMessage(ChatColor.YELLOW + "/belowname toggle [player] " + ChatColor.WHITE + "- 切换显示状态");
        sender.sendMessage(ChatColor.YELLOW + "/belowname on [player] " + ChatColor.WHITE + "- 开启显示");
        sender.sendMessage(ChatColor.YELLOW + "/belowname off [player] " + ChatColor.WHITE + "- 关闭显示");
        sender.sendMessage(ChatColor.YELLOW + "/belowname prefix <文本> " + ChatColor.WHITE + "- 设置显示前缀");
        sender.sendMessage(ChatColor.YELLOW + "/belowname reloadcfg " + ChatColor.WHITE + "- 重载配置");
        sender.sendMessage(ChatColor.YELLOW + "/belowname reload " + ChatColor.WHITE + "- 刷新所有玩家");
        sender.sendMessage(ChatColor.YELLOW + "/belowname status [player] " + ChatColor.WHITE + "- 查看状态");
        sender.sendMessage(ChatColor.YELLOW + "/belowname debug [player] " + ChatColor.WHITE + "- 调试重新创建");
        sender.sendMessage(ChatColor.YELLOW + "/belowname force " + ChatColor.WHITE + "- 强制刷新");
        sender.sendMessage(ChatColor.GOLD + "=============================================");
    }
}
