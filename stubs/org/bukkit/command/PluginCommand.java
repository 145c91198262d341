// Stand-in for the Bukkit API of a Minecraft 1.8 server, written from the plugin's calls; not the real Bukkit.
package org.bukkit.command;

/** A command declared in plugin.yml; it does nothing until the plugin sets its executor. */
public class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Real Bukkit defaults the executor to the plugin.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
