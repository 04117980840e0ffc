package me.welsavan.permissionsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.TestServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs /permissions as players type it, with the plugin loaded by the stand-in server. */
class PermissionCommandTest {
    private TestServer server;

    @BeforeEach
    void enable() throws Exception {
        server = new TestServer();
        server.run("join Alice", "op Alice", "join Bob");
    }

    @Test
    void helpForOpsNoPermissionForOthers() {
        assertTrue(server.run("Alice /permissions").contains("[Alice] §8[§cPermissionSystem§8] §7§8- §e/§7perms group §eGROUP §7create §7- Create a group!"));
        assertEquals("[Bob] §8[§cPermissionSystem§8] §7 §cKeine Rechte!\n", server.run("Bob /perms"));
    }
}
