/*
 * Reads and writes a pretty-printed JSON object that maps entity id strings to double distances in
 * the Fabric config directory, creating it from built-in defaults when it is absent.
 * loadStringMapFromConfig is the entry point: it calls loadOrCreateDefault, adds the minecraft
 * namespace to bare ids, drops ids that fail a lowercase resource-id pattern, and narrows each
 * value to float. write goes through a temporary file in the same directory, which is then moved
 * over the target.
 */
package com.example.config;

import com.google.common.collect.ImmutableMap;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple JSON-based config mapping entity ids -> distance.
 * Default location: config/ScaredyVillagers.json
 */
public final class ScaredyVillagersConfig {
    private static final Logger LOGGER = LoggerFactory.getLogger("yourmod");

    private static final String FILE_NAME = "ScaredyVillagers.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * The TypeToken captures the generic Map<String, Double> type, so Gson builds and writes a
     * typed map rather than an untyped one.
     */
    private static final Type MAP_TYPE = new TypeToken<Map<String, Double>>() {}.getType();

    // Entity id -> distance
    public Map<String, Double> distances = new HashMap<>();

    public static Path getConfigPath() {
        return FabricLoader.getInstance().getConfigDir().resolve(FILE_NAME);
    }

    /**
     * synchronized serializes calls to this method, so two of them cannot create the default file
     * together. A missing file is created from defaultConfig, and those defaults are returned even
     * if writing fails, because write only logs its errors. Only IOException is caught here; a
     * JSON syntax error from Gson propagates to the caller.
     */
    public static synchronized ScaredyVillagersConfig loadOrCreateDefault() {
        Path path = getConfigPath();
        try {
            if (Files.notExists(path)) {
                ScaredyVillagersConfig def = defaultConfig();
                write(def);
                LOGGER.info("Config file not found; created default at {}", path);
                return def;
            }

            String json = Files.readString(path, StandardCharsets.UTF_8);
            ScaredyVillagersConfig cfg = new ScaredyVillagersConfig();
            Map<String, Double> map = GSON.fromJson(json, MAP_TYPE);
            // A null parse result, such as from an empty file, leaves distances empty, which
            // loadStringMapFromConfig reports as no entries.
            if (map != null) cfg.distances.putAll(map);
            LOGGER.debug("Loaded config from {} (entries={})", path, cfg.distances.size());
            return cfg;
        } catch (IOException e) {
            LOGGER.error("Failed to read config file {}, using defaults", path, e);
            return defaultConfig();
        }
    }

    public static void write(ScaredyVillagersConfig cfg) {
        try {
            Path path = getConfigPath();
            Files.createDirectories(path.getParent());
            String json = GSON.toJson(cfg.distances, MAP_TYPE);
            // atomic write
            Path tmp = Files.createTempFile(path.getParent(), "ScaredyVillagers", ".tmp");
            try {
                Files.writeString(tmp, json, StandardCharsets.UTF_8);
                Files.move(tmp, path, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } finally {
                // Gone after a successful move; removed here when the write or the move failed.
                Files.deleteIfExists(tmp);
            }
            LOGGER.info("Wrote ScaredyVillagers config to {}", path);
        } catch (IOException e) {
            LOGGER.error("Failed to write config file", e);
        }
    }

    private static ScaredyVillagersConfig defaultConfig() {
        ScaredyVillagersConfig cfg = new ScaredyVillagersConfig();
        // Values are stored as doubles; loadStringMapFromConfig later narrows them, for example 8d
        // to 8.0f.
        cfg.distances.put("minecraft:spider", 8d);
        cfg.distances.put("minecraft:skeleton", 15d);
        cfg.distances.put("minecraft:witch", 15d);
        cfg.distances.put("minecraft:creeper", 12d);
        cfg.distances.put("minecraft:cave_spider", 8d);
        cfg.distances.put("minecraft:phantom", 15d);
        cfg.distances.put("minecraft:bogged", 15d);
        cfg.distances.put("minecraft:stray", 15d);
        cfg.distances.put("minecraft:slime", 8d);
        cfg.distances.put("minecraft:silverfish", 8d);
        cfg.distances.put("minecraft:wither", 25d);
        cfg.distances.put("minecraft:warden", 15d);
        return cfg;
    }

    /**
     * Load the config and normalize/validate keys into a Map<String, Float> suitable for mapping id -> range.
     * This method always returns an ImmutableMap.
     */
    public static ImmutableMap<String, Float> loadStringMapFromConfig() {
        ScaredyVillagersConfig cfg = loadOrCreateDefault();
        if (cfg == null || cfg.distances == null || cfg.distances.isEmpty()) {
            LOGGER.info("No ScaredyVillagers entries in config file.");
            return ImmutableMap.of();
        }

        Map<String, Float> map = new HashMap<>();
        for (Map.Entry<String, Double> e : cfg.distances.entrySet()) {
            String rawKey = e.getKey();
            double val = e.getValue();
            String key;
            // A bare id gains the minecraft namespace, so spider becomes minecraft:spider. Two
            // keys that normalize alike, such as spider and minecraft:spider, collapse into one
            // entry, and which value survives depends on HashMap iteration order.
            if (rawKey.contains(":")) {
                key = rawKey;
            } else {
                // assume minecraft namespace when omitted
                key = "minecraft:" + rawKey;
            }
            // validate it looks like a reasonable resource id (basic check)
            if (!key.matches("[a-z0-9_.-]+:[a-z0-9_/.-]+")) {
                // The pattern allows only lowercase letters, digits, underscore, dot and hyphen,
                // plus slash in the path, with exactly one colon. Keys such as Minecraft:Spider or
                // minecraft:a:b fail and are skipped.
                LOGGER.warn("Invalid config key format, skipping: {}", rawKey);
                continue;
            }
            // The cast narrows the double to float, for example 15d to 15.0f; a value beyond float
            // range becomes infinity.
            map.put(key, (float) val);
        }

        // copyOf produces the immutable result that ExampleMod merges into its copy of the field's
        // map.
        ImmutableMap<String, Float> result = ImmutableMap.copyOf(map);
        LOGGER.info("Loaded ScaredyVillagers config entries: {}", result.size());
        if (LOGGER.isDebugEnabled()) {
            result.forEach((k, v) -> LOGGER.debug("CONFIG entry: {} -> {}", k, v));
        }
        return result;
    }
}
