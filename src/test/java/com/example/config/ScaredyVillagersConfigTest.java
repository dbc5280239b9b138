/*
 * Tests loading the config map against files in a fresh temporary game directory: a missing file
 * is created with defaults, keys are normalised to "namespace:path", bad keys are dropped, and an
 * empty file gives no entries.
 */
package com.example.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ScaredyVillagersConfigTest {
    @TempDir
    Path gameDir;

    @BeforeEach
    void pointLoaderAtGameDir() {
        // The config path is resolved from this static field, so it must be set before each load
        // to keep every test inside its own directory.
        FabricLoader.gameDir = gameDir;
    }

    @Test
    void missingFileIsWrittenWithTheDefaults() {
        Map<String, Float> loaded = ScaredyVillagersConfig.loadStringMapFromConfig();

        assertEquals(12, loaded.size());
        assertEquals(25f, loaded.get("minecraft:wither"));
        assertTrue(Files.exists(gameDir.resolve("config/ScaredyVillagers.json")));
        // The second load reads the file the first one wrote, so it must equal the defaults.
        assertEquals(loaded, ScaredyVillagersConfig.loadStringMapFromConfig());
    }

    @Test
    void keysGainTheNamespaceAndBadKeysAreSkipped() throws Exception {
        write("{\"spider\": 3, \"othermod:beast\": 5.5, \"Bad Key\": 1}");

        // "spider" gains the "minecraft:" prefix, "othermod:" is kept as it is, and "Bad Key",
        // with its space, is skipped.
        assertEquals(Map.of("minecraft:spider", 3f, "othermod:beast", 5.5f),
                ScaredyVillagersConfig.loadStringMapFromConfig());
    }

    @Test
    void emptyFileMeansNoEntries() throws Exception {
        write("");

        assertTrue(ScaredyVillagersConfig.loadStringMapFromConfig().isEmpty());
    }

    private void write(String json) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        Files.writeString(gameDir.resolve("config/ScaredyVillagers.json"), json);
    }
}
