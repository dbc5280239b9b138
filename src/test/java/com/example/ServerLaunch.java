package com.example;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.StandInHost;

/** Launches the mod on the stand-in host with the given config (one launch per JVM) and reads the sensor's map. */
final class ServerLaunch {
    static Field launch(Path gameDir, String config) throws Exception {
        Files.createDirectories(gameDir.resolve("config"));
        // Written before the launch, because the mod reads it while the host starts.
        Files.writeString(gameDir.resolve("config/ScaredyVillagers.json"), config);
        StandInHost.main(new String[] {gameDir.toString()});
        // Loaded through the mod's class loader, whose copy of the sensor is the transformed one;
        // the test's own loader would give the plain stub.
        Field field = Class.forName("net.minecraft.class_4150", true, StandInHost.modClassLoader)
                .getDeclaredField("field_18473");
        field.setAccessible(true);
        return field;
    }

    static Map<String, Float> distancesById(Field field) throws Exception {
        // Keys become ids through the entity type's toString, so the map compares as strings.
        Map<String, Float> byId = new HashMap<>();
        ((Map<?, Float>) field.get(null)).forEach((type, distance) -> byId.put(type.toString(), distance));
        return byId;
    }
}
