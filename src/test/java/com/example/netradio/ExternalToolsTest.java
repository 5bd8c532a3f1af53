/*
 * Checks ExternalTools.find against a temporary game folder. An unknown name gives null and "sh"
 * resolves to a directory listed in PATH. Once a file named sh exists in the game folder's
 * netradio directory, that file is returned instead.
 */
package com.example.netradio;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.example.netradio.client.ExternalTools;

import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExternalToolsTest {
    @Test
    void findTakesTheGameFolderFirstThenPath(@TempDir Path gameDir) throws Exception {
        Path previous = FMLPaths.GAMEDIR.get();
        // FMLPaths holds one global game folder, so the earlier one is restored in the finally
        // block even when an assertion fails.
        FMLPaths.loadAbsolutePaths(gameDir);
        try {
            assertNull(ExternalTools.find("netradio-no-such-tool"));
            Path onPath = ExternalTools.find("sh");
            assertNotNull(onPath);
            assertTrue(System.getenv("PATH").contains(onPath.getParent().toString()));

            Path local = Files.createFile(Files.createDirectories(gameDir.resolve("netradio")).resolve("sh"));
            assertEquals(local, ExternalTools.find("sh"));
        } finally {
            FMLPaths.loadAbsolutePaths(previous);
        }
    }
}
