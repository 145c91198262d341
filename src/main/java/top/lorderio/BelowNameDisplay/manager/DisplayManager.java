/*
 * Draws a health number under each player's name by building raw server scoreboard packets through
 * reflection and sending them straight to online clients, without touching the Bukkit scoreboard
 * API. The constructor resolves the version-specific packet classes, enum constants and private
 * fields once. The shared initialized flag gates a one-time setup sequence: create two objectives,
 * bind the below-name slot, then send a team. Health updates then push score packets to everyone.
 * Per-player hide and show requests are recorded in a UUID map and carried out by targeted rebind
 * packets plus delayed rescheduled refreshes.
 */
package top.lorderio.BelowNameDisplay.manager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

import top.lorderio.BelowNameDisplay.BelowNameDisplayMain;

public class DisplayManager {

    private final BelowNameDisplayMain plugin;
    /**
     * Maps player UUID to true for shown and false for hidden. A missing entry reads as shown in
     * getPlayerDisplay and isPlayerHidden, but as hidden inside the delayed task of
     * removePlayerScore.
     */
    private final Map<UUID, Boolean> playerDisplayStatus;
    private final ConfigManager configManager;
    private String displayPrefix;
    /**
     * Objective names written into the packets. The same strings identify the objectives in score,
     * display and removal packets, so all of them must match.
     */
    private static final String SHOW_OBJECTIVE = "bw_show";
    private static final String HIDE_OBJECTIVE = "bw_hide";
    /**
     * Set only after every setup packet in initGlobalObjective was built and sent without an
     * exception. Clearing it is how forceReinit and setDisplayPrefix force the setup to be sent
     * again.
     */
    private boolean initialized = false;

    /**
     * Package segment of the running server, such as v1_8_R3. It is reused by sendPacket to locate
     * the Packet interface.
     */
    private String version;
    private Class<?> packetObjectiveClass;
    private Class<?> packetScoreClass;
    private Class<?> packetDisplayClass;
    private Class<?> packetTeamClass;
    private Class<?> enumActionClass;
    private Class<?> enumHealthDisplayClass;
    private Object enumActionChange;
    private Object enumActionRemove;
    private Object enumHealthDisplayInteger;
    /**
     * Handles to private packet fields, resolved by their declared names in initReflection. They
     * stay null if resolution failed, so every later packet build throws and lands in that
     * method's catch block.
     */
    private Field fieldObjectiveName;
    private Field fieldObjectiveDisplay;
    private Field fieldObjectiveType;
    private Field fieldObjectiveMode;
    private Field fieldScoreName;
    private Field fieldScoreObjective;
    private Field fieldScoreValue;
    private Field fieldScoreAction;
    private Field fieldDisplaySlot;
    private Field fieldDisplayObjective;
    private Field teamNameField;
    private Field teamPlayersField;
    private Field teamModeField;

    /**
     * The prefix is read from config once here. Later config changes only take effect through
     * setDisplayPrefix. A reflection failure does not stop construction.
     */
    public DisplayManager(BelowNameDisplayMain plugin, ConfigManager configManager) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.playerDisplayStatus = new HashMap<>();
        this.displayPrefix = configManager.getIcon();
        initReflection();
    }

    private void initReflection() {
        try {
            // For a server class in org.bukkit.craftbukkit.v1_8_R3, splitting on dots gives index
            // 3 = v1_8_R3. A package with fewer than four segments throws
            // ArrayIndexOutOfBoundsException, and the catch below absorbs it.
            version = Bukkit.getServer().getClass().getPackage().getName().split("\\.")[3];
            String nms = "net.minecraft.server." + version + ".";
            if (configManager.isDebug()) {
                plugin.getLogger().info("\u00A7a[DEBUG] Minecraft \u7248\u672c: " + version);
            }
            packetObjectiveClass = Class.forName(nms + "PacketPlayOutScoreboardObjective");
            packetScoreClass = Class.forName(nms + "PacketPlayOutScoreboardScore");
            packetDisplayClass = Class.forName(nms + "PacketPlayOutScoreboardDisplayObjective");
            packetTeamClass = Class.forName(nms + "PacketPlayOutScoreboardTeam");
            enumActionClass = Class.forName(nms + "PacketPlayOutScoreboardScore$EnumScoreboardAction");
            enumHealthDisplayClass = Class.forName(nms + "IScoreboardCriteria$EnumScoreboardHealthDisplay");
            // The raw Class cast is needed because the enum type is only known at runtime. A
            // missing constant name throws IllegalArgumentException, which aborts the remaining
            // lookups.
            enumActionChange = Enum.valueOf((Class) enumActionClass, "CHANGE");
            enumActionRemove = Enum.valueOf((Class) enumActionClass, "REMOVE");
            enumHealthDisplayInteger = Enum.valueOf((Class) enumHealthDisplayClass, "INTEGER");
            // getDeclaredField sees only fields declared on the class itself, and setAccessible is
            // what permits writes to the private fields.
            fieldObjectiveName = packetObjectiveClass.getDeclaredField("a");
            fieldObjectiveName.setAccessible(true);
            fieldObjectiveDisplay = packetObjectiveClass.getDeclaredField("b");
            fieldObjectiveDisplay.setAccessible(true);
            fieldObjectiveType = packetObjectiveClass.getDeclaredField("c");
            fieldObjectiveType.setAccessible(true);
            fieldObjectiveMode = packetObjectiveClass.getDeclaredField("d");
            fieldObjectiveMode.setAccessible(true);
            fieldScoreName = packetScoreClass.getDeclaredField("a");
            fieldScoreName.setAccessible(true);
            fieldScoreObjective = packetScoreClass.getDeclaredField("b");
            fieldScoreObjective.setAccessible(true);
            fieldScoreValue = packetScoreClass.getDeclaredField("c");
            fieldScoreValue.setAccessible(true);
            fieldScoreAction = packetScoreClass.getDeclaredField("d");
            fieldScoreAction.setAccessible(true);
            fieldDisplaySlot = packetDisplayClass.getDeclaredField("a");
            fieldDisplaySlot.setAccessible(true);
            fieldDisplayObjective = packetDisplayClass.getDeclaredField("b");
            fieldDisplayObjective.setAccessible(true);
            teamNameField = packetTeamClass.getDeclaredField("a");
            teamNameField.setAccessible(true);
            teamPlayersField = packetTeamClass.getDeclaredField("g");
            teamPlayersField.setAccessible(true);
            teamModeField = packetTeamClass.getDeclaredField("i");
            teamModeField.setAccessible(true);
            if (configManager.isDebug()) {
                plugin.getLogger().info("\u00A7a[DEBUG] \u6240\u6709\u5B57\u6BB5\u83B7\u53D6\u6210\u529F\uFF01");
            }
        } catch (Exception e) {
            // Failure is logged only when error logs are enabled. Otherwise it is silent and the
            // fields after the failing lookup stay null.
            if (configManager.isErrorLogs()) {
                plugin.getLogger().severe("\u00A7c[DEBUG] \u53CD\u5C04\u521D\u59CB\u5316\u5931\u8D25: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves getHandle, the playerConnection field and its sendPacket method on every call. An
     * error for one player is logged and swallowed, so sendToAll still reaches the rest.
     */
    private void sendPacket(Player player, Object packet, String packetName) {
        try {
            Method getHandle = player.getClass().getMethod("getHandle");
            Object nmsPlayer = getHandle.invoke(player);
            Field connectionField = nmsPlayer.getClass().getField("playerConnection");
            Object connection = connectionField.get(nmsPlayer);
            // getMethod matches exact parameter types, so the lookup must use the Packet interface
            // rather than the concrete packet class.
            Method sendPacket = connection.getClass().getMethod("sendPacket", 
                Class.forName("net.minecraft.server." + version + ".Packet"));
            sendPacket.invoke(connection, packet);
        } catch (Exception e) {
            if (configManager.isErrorLogs()) {
                plugin.getLogger().warning("\u00A7c[DEBUG] \u53D1\u9001 " + packetName + " \u7ED9 " + player.getName() + " \u5931\u8D25: " + e.getMessage());
            }
        }
    }

    /**
     * The same packet instance goes to every online player. Callers must not mutate it between
     * recipients.
     */
    private void sendToAll(Object packet, String packetName) {
        if (configManager.isDebug()) {
            plugin.getLogger().info("\u00A7e[DEBUG] sendToAll: " + packetName + " \u5F00\u59CB\u53D1\u9001");
        }
        for (Player p : Bukkit.getOnlinePlayers()) {
            sendPacket(p, packet, packetName);
        }
        if (configManager.isDebug()) {
            plugin.getLogger().info("\u00A7e[DEBUG] sendToAll: " + packetName + " \u53D1\u9001\u5B8C\u6210");
        }
    }

    public void initGlobalObjective() {
        // Returns at once when setup already succeeded. An exception midway leaves the flag false,
        // so the next call resends the whole sequence from the start, including packets already
        // delivered.
        if (initialized) return;
        try {
            if (configManager.isDebug()) {
                plugin.getLogger().info("\u00A7e[DEBUG] \u521D\u59CB\u5316\u4E24\u4E2A Objective...");
            }
            // newInstance needs an accessible no-arg constructor. The mode field is not set here,
            // so it keeps whatever that constructor leaves.
            Object showObj = packetObjectiveClass.newInstance();
            fieldObjectiveName.set(showObj, SHOW_OBJECTIVE);
            fieldObjectiveDisplay.set(showObj, displayPrefix);
            fieldObjectiveType.set(showObj, enumHealthDisplayInteger);
            sendToAll(showObj, "Objective(s\u521B\u5EFA)");
            Object hideObj = packetObjectiveClass.newInstance();
            fieldObjectiveName.set(hideObj, HIDE_OBJECTIVE);
            fieldObjectiveDisplay.set(hideObj, " ");
            fieldObjectiveType.set(hideObj, enumHealthDisplayInteger);
            sendToAll(hideObj, "Objective(h\u521B\u5EFA)");
            // display slot 2 is the one below the player name
            Object disPacket = packetDisplayClass.newInstance();
            fieldDisplaySlot.set(disPacket, 2);
            fieldDisplayObjective.set(disPacket, SHOW_OBJECTIVE);
            sendToAll(disPacket, "DisplayObjective(s\u7ED1\u5B9A)");
            // The team lists only the names online at this moment. Players joining later are not
            // added by this class unless setup runs again.
            Object teamPacket = packetTeamClass.newInstance();
            teamNameField.set(teamPacket, "bw_team");
            teamModeField.set(teamPacket, 0);
            List<String> players = new ArrayList<>();
            for (Player p : Bukkit.getOnlinePlayers()) {
                players.add(p.getName());
            }
            teamPlayersField.set(teamPacket, players);
            sendToAll(teamPacket, "Team(\u521B\u5EFA)");
            initialized = true;
            if (configManager.isDebug()) {
                plugin.getLogger().info("\u00A7a[DEBUG] \u2705 \u4E24\u4E2A Objective + Team \u521D\u59CB\u5316\u5B8C\u6210\uFF01");
            }
        } catch (Exception e) {
            if (configManager.isErrorLogs()) {
                plugin.getLogger().warning("\u00A7c[DEBUG] \u274C \u521D\u59CB\u5316\u5931\u8D25: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void updateHealth(Player player) {
        // Setup runs before the toggle check, so it still happens when the global toggle is off.
        if (!initialized) {
            initGlobalObjective();
        }
        if (!configManager.isGlobalToggle()) return;
        try {
            // Health is rounded up and clamped to 0..20. For example, 7.5 becomes 8, 0.2 becomes
            // 1, and 30.0 becomes 20.
            int health = (int) Math.ceil(player.getHealth());
            if (health < 0) health = 0;
            if (health > 20) health = 20;
            Object scorePacket = packetScoreClass.newInstance();
            fieldScoreName.set(scorePacket, player.getName());
            fieldScoreObjective.set(scorePacket, SHOW_OBJECTIVE);
            fieldScoreValue.set(scorePacket, health);
            fieldScoreAction.set(scorePacket, enumActionChange);
            sendToAll(scorePacket, "Score(s\u66F4\u65B0 " + player.getName() + "=" + health + ")");
        } catch (Exception e) {
            if (configManager.isErrorLogs()) {
                plugin.getLogger().warning("\u00A7c[DEBUG] \u274C \u66F4\u65B0\u8840\u91CF\u5931\u8D25: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Records the player as hidden and points only their own below-name slot at an unknown
     * objective. It then schedules two follow-ups: a health refresh for everyone one tick later,
     * and a full rebind five ticks later. Both run on the main server thread.
     */
    public void removePlayerScore(Player player) {
        try {
            // The status is stored before any packet is built, so it sticks even if the packet
            // work below fails.
            playerDisplayStatus.put(player.getUniqueId(), false);
            Object unbindPacket = packetDisplayClass.newInstance();
            fieldDisplaySlot.set(unbindPacket, 2);
            // Points slot 2 at an objective name that this class never creates, which clears the
            // below-name line for the requester only.
            fieldDisplayObjective.set(unbindPacket, "dummy_empty");
            sendPacket(player, unbindPacket, "DisplayObjective(\u89E3\u9664\u7ED1\u5B9A)");
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                for (Player p : Bukkit.getOnlinePlayers()) {
                    updateHealth(p);
                }
            }, 1L);
            // After five ticks, slot 2 is rebound to SHOW_OBJECTIVE for every online player,
            // including the one being hidden.
            Bukkit.getScheduler().runTaskLater(plugin, () -> {
                if (configManager.isDebug()) {
                    plugin.getLogger().info("\u00A7e[DEBUG] ===== \u5EF6\u8FDF\u4EFB\u52A1\u5F00\u59CB\u6267\u884C =====");
                }
                try {
                    Object bindPacket = packetDisplayClass.newInstance();
                    fieldDisplaySlot.set(bindPacket, 2);
                    fieldDisplayObjective.set(bindPacket, SHOW_OBJECTIVE);
                    sendToAll(bindPacket, "DisplayObjective(\u91CD\u65B0\u7ED1\u5B9A)");
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        // The default here is false, so players with no recorded status get a
                        // score too. Unlike updateHealth, this value is neither clamped nor gated
                        // by the global toggle, so 25.0 health is sent as 25.
                        if (!playerDisplayStatus.getOrDefault(p.getUniqueId(), false)) {
                            int health = (int) Math.ceil(p.getHealth());
                            Object scorePacket = packetScoreClass.newInstance();
                            fieldScoreName.set(scorePacket, p.getName());
                            fieldScoreObjective.set(scorePacket, SHOW_OBJECTIVE);
                            fieldScoreValue.set(scorePacket, health);
                            fieldScoreAction.set(scorePacket, enumActionChange);
                            sendToAll(scorePacket, "Score(\u66F4\u65B0 " + p.getName() + "=" + health + ")");
                        }
                    }
                    if (configManager.isDebug()) {
                        plugin.getLogger().info("\u00A7a[DEBUG] \u2705 \u5DF2\u9690\u85CF " + player.getName());
                    }
                } catch (Exception e) {
                    if (configManager.isErrorLogs()) {
                        plugin.getLogger().warning("\u00A7c[DEBUG] \u274C \u91CD\u65B0\u7ED1\u5B9A\u5931\u8D25: " + e.getMessage());
                        e.printStackTrace();
                    }
                }
            }, 5L);
        } catch (Exception e) {
            if (configManager.isErrorLogs()) {
                plugin.getLogger().warning("\u00A7c[DEBUG] \u274C \u9690\u85CF\u5931\u8D25: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Unlike removePlayerScore, everything happens immediately with no scheduled task.
     */
    public void restorePlayerDisplay(Player player) {
        if (configManager.isDebug()) {
            plugin.getLogger().info("\u00A7e[DEBUG] ===== \u6062\u590D " + player.getName() + " =====");
        }
        try {
            // Removes this player's score from HIDE_OBJECTIVE, then marks them shown, binds their
            // slot 2 to SHOW_OBJECTIVE and pushes their health to it.
            Object removeFromH = packetScoreClass.newInstance();
            fieldScoreName.set(removeFromH, player.getName());
            fieldScoreObjective.set(removeFromH, HIDE_OBJECTIVE);
            fieldScoreValue.set(removeFromH, 0);
            fieldScoreAction.set(removeFromH, enumActionRemove);
            sendToAll(removeFromH, "Score(h\u79FB\u9664 " + player.getName() + ")");
            // Marked shown before the rebind is sent, so the stored status is already true when
            // that packet goes out.
            playerDisplayStatus.put(player.getUniqueId(), true);
            // The packet listener dropped every rebind sent to this player while hidden.
            Object bindPacket = packetDisplayClass.newInstance();
            fieldDisplaySlot.set(bindPacket, 2);
            fieldDisplayObjective.set(bindPacket, SHOW_OBJECTIVE);
            sendPacket(player, bindPacket, "DisplayObjective(\u91CD\u65B0\u7ED1\u5B9A)");
            // If the global toggle is off, the rebind still goes out but no score follows.
            updateHealth(player);
            if (configManager.isDebug()) {
                plugin.getLogger().info("\u00A7a[DEBUG] \u2705 \u5DF2\u6062\u590D " + player.getName());
            }
        } catch (Exception e) {
            if (configManager.isErrorLogs()) {
                plugin.getLogger().warning("\u00A7c[DEBUG] \u274C \u6062\u590D\u5931\u8D25: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * A missing entry never matches, so the first request for a player always acts. Repeating the
     * already recorded state does nothing.
     */
    public void setPlayerDisplay(Player player, boolean show) {
        UUID uuid = player.getUniqueId();
        Boolean current = playerDisplayStatus.get(uuid);
        if (current != null && current == show) return;
        if (show) {
            restorePlayerDisplay(player);
        } else {
            removePlayerScore(player);
        }
    }

    public boolean getPlayerDisplay(Player player) {
        // Players never toggled count as shown.
        return playerDisplayStatus.getOrDefault(player.getUniqueId(), true);
    }

    /**
     * Sends packets removing both objectives (mode 1), clears the init flag so the full setup is
     * re-sent, then pushes every online player's health.
     */
    public void forceReinit() {
        // The removal packets use mode 1. The creation packets sent afterwards by
        // initGlobalObjective leave mode at its constructor default.
        if (configManager.isDebug()) {
            plugin.getLogger().info("\u00A7e[DEBUG] ===== forceReinit \u88AB\u8C03\u7528 =====");
        }
        try {
            Object removeShow = packetObjectiveClass.newInstance();
            fieldObjectiveName.set(removeShow, SHOW_OBJECTIVE);
            fieldObjectiveDisplay.set(removeShow, displayPrefix);
            fieldObjectiveType.set(removeShow, enumHealthDisplayInteger);
            fieldObjectiveMode.set(removeShow, 1);
            sendToAll(removeShow, "Objective(s\u79FB\u9664)");
            Object removeHide = packetObjectiveClass.newInstance();
            fieldObjectiveName.set(removeHide, HIDE_OBJECTIVE);
            fieldObjectiveDisplay.set(removeHide, " ");
            fieldObjectiveType.set(removeHide, enumHealthDisplayInteger);
            fieldObjectiveMode.set(removeHide, 1);
            sendToAll(removeHide, "Objective(h\u79FB\u9664)");
            // The flag must be cleared before the call, or initGlobalObjective would return
            // without sending anything.
            initialized = false;
            initGlobalObjective();
            // Each updateHealth call sends one score packet to every player, so this loop sends
            // n×n packets for n online players.
            for (Player p : Bukkit.getOnlinePlayers()) {
                updateHealth(p);
            }
            if (configManager.isDebug()) {
                plugin.getLogger().info("\u00A7a[DEBUG] \u2705 \u5F3A\u5236\u91CD\u5EFA\u5B8C\u6210\uFF01");
            }
        } catch (Exception e) {
            if (configManager.isErrorLogs()) {
                plugin.getLogger().warning("\u00A7c[DEBUG] \u274C \u5F3A\u5236\u91CD\u5EFA\u5931\u8D25: " + e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public void refreshAll() {
        // Each per-player update is still skipped when the global toggle is off.
        if (!initialized) initGlobalObjective();
        for (Player p : Bukkit.getOnlinePlayers()) {
            updateHealth(p);
        }
    }

    /**
     * Only forgets recorded statuses. No packets are sent, so clients keep what they last
     * received, while getPlayerDisplay now reports everyone as shown.
     */
    public void clearAllData() {
        playerDisplayStatus.clear();
    }

    public String getDisplayPrefix() { return displayPrefix; }
    /**
     * Clearing the flag forces the objectives to be sent again, titled with the given prefix.
     */
    public void setDisplayPrefix(String prefix) { this.displayPrefix = prefix; initialized = false; initGlobalObjective(); refreshAll(); }
    /**
     * Setup is a no-op when already done, so this mainly pushes the player's health to everyone.
     */
    public void createObjective(Player player) { initGlobalObjective(); updateHealth(player); }
    public void removeObjective(Player player) { removePlayerScore(player); }
    public void updatePlayerHealth(Player player) { updateHealth(player); }
    /**
     * Only resends health. It does not rebind the display slot, so it does not undo a hide.
     */
    public void reapplyDisplay(Player player) { updateHealth(player); }
    /**
     * The default true means unknown UUIDs read as not hidden, matching getPlayerDisplay.
     */
    public boolean isPlayerHidden(UUID uuid) { return !playerDisplayStatus.getOrDefault(uuid, true); }
    public void refreshAllPlayers() { refreshAll(); }
    /**
     * These bypass setPlayerDisplay's duplicate check. Each hide call schedules its own pair of
     * delayed tasks, even when the player is already hidden.
     */
    public void hidePlayer(Player player) { removePlayerScore(player); }
    public void showPlayer(Player player) { restorePlayerDisplay(player); }
}
