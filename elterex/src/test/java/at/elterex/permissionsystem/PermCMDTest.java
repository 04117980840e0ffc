/*
 * Drives the plugin through TestServer as players would. Each test begins with Alice online and
 * opped and Bob online without op, then sends /perms lines. It checks the printed output, the YAML
 * files the plugin writes and the answers of "has" queries. Each run call returns what the server
 * printed for those lines, so assertions match either the whole text or a fragment of it. Three
 * tests quit and rejoin a player, because a rejoin applies the stored permissions afresh and a
 * quit clears op.
 */
package at.elterex.permissionsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;

import org.bukkit.TestServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs /perms as players type it, with the plugin loaded by the stand-in server. */
class PermCMDTest {
    /**
     * Bob's user file, named by the UUID the server gives Bob plus .yml as in getUserFile;
     * TestServer.read finds it the same way as config.yml and groups.yml.
     */
    private static final String BOB_FILE = "faa5dca3-c3d4-354b-ae1b-dde9e5a14b3b.yml";
    private TestServer server;

    @BeforeEach
    void enable() throws Exception {
        server = new TestServer();
        // Op is given only after Alice has joined, as a separate line; Bob never gets op here.
        server.run("join Alice", "op Alice", "join Bob");
    }

    @Test
    void helpForOpsNoPermissionForOthers() {
        // Bob lacks op and perms.use, so he gets the noperm text from config.yml behind the
        // prefix; the double space is the prefix's own trailing space plus one more.
        assertTrue(server.run("Alice /perms").contains("[Alice] §8[§6PERMS§8] §e/perms user [user] addpermission [permission]"));
        assertEquals("[Bob] §8[§6PERMS§8]  §cDazu hast du keine Rechte!\n", server.run("Bob /perms"));
    }

    @Test
    void enableWritesConfigAndDefaultGroup() throws IOException {
        // Enabling writes both files, including the config.groups section with only default, which
        // existsGroup needs before any group command can run.
        assertEquals("config:\n  prefix: '&8[&6PERMS&8] '\n  noperm: '&cDazu hast du keine Rechte!'\n", TestServer.read("config.yml"));
        assertEquals("config:\n  groups:\n    default:\n      name: default\n", TestServer.read("groups.yml"));
    }

    @Test
    void incompleteOrUnknownCommandsShowHelp() {
        // Too few words or an unknown first word fall back to the help, while a complete group
        // command with an unknown action gets the not-found text instead.
        assertTrue(server.run("Alice /perms group admin").contains("§e/perms group [group] [create/delete]"));
        assertTrue(server.run("Alice /perms foo").contains("§e/perms group [group] [create/delete]"));
        assertEquals("[Alice] §8[§6PERMS§8]  §cDieser Command wurde nicht gefunden!\n", server.run("Alice /perms group default foo"));
    }

    @Test
    void opWithoutPermsUseIsRefused() {
        // add-permission stores perms.use as a minus permission of default. The rejoin applies it
        // as false on Alice, and the quit cleared her op, so she is opped again. Op alone still
        // does not pass.
        server.run("Alice /perms group default add-permission perms.use", "quit Alice", "join Alice", "op Alice");
        assertTrue(server.run("Alice /perms").contains("§cDazu hast du keine Rechte!"));
    }

    @Test
    void createAndDeleteGroup() throws IOException {
        // Names are stored lower-cased, so Admin creates admin and ADMIN deletes it; the reply
        // echoes the name as typed on create but lower-cased on delete.
        assertTrue(server.run("Alice /perms group Admin create").contains("§7Du hast erfolgreich die Gruppe §eAdmin §7erstellt!"));
        assertTrue(TestServer.read("groups.yml").contains("    admin:\n      name: admin\n"));
        assertTrue(server.run("Alice /perms group ADMIN delete").contains("§7Du hast die Gruppe §eadmin §7gel§scht!"));
        assertFalse(TestServer.read("groups.yml").contains("admin"));
    }

    @Test
    void groupPermissionIsStoredAndAppliedToOnlineMembers() throws IOException {
        // Bob joins admin before the node is added, so the reapply for all online players after
        // the add already grants it to him.
        server.run("Alice /perms group admin create", "Alice /perms user Bob group admin add");
        assertTrue(server.run("Alice /perms group admin addpermission test.node").contains("§7Der Gruppe §eadmin §7wurde die Permission §etest.node §7geaddet!"));
        assertTrue(TestServer.read("groups.yml").contains("permissions:\n      - test.node\n"));
        assertEquals("true\n", server.run("has Bob test.node"));
        // Removal sets the node false at once on online members whose stored group is admin,
        // without a rejoin.
        assertTrue(server.run("Alice /perms group admin removepermission test.node").contains("§7entzogen!"));
        assertFalse(TestServer.read("groups.yml").contains("test.node"));
        assertEquals("false\n", server.run("has Bob test.node"));
    }

    @Test
    void minusPermissionOverridesGrantsAfterJoin() throws IOException {
        // Bob holds test.node through admin and own.node as his own permission before either
        // becomes a minus permission.
        server.run("Alice /perms group admin create", "Alice /perms group admin addpermission test.node",
                "Alice /perms user Bob addpermission own.node", "Alice /perms user Bob group admin add");
        assertTrue(server.run("Alice /perms group admin add-permission test.node").contains("§7wurde die -Permission §etest.node §7geaddet!"));
        server.run("Alice /perms group admin add-permission own.node", "quit Bob", "join Bob");
        // Minus permissions are kept in the order they were added.
        assertTrue(TestServer.read("groups.yml").contains("minuspermissions:\n      - test.node\n      - own.node\n"));
        // Both read false because minus permissions are applied last, after the group's and the
        // player's own grants.
        assertEquals("false\nfalse\n", server.run("has Bob test.node", "has Bob own.node"));
        assertTrue(server.run("Alice /perms group admin remove-permission test.node").contains("§7wurde die -Permission §etest.node §7entzogen!"));
        server.run("quit Bob", "join Bob");
        // Only after another rejoin does test.node read true again, since the group still grants
        // it and nothing else clears the false set earlier.
        assertEquals("true\n", server.run("has Bob test.node"));
    }

    @Test
    void playerJoinsAndLeavesGroup() throws IOException {
        server.run("Alice /perms group admin create", "Alice /perms group admin addpermission test.node");
        assertTrue(server.run("Alice /perms user Bob group admin add").contains("§7Du hast erfolgreich den Spieler §eBob §7zur Gruppe §eadmin §7hinzugef§gt!"));
        // The file holds only the group, as Bob has no permissions of his own yet.
        assertEquals("userdata:\n  group: admin\n", TestServer.read(BOB_FILE));
        assertEquals("true\n", server.run("has Bob test.node"));
        // Leaving sets the group back to default and sets every admin node false on Bob before
        // saving.
        assertTrue(server.run("Alice /perms user Bob group admin remove").contains("§7von der Gruppe §eadmin §7entfernt!"));
        assertEquals("userdata:\n  group: default\n", TestServer.read(BOB_FILE));
        assertEquals("false\n", server.run("has Bob test.node"));
    }

    @Test
    void playerPermissionIsStoredAndApplied() throws IOException {
        assertTrue(server.run("Alice /perms user Bob addpermission own.node").contains("§7Du hast dem Spieler §eBob §7die Permission §eown.node§7 geaddet!"));
        assertTrue(TestServer.read(BOB_FILE).contains("permissions:\n  - own.node\n"));
        assertEquals("true\n", server.run("has Bob own.node"));
        assertTrue(server.run("Alice /perms user Bob removepermission own.node").contains("§7die Permission §eown.node§7 entfernt!"));
        assertEquals("false\n", server.run("has Bob own.node"));
        // A "*" entry makes Bob op instead of adding a node, which is why he now sees the help;
        // removing it sets "*" false and takes op away.
        server.run("Alice /perms user Bob addpermission *");
        assertTrue(server.run("Bob /perms").contains("§e/perms: §7Informationen zum Plugin"));
        server.run("Alice /perms user Bob removepermission *");
        assertTrue(server.run("Bob /perms").contains("§cDazu hast du keine Rechte!"));
    }

    @Test
    void joinGrantsStoredNodesAndQuitClearsOp() {
        // Bob is opped before the quit; other.node, which nothing grants, reads false after the
        // rejoin, which the test takes as the quit having cleared op.
        server.run("Alice /perms group admin create", "Alice /perms group admin addpermission group.node",
                "Alice /perms user Bob addpermission own.node", "Alice /perms user Bob group admin add", "op Bob", "quit Bob", "join Bob");
        assertEquals("true\ntrue\nfalse\n", server.run("has Bob group.node", "has Bob own.node", "has Bob other.node"));
    }

    @Test
    void groupCommandErrors() {
        // admin gets one normal and one minus node, so both the duplicate checks and the missing
        // checks are hit for each list.
        server.run("Alice /perms group admin create", "Alice /perms group admin addpermission test.node", "Alice /perms group admin add-permission minus.node");
        assertTrue(server.run("Alice /perms group admin create").contains("§7Diese Gruppe §eexistiert §7bereits!"));
        assertTrue(server.run("Alice /perms group ghost delete").contains("§cDiese Gruppe existiert nicht!"));
        assertTrue(server.run("Alice /perms group ghost addpermission test.node").contains("§cDiese Gruppe existiert nicht!"));
        assertTrue(server.run("Alice /perms group admin addpermission test.node").contains("§cDiese Gruppe besitzt aktuell schon diese Permission!"));
        assertTrue(server.run("Alice /perms group admin removepermission other.node").contains("§cDiese Gruppe besitzt aktuell nicht diese Permission!"));
        assertTrue(server.run("Alice /perms group admin add-permission minus.node").contains("§cDiese Gruppe besitzt aktuell schon diese -Permission!"));
        assertTrue(server.run("Alice /perms group admin remove-permission other.node").contains("§cDiese Gruppe besitzt aktuell nicht diese -Permission!"));
    }

    @Test
    void userCommandErrors() {
        server.run("Alice /perms group admin create", "Alice /perms group mod create", "Alice /perms user Bob addpermission own.node");
        // Carl never joins, so every command naming him reports him offline.
        assertTrue(server.run("Alice /perms user Carl group admin add").contains("§cDieser Spieler ist nicht online!"));
        assertTrue(server.run("Alice /perms user Bob group ghost add").contains("§cDiese Gruppe gibt es nicht!"));
        // Bob is still in default here; once he is in mod, removing him from admin is refused as a
        // different group.
        assertTrue(server.run("Alice /perms user Bob group admin remove").contains("§cDieser Spieler ist bereits schon in der default Gruppe!"));
        server.run("Alice /perms user Bob group mod add");
        assertTrue(server.run("Alice /perms user Bob group admin remove").contains("§cDieser Spieler ist nicht  in dieser Gruppe!"));
        assertTrue(server.run("Alice /perms user Carl addpermission own.node").contains("§cDieser Spieler ist nicht online!"));
        // own.node was added in the setup, so adding it again is refused.
        assertTrue(server.run("Alice /perms user Bob addpermission own.node").contains("§cDieser Spieler besitzt schon diese Permission!"));
        assertTrue(server.run("Alice /perms user Bob removepermission other.node").contains("§cDieser Spieler besitzt diese Permission nicht!"));
    }
}
