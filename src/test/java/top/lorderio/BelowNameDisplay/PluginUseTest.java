/*
 * Drives the plugin end to end through StandInServer. Each test builds a new server over a fresh
 * temporary plugins folder and feeds it console lines that join players, run ticks, change health
 * and issue /belowname commands. It then asserts on the printed text: packets as "[player] <-
 * PacketName field=value…" and chat as "[player] message: …". Each run call returns only what was
 * printed since the previous one, so how lines are grouped into run calls decides which output an
 * assertion sees.
 */
package top.lorderio.BelowNameDisplay;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.comphenix.protocol.ProtocolLibrary;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import top.lorderio.BelowNameDisplay.api.BelowNameDisplayAPI;
import top.lorderio.BelowNameDisplay.listener.BelownamePacketInterceptor;

/** One test for each use of the plugin, through the plugin as the stand-in server enables it. */
class PluginUseTest {

    /**
     * JUnit gives each test its own empty directory, so every server starts from the packed
     * config.yml rather than one left behind by an earlier test.
     */
    @TempDir
    File plugins;

    @Test
    void startSendsObjectivesThenHealthEveryIntervalAndStopCancelsTheTimer() throws Exception {
        StandInServer server = new StandInServer(plugins);
        // StandInServer writes no config when given no edits, so this file shows that enabling the
        // plugin saved its default config.
        assertTrue(new File(server.dataFolder, "config.yml").isFile());
        assertTrue(ProtocolLibrary.getProtocolManager().getPacketListeners().stream()
                .anyMatch(listener -> listener instanceof BelownamePacketInterceptor
                        && listener.getPlugin() == BelowNameDisplayMain.getInstance()));

        // The setup packets appear once ticks run after the join: objectives bw_show (red heart
        // title) and bw_hide (blank title), bw_show put in display slot 2, and a bw_team team
        // created with Steve in it.
        String setUp = server.run("join Steve", "tick 2");
        assertTrue(setUp.contains("[Steve] <- PacketPlayOutScoreboardObjective a=bw_show b=\u00A7c❤ c=INTEGER"));
        assertTrue(setUp.contains("[Steve] <- PacketPlayOutScoreboardObjective a=bw_hide b=  c=INTEGER"));
        assertTrue(setUp.contains("[Steve] <- PacketPlayOutScoreboardDisplayObjective a=2 b=bw_show"));
        assertTrue(setUp.contains("[Steve] <- PacketPlayOutScoreboardTeam a=bw_team g=[Steve] i=0"));
        // Ticks 3 to 20 print nothing, and ticks 21 to 40 print exactly one health score, 20 for a
        // player at full health.
        assertEquals("", server.run("tick 18"));
        assertEquals("[Steve] <- PacketPlayOutScoreboardScore a=Steve b=bw_show c=20 d=CHANGE\n",
                server.run("tick 20"));

        server.run("Steve: belowname off", "tick 5");
        Player steve = Bukkit.getPlayer("Steve");
        BelowNameDisplayMain plugin = BelowNameDisplayMain.getInstance();
        assertTrue(plugin.getDisplayManager().isPlayerHidden(steve.getUniqueId()));
        // CraftServer's disablePlugin only calls onDisable, so everything checked after stop comes
        // from the plugin's own shutdown: the cleared hidden flag, the unregistered packet
        // listener and the 40 silent ticks (its repeating task cancelled).
        server.run("stop");
        assertFalse(plugin.getDisplayManager().isPlayerHidden(steve.getUniqueId()));
        assertFalse(ProtocolLibrary.getProtocolManager().getPacketListeners().stream()
                .anyMatch(listener -> listener.getPlugin() == plugin));
        assertFalse(server.run("tick 40").contains("<-"));
    }

    @Test
    void playersShowOrHideTheDisplayAndAskItsStatus() throws Exception {
        StandInServer server = new StandInServer(plugins);
        server.run("join Steve op", "join Alex", "tick 2");
        String off = server.run("Alex: belowname off");
        assertTrue(off.contains("[Alex] message: \u00A76[BelowName] \u00A7r\u00A7e已为 Alex 关闭血量显示。"));
        // Hiding makes Alex's own client show dummy_empty in slot 2.
        assertTrue(off.contains("[Alex] <- PacketPlayOutScoreboardDisplayObjective a=2 b=dummy_empty"));
        // A console command names its target player; the status colour follows the state, §e for
        // off here and §a for on below.
        assertTrue(server.run("belowname status Alex").contains("[CONSOLE] message: \u00A76[BelowName] \u00A7r\u00A7eAlex 的血量显示: 关闭"));
        assertTrue(server.run("Steve: belowname toggle Alex").contains("[Steve] message: \u00A76[BelowName] \u00A7r\u00A7a已为 Alex 开启血量显示。"));
        assertTrue(server.run("Alex: belowname status").contains("[Alex] message: \u00A76[BelowName] \u00A7r\u00A7aAlex 的血量显示: 开启"));
        assertTrue(server.run("belowname on Alex").contains("已为 Alex 开启血量显示"));
    }

    @Test
    void adminsChangeTheIconByCommandOrByReloadingTheConfig() throws Exception {
        StandInServer server = new StandInServer(plugins);
        server.run("join Steve op", "tick 2");
        // prefix with no icon answers with the usage and the current icon, its &c already turned
        // into §c.
        String usage = server.run("Steve: belowname prefix");
        assertTrue(usage.contains("[Steve] message: \u00A7c用法: /belowname prefix <图标>"));
        assertTrue(usage.contains("当前图标: \u00A7c❤"));
        // The words after prefix, "&a" and "HP", are joined with a space and colour-translated to
        // "§a HP", and the new title goes out to Steve within the same command.
        String changed = server.run("Steve: belowname prefix &a HP");
        assertTrue(changed.contains("[Steve] <- PacketPlayOutScoreboardObjective a=bw_show b=\u00A7a HP c=INTEGER"));
        assertTrue(changed.contains("图标已改为: \u00A7a HP"));

        File config = new File(server.dataFolder, "config.yml");
        String text = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
        // reloadcfg rereads the file edited on disk and resends the objective with the title
        // §bLife.
        Files.write(config.toPath(), text.replace("&c❤", "&bLife").getBytes(StandardCharsets.UTF_8));
        String reloaded = server.run("Steve: belowname reloadcfg");
        assertTrue(reloaded.contains("[Steve] <- PacketPlayOutScoreboardObjective a=bw_show b=\u00A7bLife c=INTEGER"));
        assertTrue(reloaded.contains("配置已重载。"));
    }

    @Test
    void reloadForceAndDebugResendTheDisplay() throws Exception {
        StandInServer server = new StandInServer(plugins);
        server.run("join Steve op", "tick 2");
        String reload = server.run("Steve: belowname reload");
        // reload resends each player's current score; force sends bw_show with d=1 and then the
        // slot 2 display again.
        assertTrue(reload.contains("[Steve] <- PacketPlayOutScoreboardScore a=Steve b=bw_show c=20 d=CHANGE"));
        assertTrue(reload.contains("已刷新所有玩家。"));
        String force = server.run("Steve: belowname force");
        assertTrue(force.contains("[Steve] <- PacketPlayOutScoreboardObjective a=bw_show b=\u00A7c❤ c=INTEGER d=1"));
        assertTrue(force.contains("[Steve] <- PacketPlayOutScoreboardDisplayObjective a=2 b=bw_show"));
        assertTrue(force.contains("已强制重建显示。"));
        // debug, run from the console, reports Steve's state, sends his slot 2 the dummy_empty
        // objective and reports the display recreated.
        String debug = server.run("belowname debug Steve");
        assertTrue(debug.contains("调试 Steve"));
        assertTrue(debug.contains("状态: 显示"));
        assertTrue(debug.contains("[Steve] <- PacketPlayOutScoreboardDisplayObjective a=2 b=dummy_empty"));
        assertTrue(debug.contains("Steve 已重新创建"));
    }

    @Test
    void helpAndGuards() throws Exception {
        StandInServer server = new StandInServer(plugins);
        server.run("join Alex");
        assertTrue(server.run("Alex: belowname").contains("BelowNameDisplay 帮助"));
        assertTrue(server.run("Alex: belowname nothing").contains("BelowNameDisplay 帮助"));
        assertTrue(server.run("belowname status Nobody").contains("找不到玩家: Nobody"));
        // The console has no player of its own, so status without a name fails the lookup and
        // reports the name "console".
        assertTrue(server.run("belowname status").contains("找不到玩家: console"));
    }

    @Test
    void healthFollowsJoinDamageHealingAndQuit() throws Exception {
        StandInServer server = new StandInServer(plugins);
        server.run("join Steve", "join Alex", "tick 2");
        // Steve also receives Alex's score: 20 − 5.5 = 14.5 is shown as 15, and 14.5 + 3 = 17.5 as
        // 18, each checked after one tick.
        assertTrue(server.run("damage Alex 5.5", "tick")
                .contains("[Steve] <- PacketPlayOutScoreboardScore a=Alex b=bw_show c=15 d=CHANGE"));
        assertTrue(server.run("heal Alex 3", "tick")
                .contains("[Steve] <- PacketPlayOutScoreboardScore a=Alex b=bw_show c=18 d=CHANGE"));
        // On quit, Alex's own client is sent the dummy_empty display in slot 2.
        assertTrue(server.run("quit Alex")
                .contains("[Alex] <- PacketPlayOutScoreboardDisplayObjective a=2 b=dummy_empty"));
    }

    @Test
    void otherPluginsUseTheApi() throws Exception {
        StandInServer server = new StandInServer(plugins);
        server.run("join Steve", "tick 2");
        BelowNameDisplayAPI api = BelowNameDisplayMain.getInstance().getAPI();
        Player steve = Bukkit.getPlayer("Steve");

        api.setDisplayPrefix("HP");
        assertEquals("HP", api.getDisplayPrefix());
        // run() with no lines only collects output, so this objective packet was sent inside
        // setDisplayPrefix itself; "HP" has no & code and is shown as given.
        assertTrue(server.run().contains("[Steve] <- PacketPlayOutScoreboardObjective a=bw_show b=HP c=INTEGER"));
        // togglePlayerDisplay returns the new state: Steve starts shown, so it gives false.
        assertFalse(api.togglePlayerDisplay(steve));
        assertFalse(api.getPlayerDisplay(steve));
        api.setPlayerDisplay(steve, true);
        assertTrue(api.getPlayerDisplay(steve));
        // Drains what setPlayerDisplay printed, so the next run holds only the two refreshes.
        server.run();
        api.refreshPlayer(steve);
        api.refreshAllPlayers();
        String score = "[Steve] <- PacketPlayOutScoreboardScore a=Steve b=bw_show c=20 d=CHANGE\n";
        // With only Steve online, refreshPlayer and refreshAllPlayers each send one identical
        // score line.
        assertEquals(score + score, server.run());
    }
}
