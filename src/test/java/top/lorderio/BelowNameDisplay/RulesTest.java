/*
 * Checks the rules behind the plugin's uses: health rounding and limits, who may run which
 * subcommand, config switches, message fallback and the API's null checks. Each pair of strings
 * given to a server replaces text in the packed config.yml before the plugin starts.
 */
package top.lorderio.BelowNameDisplay;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.bukkit.Bukkit;
import org.bukkit.craftbukkit.v1_8_R3.entity.CraftPlayer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.lorderio.BelowNameDisplay.api.BelowNameDisplayAPI;

/** The rules, options and error paths that the plugin's uses rest on. */
class RulesTest {

    @TempDir
    File plugins;

    @Test
    void healthIsRoundedUpAndKeptWithinZeroToTwenty() throws Exception {
        StandInServer server = new StandInServer(plugins);
        server.run("join Steve", "tick 2");
        CraftPlayer steve = (CraftPlayer) Bukkit.getPlayer("Steve");
        BelowNameDisplayAPI api = BelowNameDisplayMain.getInstance().getAPI();
        String score = "[Steve] <- PacketPlayOutScoreboardScore a=Steve b=bw_show c=";
        // Health is set straight on the player and pushed with refreshPlayer: 0.4 rounds up to 1,
        // 26 is cut to 20 and −2 is raised to 0.
        steve.setHealth(0.4);
        api.refreshPlayer(steve);
        assertTrue(server.run().contains(score + "1 d=CHANGE"));
        steve.setHealth(26);
        api.refreshPlayer(steve);
        assertTrue(server.run().contains(score + "20 d=CHANGE"));
        steve.setHealth(-2);
        api.refreshPlayer(steve);
        assertTrue(server.run().contains(score + "0 d=CHANGE"));
    }

    @Test
    void adminSubcommandsRefuseOtherPlayersUnlessOpened() throws Exception {
        StandInServer server = new StandInServer(plugins);
        server.run("join Alex", "tick 2");
        for (String subcommand : new String[] {"prefix x", "reloadcfg", "reload", "force", "debug"}) {
            // The subcommand is passed as the failure message, so a failing case names itself.
            assertTrue(server.run("Alex: belowname " + subcommand).contains("你没有权限执行此命令。"), subcommand);
        }

        // Built in a subfolder with both open- options switched to true, which lets the non-op
        // Alex run reload and force.
        StandInServer opened = new StandInServer(new File(plugins, "opened"),
                "open-refresh-command: false", "open-refresh-command: true",
                "open-force-command: false", "open-force-command: true");
        opened.run("join Alex", "tick 2");
        assertTrue(opened.run("Alex: belowname reload").contains("已刷新所有玩家。"));
        assertTrue(opened.run("Alex: belowname force").contains("已强制重建显示。"));
    }

    @Test
    void commandOptionsTurnTheCommandOff() throws Exception {
        // With allow-command false a non-op is refused even status, while an op still gets an
        // answer.
        StandInServer closed = new StandInServer(plugins, "allow-command: true", "allow-command: false");
        closed.run("join Steve op", "join Alex");
        assertTrue(closed.run("Alex: belowname status").contains("你没有权限执行此命令。"));
        assertTrue(closed.run("Steve: belowname status").contains("Steve 的血量显示: 开启"));

        // With toggle false even an op is only told that the health display is switched off
        // globally.
        StandInServer disabled = new StandInServer(new File(plugins, "disabled"), "toggle: true", "toggle: false");
        disabled.run("join Steve op");
        assertTrue(disabled.run("Steve: belowname status").contains("血量显示已被全局关闭。"));
    }

    @Test
    void messagesFallBackToEnglishThenToMissingKey() throws Exception {
        // String.replace renames every "status-on:" key, so status-on is missing in all languages.
        // With language fr the off message falls back to the English text, while status-on has no
        // text anywhere and gives the §cMissing line.
        StandInServer server = new StandInServer(plugins, "language: zh-CN", "language: fr", "status-on:", "renamed:");
        server.run("join Steve");
        assertTrue(server.run("Steve: belowname off").contains("Health display off for Steve."));
        server.run("Steve: belowname on");
        assertTrue(server.run("Steve: belowname status").contains("\u00A7cMissing: status-on"));
    }

    @Test
    void defaultFalseHidesJoiningPlayers() throws Exception {
        // Players who join start hidden when default is false.
        StandInServer server = new StandInServer(plugins, "default: true", "default: false");
        server.run("join Steve", "tick 2");
        assertTrue(server.run("Steve: belowname status").contains("Steve 的血量显示: 关闭"));
    }

    @Test
    void apiRefusesNullPlayersAndPrefixes() throws Exception {
        // Only the plugin's enabling is needed; each API call given null throws
        // IllegalArgumentException.
        new StandInServer(plugins);
        BelowNameDisplayAPI api = BelowNameDisplayMain.getInstance().getAPI();
        assertThrows(IllegalArgumentException.class, () -> api.setPlayerDisplay(null, true));
        assertThrows(IllegalArgumentException.class, () -> api.getPlayerDisplay(null));
        assertThrows(IllegalArgumentException.class, () -> api.togglePlayerDisplay(null));
        assertThrows(IllegalArgumentException.class, () -> api.refreshPlayer(null));
        assertThrows(IllegalArgumentException.class, () -> api.setDisplayPrefix(null));
    }
}
