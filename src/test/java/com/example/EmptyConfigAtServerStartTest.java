/*
 * With an empty config file, the sensor map must still hold exactly the three built-in distances.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class EmptyConfigAtServerStartTest {
    @Test
    void anEmptyConfigLeavesTheBuiltInMap(@TempDir Path gameDir) throws Exception {
        assertEquals(Map.of("minecraft:zombie", 8f, "minecraft:pillager", 15f, "minecraft:vindicator", 10f),
                ServerLaunch.distancesById(ServerLaunch.launch(gameDir, "")));
    }
}
