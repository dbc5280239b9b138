/*
 * Launches the mod once with a config file and reads the sensor's map through the mod's class
 * loader, checking that configured distances replace or join the built-in ones.
 */
package com.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ApplyAtServerStartTest {
    @Test
    void configuredDistancesAreMergedIntoTheSensorMap(@TempDir Path gameDir) throws Exception {
        Field field = ServerLaunch.launch(gameDir,
                "{\"spider\": 3, \"minecraft:zombie\": 2, \"Bad Key\": 1, \"minecraft:nosuchmob\": 4}");

        // Spider 3 is added and zombie 8 becomes 2; pillager and vindicator keep 15 and 10; "Bad
        // Key" and the unregistered "minecraft:nosuchmob" leave no entry.
        assertEquals(Map.of("minecraft:spider", 3f, "minecraft:zombie", 2f, "minecraft:pillager", 15f,
                "minecraft:vindicator", 10f), ServerLaunch.distancesById(field));
        // The stub source declares this field final, so this requires the class as loaded to have
        // been transformed.
        assertFalse(Modifier.isFinal(field.getModifiers()));
    }
}
