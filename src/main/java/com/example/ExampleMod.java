/*
 * Registers a server-started hook that rewrites a static Float map held by class_4150 using
 * entries from ScaredyVillagersConfig. After the server starts, applyConfigToSensor loads the
 * normalized config and finds the target field, by the name field_18473 or else by a Map-like
 * type. It then copies the current map and lays the config values over that copy. Each config key
 * becomes a class_2960 through createResourceLocationSafely and is resolved through the
 * class_7923.field_41177 registry into a class_1299 key. The merged map is frozen with
 * ImmutableMap.copyOf and written back, replacing the earlier map instead of changing it in place.
 */
package com.example;

import com.example.config.ScaredyVillagersConfig;
import com.google.common.collect.ImmutableMap;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.minecraft.class_1299;
import net.minecraft.class_2960;
import net.minecraft.class_4150;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExampleMod implements ModInitializer {
    private static final Logger LOGGER = LoggerFactory.getLogger("yourmod");

    @Override
    public void onInitialize() {
        LOGGER.info("ExampleMod initializing.");

        // The work runs only after the server has started, so the registry lookups happen once
        // startup is complete. It is handed to server.execute, and any Throwable from it is logged
        // rather than thrown out of the task, including a config parsing error.
        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            LOGGER.info("Server started \u2014 applying ScaredyVillagers.");
            server.execute(() -> {
                try {
                    applyConfigToSensor();
                } catch (Throwable t) {
                    LOGGER.error("Failed to apply ScaredyVillagers", t);
                }
            });
        });
    }

    /**
     * The field is left untouched when the config yields no entries, when no target field is
     * found, or when locating the field throws. A failure for a single key is logged and does not
     * stop the other keys.
     */
    private static void applyConfigToSensor() {
        LOGGER.info("applyConfigToSensor start");

        ImmutableMap<String, Float> cfgMap = ScaredyVillagersConfig.loadStringMapFromConfig();
        int cfgSize = (cfgMap != null) ? cfgMap.size() : 0;
        LOGGER.info("Config entries to apply: {}", cfgSize);
        if (cfgMap == null || cfgMap.isEmpty()) {
            LOGGER.info("No config entries to apply; skipping.");
            return;
        }

        Field field = null;
        try {
            // Try the intermediary field name first
            try {
                // setAccessible is needed because getDeclaredField also returns private fields,
                // and reflective reads or writes of those otherwise fail with
                // IllegalAccessException.
                field = class_4150.class.getDeclaredField("field_18473");
                field.setAccessible(true);
                LOGGER.debug("Found field by obf name: field_18473");
            } catch (NoSuchFieldException ignored) { /* fall back to type search */ }

            // Fallback: find the first field whose type is ImmutableMap or implements Map
            if (field == null) {
                // Takes the first field, in the order getDeclaredFields reports them, whose type
                // name contains ImmutableMap or whose type is assignable to Map. A setAccessible
                // failure here is ignored, so a later get or set may still throw; that exception
                // is caught below.
                for (Field f : class_4150.class.getDeclaredFields()) {
                    Class<?> t = f.getType();
                    if (t.getName().contains("ImmutableMap") || Map.class.isAssignableFrom(t)) {
                        field = f;
                        try { field.setAccessible(true); } catch (Throwable ignored) {}
                        LOGGER.debug("Fallback: selected field by type: {} (type={})", f.getName(), t.getName());
                        break;
                    }
                }
            }

            // With no field found, the declared fields are dumped, at debug level only, to help
            // identify the right one.
            if (field == null) {
                LOGGER.warn("Could not locate target field in VillagerHostilesSensor; aborting apply.");
                if (LOGGER.isDebugEnabled()) {
                    LOGGER.debug("Declared fields for VillagerHostilesSensor:");
                    for (Field f : class_4150.class.getDeclaredFields()) {
                        LOGGER.debug("FIELD: name={} type={}", f.getName(), f.getType().getName());
                    }
                }
                return;
            }
        } catch (Throwable t) {
            LOGGER.error("Exception while locating field", t);
            return;
        }

        try {
            @SuppressWarnings("unchecked")
            ImmutableMap<class_1299<?>, Float> original = (ImmutableMap<class_1299<?>, Float>) field.get(null);
            LOGGER.info("Original threshold map size = {}", (original != null) ? original.size() : 0);

            // A mutable HashMap copy lets config entries add new keys or replace existing ones.
            // For example, an original skeleton entry of 15.0f plus a config value of 20 for
            // minecraft:skeleton leaves 20.0f. Keys the config does not name keep their original
            // values.
            Map<class_1299<?>, Float> newMap = new HashMap<>();
            if (original != null) newMap.putAll(original);

            // Log a sample of registry keys (only at debug)
            if (LOGGER.isDebugEnabled()) {
                LOGGER.debug("Registry key sample (first 30):");
                // Lists up to 30 ids of the class_7923.field_41177 registry, for comparison
                // against config keys when debugging a skipped entry.
                class_7923.field_41177.method_10235().stream().limit(30).forEach(k -> LOGGER.debug("REGKEY: {}", k));
            }

            // Each entry is handled inside its own try, so a key that cannot be parsed or resolved
            // is logged and skipped while the rest are still applied.
            for (var e : cfgMap.entrySet()) {
                String key = e.getKey();
                float val = e.getValue();
                try {
                    class_2960 rl = createResourceLocationSafely(key);
                    LOGGER.debug("createResourceLocationSafely({}) -> {}", key, rl);
                    if (rl == null) {
                        LOGGER.warn("Could not construct ResourceLocation for {} (skipping)", key);
                        continue;
                    }
                    // An id that is not registered is skipped. The lookup alone would return the
                    // registry's default type instead of null, so the id is checked first.
                    class_1299<?> et = class_7923.field_41177.method_10250(rl) ? class_7923.field_41177.method_10223(rl) : null;
                    if (et != null) {
                        newMap.put(et, val);
                        LOGGER.info("Applied config for {} -> {}", key, val);
                    } else {
                        LOGGER.warn("EntityType not found in registry for {} (skipping)", key);
                    }
                } catch (Throwable ex) {
                    LOGGER.error("Exception resolving config key: {}", key, ex);
                }
            }

            // copyOf fixes the merged result as immutable before it is stored, and set(null, ...)
            // replaces the whole static value rather than editing the old map.
            ImmutableMap<class_1299<?>, Float> finalMap = ImmutableMap.copyOf(newMap);
            field.set(null, finalMap);
            LOGGER.info("VillagerHostilesSensor thresholds applied. total={}", finalMap.size());

            if (LOGGER.isDebugEnabled()) {
                finalMap.forEach((k, v) -> LOGGER.debug("FINAL ENTRY: {} -> {}", k, v));
            }

        } catch (Throwable t) {
            LOGGER.error("Exception while applying final map", t);
        }
    }

    /**
     * Try several ways to construct a ResourceLocation from "namespace:path".
     * Uses reflection (tryParse, of, public ctor, private ctor); returns null if none works.
     */
    private static class_2960 createResourceLocationSafely(String key) {
        // The strategies run in a fixed order, and the first one producing a class_2960 wins; a
        // missing method or a failing call only drops to the next step. getMethod and
        // getConstructor see public members only, so the two-argument step uses
        // getDeclaredConstructor together with setAccessible.
        try {
            // 1) Try static tryParse(String)
            try {
                Method tryParse = class_2960.class.getMethod("tryParse", String.class);
                Object maybe = tryParse.invoke(null, key);
                // A null result from tryParse fails the instanceof check, so the key falls through
                // to of(String).
                if (maybe instanceof class_2960) {
                    LOGGER.debug("ResourceLocation.tryParse succeeded for {}", key);
                    return (class_2960) maybe;
                }
                LOGGER.debug("ResourceLocation.tryParse returned non-ResourceLocation for {}", key);
            } catch (NoSuchMethodException ignored) {
                LOGGER.debug("ResourceLocation.tryParse not available.");
            } catch (Throwable t) {
                LOGGER.debug("ResourceLocation.tryParse invocation failed: {}", t.toString());
            }

            // 2) Try static of(String)
            try {
                Method of = class_2960.class.getMethod("of", String.class);
                Object maybe = of.invoke(null, key);
                if (maybe instanceof class_2960) {
                    LOGGER.debug("ResourceLocation.of succeeded for {}", key);
                    return (class_2960) maybe;
                }
                LOGGER.debug("ResourceLocation.of returned non-ResourceLocation for {}", key);
            } catch (NoSuchMethodException ignored) {
                LOGGER.debug("ResourceLocation.of not available.");
            } catch (Throwable t) {
                LOGGER.debug("ResourceLocation.of invocation failed: {}", t.toString());
            }

            // 3) Try public single-arg constructor (String)
            try {
                Constructor<class_2960> c1 = class_2960.class.getConstructor(String.class);
                // The constructor result is returned without an instanceof check, because
                // newInstance is typed to class_2960.
                class_2960 rl = c1.newInstance(key);
                LOGGER.debug("ResourceLocation(String) constructor succeeded for {}", key);
                return rl;
            } catch (NoSuchMethodException ignored) {
                LOGGER.debug("ResourceLocation(String) constructor not available.");
            } catch (Throwable t) {
                LOGGER.debug("ResourceLocation(String) constructor invocation failed: {}", t.toString());
            }

            // 4) Try private two-arg constructor (ns, path) via setAccessible
            try {
                // Split namespace:path if present, default namespace otherwise
                String ns = "minecraft";
                String path = key;
                // Splits at the first colon only, so minecraft:foo:bar gives namespace minecraft
                // and path foo:bar. Keys from loadStringMapFromConfig always contain a colon, so
                // in this flow the minecraft default is not reached.
                int idx = key.indexOf(':');
                if (idx >= 0) {
                    ns = key.substring(0, idx);
                    path = key.substring(idx + 1);
                }
                Constructor<class_2960> c2 = class_2960.class.getDeclaredConstructor(String.class, String.class);
                c2.setAccessible(true);
                class_2960 rl = c2.newInstance(ns, path);
                LOGGER.debug("ResourceLocation(ns,path) constructor (reflective) succeeded for {}", key);
                return rl;
            } catch (NoSuchMethodException ignored) {
                LOGGER.debug("ResourceLocation(ns,path) constructor not available.");
            } catch (Throwable t) {
                LOGGER.debug("ResourceLocation(ns,path) constructor invocation failed: {}", t.toString());
            }

            // Reached when no strategy produced a value; null tells the caller to skip this key.
            return null;
        } catch (Throwable t) {
            LOGGER.debug("createResourceLocationSafely failed for {} : {}", key, t.toString());
            return null;
        }
    }
}
