/*
 * Drives the permission plugin through console-style lines on a TestServer and checks both the
 * chat replies and the YAML files the plugin writes. Each test starts from a fresh server where
 * Alice is an operator and Bob is not, then issues commands, chat lines, quits and joins, and
 * checks the effects with "has" (effective permission) and "board" (scoreboard teams and name
 * tags). Several checks depend on order: setprefix takes the sender's next chat line, and team
 * colour or sort changes appear only after the player rejoins.
 */
package me.welsavan.permissionsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.TestServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs /permissions, chat and joins as players do them, with the plugin loaded by the stand-in server. */
class PermissionCommandTest {
    /**
     * Name of Bob's userdata file, which holds his group and personal permission list.
     */
    private static final String BOB_FILE = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b.yml";
    private static final String PREFIX = "§8[§cPermissionSystem§8] §7";
    private TestServer server;

    @BeforeEach
    void enable() throws Exception {
        // A new server for each test, so files and groups from one test do not carry into another.
        server = new TestServer();
        // Only Alice is made operator, so she passes the permission check on /permissions and Bob
        // is refused.
        server.run("join Alice", "op Alice", "join Bob");
    }

    @Test
    void helpForOpsNoPermissionForOthers() {
        assertTrue(server.run("Alice /permissions").contains("[Alice] " + PREFIX + "§8- §e/§7perms group §eGROUP §7create §7- Create a group!"));
        // The alias /perms is checked too; the "%P% &cKeine Rechte!" template keeps the space
        // after %P%, which gives the double space after PREFIX.
        assertEquals("[Bob] " + PREFIX + " §cKeine Rechte!\n", server.run("Bob /perms"));
    }

    @Test
    void otherArgumentCountsShowHelp() {
        // Three and five arguments match no subcommand, so the help banner is sent instead.
        assertTrue(server.run("Alice /permissions group admin").contains("§aPermissionSystem by §lExampleDev"));
        assertTrue(server.run("Alice /permissions user Bob addgroup admin now").contains("§aPermissionSystem by §lExampleDev"));
    }

    @Test
    void enableWritesConfigMessagesAndDefaultGroup() throws IOException {
        assertEquals("config:\n  prefix: '&8[&cPermissionSystem&8] &7'\n  noperm: '%P% &cKeine Rechte!'\n  use115: true\n", TestServer.read("config.yml"));
        assertTrue(TestServer.read("messages.yml").contains("groupAlreadyExistx: '%P%&cThe group %GROUP% already exists!'"));
        assertEquals("config:\n  groups:\n    default:\n      name: default\n      prefix: '&7Spieler | '\n      color: '7'\n      sortId: 100\n",
                TestServer.read("groups.yml"));
    }

    @Test
    void defaultGroupKeepsItsSettingsOverARestart() throws IOException {
        // setprefix waits for Alice's next chat line, so "&aMember | " becomes the prefix and is
        // not sent as chat.
        server.run("Alice /permissions group default setsortid 5", "Alice /permissions group default setprefix", "Alice &aMember | ");
        // Constructing the plugin again runs its setup a second time; the check shows the existing
        // default group is not reset to its initial prefix and sortId.
        new PermissionSystem();
        assertTrue(TestServer.read("groups.yml").contains("prefix: '&aMember | '\n      color: '7'\n      sortId: 5\n"));
    }

    @Test
    void playerPermissionIsStoredAndApplied() throws IOException {
        assertEquals("[Alice] " + PREFIX + "§7Bob got the permission §eown.node§7!\n", server.run("Alice /permissions user Bob addpermission own.node"));
        assertTrue(TestServer.read(BOB_FILE).contains("permissions:\n  - own.node\n"));
        // "has" prints the effective permission check, so this proves the stored node was also
        // attached to the online player.
        assertEquals("true\n", server.run("has Bob own.node"));
        assertEquals("[Alice] " + PREFIX + "§cBob already has the permission own.node!\n", server.run("Alice /permissions user Bob addpermission own.node"));
        assertTrue(server.run("Alice /permissions user Bob removepermission own.node").contains("§7Bob lost the permission §eown.node§7!"));
        assertEquals("false\n", server.run("has Bob own.node"));
        assertTrue(server.run("Alice /permissions user Bob removepermission own.node").contains("§cBob does not have the permission own.node!"));
        // Adding and then removing "*" leaves Bob with no permissions, so he is refused as at the
        // start.
        server.run("Alice /permissions user Bob addpermission *", "Alice /permissions user Bob removepermission *");
        assertTrue(server.run("Bob /permissions").contains("§cKeine Rechte!"));
    }

    @Test
    void playerJoinsAndLeavesGroup() throws IOException {
        server.run("Alice /permissions group admin create", "Alice /permissions group admin addpermission a.b");
        // Group names are matched without case: "Admin" finds the group created as "admin", while
        // the reply echoes the name as typed.
        assertTrue(server.run("Alice /permissions user Bob addgroup Admin").contains("§7Bob is now in the group §eAdmin§7!"));
        assertTrue(TestServer.read(BOB_FILE).contains("group: admin"));
        // The team name is the sortId padded to five digits followed by the group name, so sortId
        // 100 gives "00100admin"; the default team line is removed before comparing.
        assertEquals("true\n§7Bob\nteam 00100admin prefix '§7' color GRAY entries [Bob]\n", server.run("has Bob a.b", "board Bob").replaceAll("team 00100default.*\n", ""));
        assertTrue(server.run("Alice /permissions user Bob addgroup admin").contains("§cBob is already in the group admin!"));
        assertTrue(server.run("Alice /permissions user Bob removegroup Admin").contains("§7Bob was removed from the group §eAdmin§7!"));
        assertTrue(TestServer.read(BOB_FILE).contains("group: default"));
        // After removegroup Bob is back in default, so his tag shows the "Spieler | " prefix and
        // a.b is no longer granted.
        assertEquals("false\n§7Spieler | Bob\n", server.run("has Bob a.b", "board Bob").replaceAll("team .*\n", ""));
        assertTrue(server.run("Alice /permissions user Bob removegroup admin").contains("§cBob is not in the group admin!"));
    }

    @Test
    void createInfoAndDeleteGroup() throws IOException {
        assertEquals("[Alice] " + PREFIX + "§7The group §eAdmin §7was created!\n", server.run("Alice /permissions group Admin create"));
        assertTrue(TestServer.read("groups.yml").contains("  admin:\n      name: admin\n      prefix: '&7'\n      color: '7'\n      sortId: 100\n"));
        assertTrue(server.run("Alice /permissions group admin create").contains("§cThe group admin already exists!"));
        server.run("Alice /permissions group admin addpermission a.b");
        // info prints the name in upper case and the translated prefix, followed by one line for
        // each group permission.
        assertEquals(PREFIX + "§7Name: §eADMIN\n" + PREFIX + "§7Prefix: §e§7\n" + PREFIX + "§7SortId: §e100\n" + PREFIX + "§7Permissions:\n" + PREFIX + "§8- §ea.b\n",
                server.run("Alice /permissions group Admin info").replace("[Alice] ", ""));
        assertTrue(server.run("Alice /permissions group admin delete").contains("§7The group §eadmin §7was deleted!"));
        // After delete, no trace of the group is left in groups.yml.
        assertFalse(TestServer.read("groups.yml").contains("admin"));
        assertTrue(server.run("Alice /permissions group admin delete").contains("§cThe group admin does not exist!"));
    }

    @Test
    void groupPermissionIsStoredAndAppliedToOnlineMembers() throws IOException {
        server.run("Alice /permissions group admin create", "Alice /permissions user Bob addgroup admin", "Alice /permissions group admin addpermission a.b");
        assertTrue(server.run("Alice /permissions group Admin addpermission x").contains("§7The group §eAdmin §7got the permission §ex§7!"));
        assertTrue(TestServer.read("groups.yml").contains("permissions:\n      - a.b\n      - x\n"));
        // Bob joined admin before x was added, yet he gets x at once, so group changes reach
        // online members.
        assertEquals("true\n", server.run("has Bob x"));
        assertTrue(server.run("Alice /permissions group Admin addpermission x").contains("§cThe group Admin already has the permission x!"));
        assertTrue(server.run("Alice /permissions group Admin removepermission x").contains("§7The group §eAdmin §7lost the permission §ex§7!"));
        assertEquals("false\n", server.run("has Bob x"));
        assertTrue(server.run("Alice /permissions group admin removepermission x").contains("§cThe group admin does not have the permission x!"));
        // An unknown group is refused before the permission is handled.
        assertTrue(server.run("Alice /permissions group ghost addpermission x").contains("§cThe group ghost does not exist!"));
    }

    @Test
    void sortIdAndColorShapeTheTeamsOfLaterJoins() {
        server.run("Alice /permissions group admin create", "Alice /permissions user Bob addgroup admin");
        assertTrue(server.run("Alice /permissions group admin setsortid 1").contains("§7The sortId of the group §eadmin §7is now §e1§7!"));
        // A sortId that does not parse as a number is refused with this message.
        assertTrue(server.run("Alice /permissions group admin setsortid one").contains("§cone is not a number!"));
        assertTrue(server.run("Alice /permissions group admin setcolor b").contains("§7The color of the group §eadmin §7is now §bb§7!"));
        assertTrue(server.run("Alice /permissions group admin setcolor z").contains("§cz is not a color code!"));
        // Team settings are applied on join, so Bob rejoins to pick up sortId 1 and colour b.
        server.run("quit Bob", "join Bob");
        // sortId 1 gives team "00001admin", and colour code b maps to AQUA; teams starting 001
        // belong to the default group and are removed.
        assertEquals("§7Spieler | Alice\nteam 00001admin prefix '§7' color AQUA entries [Bob]\n", server.run("board Alice").replaceAll("team 001.*\n", ""));
        // 0 and 9 are both accepted as colour codes; the later 9 is the one that applies.
        assertFalse(server.run("Alice /permissions group admin setcolor 0", "Alice /permissions group admin setcolor 9").contains("is not a color code"));
        server.run("quit Bob", "join Bob");
        // Colour 9 maps to BLUE, and team 00001 is listed before the default team 00100.
        assertTrue(server.run("board Bob").contains("team 00001admin prefix '§7' color BLUE entries [Bob]\nteam 00100"));
    }

    @Test
    void nextChatLineBecomesThePrefix() {
        server.run("Alice /permissions group admin create", "Alice /permissions user Bob addgroup admin");
        assertEquals("[Alice] " + PREFIX + "§7Write the new prefix of the group §eadmin §7in the chat!\n", server.run("Alice /permissions group admin setprefix"));
        assertEquals("[Alice] " + PREFIX + "§7The prefix of the group §eadmin §7is now &cAdmin | §7!\n", server.run("Alice &cAdmin | "));
        server.run("quit Bob", "join Bob");
        // Chat shows the translated group prefix, the name, then "§8: §7" and the text; the "%" in
        // the message comes through unchanged.
        assertEquals("[chat] §cAdmin | Bob§8: §7hi, 100% sure\n", server.run("Bob hi, 100% sure"));
    }

    @Test
    void joinSetsGroupNodesAndNameTagsOnOneBoard() throws IOException {
        // The group node is added while Bob is online and he rejoins, so this test covers how
        // permissions are built at join.
        server.run("Alice /permissions group default addpermission group.node", "Alice /permissions user Bob addpermission *", "quit Bob", "join Bob");
        // Bob's file keeps only his group and his own "*" entry; the group node stays in
        // groups.yml.
        assertEquals("userdata:\n  group: default\n  permissions:\n  - '*'\n", TestServer.read(BOB_FILE));
        // Bob gets group.node from his group, and "*" also covers perms.manage, a node he was
        // never given by name.
        assertEquals("true\ntrue\n", server.run("has Bob group.node", "has Bob perms.manage"));
        // Both players in the default group share one team on Alice's board, so joins add entries
        // to the same board.
        assertEquals("§7Spieler | Alice\nteam 00100default prefix '§7Spieler | ' color GRAY entries [Alice, Bob]\n", server.run("board Alice"));
    }
}
