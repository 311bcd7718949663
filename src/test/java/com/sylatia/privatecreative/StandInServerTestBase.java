package com.sylatia.privatecreative;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.StandInServer;

/**
 * Starts the stand-in server of stubs/ in a fresh folder and loads the built plug-in (target/classes)
 * through its plugin.yml, as the server loads a jar from plugins/. Tests then type console lines.
 */
abstract class StandInServerTestBase {
    @TempDir
    File dir;
    StandInServer server;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();

    @BeforeEach
    void startServer() {
        server = new StandInServer(dir, new PrintStream(output, true, StandardCharsets.UTF_8));
        server.loadPlugin(new File("target/classes"));
    }

    /** Stops the server and starts a new one on the same folder, as after a server restart. */
    void restart() {
        server.stop();
        startServer();
    }

    /** The player walks to another place in its world. */
    static void walk(String name, double x, double y, double z) {
        Player player = Bukkit.getPlayer(name);
        player.teleport(new Location(player.getWorld(), x, y, z));
    }

    /** Runs console lines and answers what they printed. */
    String run(String... lines) {
        output.reset();
        for (String line : lines) {
            server.execute(line);
        }
        return output.toString(StandardCharsets.UTF_8);
    }

    static void assertHas(String out, String... expected) {
        for (String part : expected) {
            assertTrue(out.contains(part), () -> "missing \"" + part + "\" in:\n" + out);
        }
    }

    static void assertLacks(String out, String unexpected) {
        assertFalse(out.contains(unexpected), () -> "unexpected \"" + unexpected + "\" in:\n" + out);
    }

    static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    static String world(String name) {
        return "creative_" + uuid(name);
    }

    File data(String path) {
        return new File(dir, "plugins/PrivateCreative/" + path);
    }

    String read(String path) throws IOException {
        return Files.readString(data(path).toPath());
    }
}
