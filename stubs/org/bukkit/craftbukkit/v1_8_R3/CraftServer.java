// Stand-in for CraftBukkit 1.8 (v1_8_R3), written from the plugin's and ProtocolLib's calls; not the real CraftBukkit.
package org.bukkit.craftbukkit.v1_8_R3;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityRegainHealthEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * A plain Minecraft 1.8 server without a world or network: it loads the plugin named by
 * plugin.yml, then takes console lines that join and quit players, damage and heal them, run
 * server ticks and run commands. It is also the plugin manager and the scheduler.
 */
public class CraftServer implements Server, PluginManager, BukkitScheduler {

    private final PrintStream out;
    private final JavaPlugin plugin;
    private boolean enabled;
    private final Map<String, CraftPlayer> players = new LinkedHashMap<>();
    private final List<Listener> listeners = new ArrayList<>();
    private final List<Task> tasks = new ArrayList<>();
    private long currentTick;
    private int lastTaskId;
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[CONSOLE] message: " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }

        @Override
        public String getName() {
            return "CONSOLE";
        }
    };

    /** Starts the server and enables the plugin, whose data folder lies in pluginsFolder. */
    public CraftServer(File pluginsFolder, PrintStream out) throws ReflectiveOperationException {
        this.out = out;
        Bukkit.setServer(this);
        ProtocolManagerStandIn.install();
        PluginDescriptionFile description = new PluginDescriptionFile(
                getClass().getClassLoader().getResourceAsStream("plugin.yml"));
        plugin = (JavaPlugin) Class.forName(description.getMain()).getDeclaredConstructor().newInstance();
        plugin.init(this, description, new File(pluginsFolder, description.getName()), out);
        enabled = true;
        plugin.onEnable();
    }

    /** Reads console lines until "stop" or the end of input; the plugin's data folder lies in ./plugins. */
    public static void main(String[] args) throws Exception {
        PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
        CraftServer server = new CraftServer(new File("plugins"), out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        do {
            line = in.readLine();
        } while (server.console(line == null ? "stop" : line.trim()));
    }

    /**
     * Runs one console line: join NAME [op], quit NAME, damage NAME AMOUNT, heal NAME AMOUNT,
     * tick [N], NAME: COMMAND ARGS, COMMAND ARGS or stop. Returns false once the server stopped.
     */
    public boolean console(String line) {
        String[] words = line.split("\\s+");
        CraftPlayer player = words.length > 1 ? players.get(words[1].toLowerCase()) : null;
        if (player == null && words[0].matches("quit|damage|heal")) {
            out.println("Unknown player: " + line);
            return true;
        }
        switch (words[0]) {
            case "":
                break;
            case "stop":
                disablePlugin(plugin);
                return false;
            case "tick":
                for (int i = words.length > 1 ? Integer.parseInt(words[1]) : 1; i > 0; i--) {
                    tick();
                }
                break;
            case "join":
                player = new CraftPlayer(words[1], words.length > 2 && words[2].equals("op"), out);
                players.put(words[1].toLowerCase(), player);
                callEvent(new PlayerJoinEvent(player));
                break;
            case "quit":
                callEvent(new PlayerQuitEvent(player));
                players.remove(words[1].toLowerCase());
                break;
            case "damage":
                // Health changes before the event here, whereas CraftBukkit fires
                // EntityDamageEvent, like EntityRegainHealthEvent, before applying the change and
                // lets a handler cancel it.
                player.setHealth(Math.max(0, player.getHealth() - Double.parseDouble(words[2])));
                callEvent(new EntityDamageEvent(player));
                break;
            case "heal":
                player.setHealth(Math.min(20, player.getHealth() + Double.parseDouble(words[2])));
                callEvent(new EntityRegainHealthEvent(player));
                break;
            default:
                if (words[0].endsWith(":")) {
                    player = players.get(words[0].substring(0, words[0].length() - 1).toLowerCase());
                    dispatchCommand(player, Arrays.copyOfRange(words, 1, words.length));
                } else {
                    dispatchCommand(console, words);
                }
        }
        return true;
    }

    private void dispatchCommand(CommandSender sender, String[] words) {
        PluginCommand command = enabled && words.length > 0 ? plugin.getCommand(words[0].toLowerCase()) : null;
        if (sender == null || command == null) {
            out.println("Unknown player or command: " + String.join(" ", words));
            return;
        }
        command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
    }

    private void callEvent(Object event) {
        for (Listener listener : new ArrayList<>(listeners)) {
            for (Method method : listener.getClass().getMethods()) {
                // Only public methods are scanned, and handlers run in listener order; Bukkit also
                // registers private @EventHandler methods and orders handlers by EventPriority.
                if (method.isAnnotationPresent(EventHandler.class)
                        && method.getParameterTypes()[0].isInstance(event)) {
                    try {
                        method.invoke(listener, event);
                    } catch (ReflectiveOperationException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    private void tick() {
        currentTick++;
        for (Task task : new ArrayList<>(tasks)) {
            if (task.nextTick > currentTick) {
                continue;
            }
            // A period of 0 makes a one-shot task here; CraftBukkit's scheduler turns a repeating
            // task's period of 0 into 1, running it every tick.
            if (task.period > 0) {
                task.nextTick += task.period;
            } else {
                tasks.remove(task);
            }
            task.runnable.run();
        }
    }

    private Task schedule(Runnable runnable, long delay, long period) {
        Task task = new Task(++lastTaskId, runnable, currentTick + Math.max(1, delay), period);
        tasks.add(task);
        return task;
    }

    @Override
    public BukkitTask runTaskLater(Plugin owner, Runnable task, long delay) {
        return schedule(task, delay, 0);
    }

    @Override
    public int scheduleSyncRepeatingTask(Plugin owner, Runnable task, long delay, long period) {
        return schedule(task, delay, period).id;
    }

    @Override
    public void cancelTask(int taskId) {
        tasks.removeIf(task -> task.id == taskId);
    }

    @Override
    public void registerEvents(Listener listener, Plugin owner) {
        listeners.add(listener);
    }

    @Override
    public void disablePlugin(Plugin owner) {
        // Only onDisable runs; Bukkit's plugin manager also cancels the plugin's tasks and
        // unregisters its listeners when disabling it.
        if (enabled) {
            enabled = false;
            plugin.onDisable();
        }
    }

    @Override
    public String getVersion() {
        return "stand-in (MC: 1.8.8)";
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return new ArrayList<>(players.values());
    }

    @Override
    public Player getPlayer(String name) {
        // Only an exact name, ignoring case, is found; Bukkit's getPlayer also matches the
        // shortest online name that starts with the given text.
        return players.get(name.toLowerCase());
    }

    private static final class Task implements BukkitTask {

        private final int id;
        private final Runnable runnable;
        private final long period;
        private long nextTick;

        private Task(int id, Runnable runnable, long nextTick, long period) {
            this.id = id;
            this.runnable = runnable;
            this.nextTick = nextTick;
            this.period = period;
        }
    }
}
