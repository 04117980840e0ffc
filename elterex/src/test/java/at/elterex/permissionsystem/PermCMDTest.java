package at.elterex.permissionsystem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.TestServer;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Runs /perms as players type it, with the plugin loaded by the stand-in server. */
class PermCMDTest {
    private TestServer server;

    @BeforeEach
    void enable() throws Exception {
        server = new TestServer();
        server.run("join Alice", "op Alice", "join Bob");
    }

    @Test
    void helpForOpsNoPermissionForOthers() {
        assertTrue(server.run("Alice /perms").contains("[Alice] §8[§6PERMS§8] §e/perms user [user] addpermission [permission]"));
        assertEquals("[Bob] §8[§6PERMS§8]  §cDazu hast du keine Rechte!\n", server.run("Bob /perms"));
    }
}
