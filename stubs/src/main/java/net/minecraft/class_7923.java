package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the game's built-in registries: only the entity-type registry, holding the types
 * that the sensor's built-in map and the mod's default config name, and its default type, pig.
 */
public class class_7923 {
    /**
     * The game registers every entity type; an id outside this list counts as unregistered here.
     */
    public static final EntityTypes field_41177 = new EntityTypes("zombie", "pillager", "vindicator",
            "spider", "skeleton", "witch", "creeper", "cave_spider", "phantom", "bogged", "stray", "slime",
            "silverfish", "wither", "warden", "pig");

    public static class EntityTypes {
        final Map<String, class_1299<?>> types = new LinkedHashMap<>();

        EntityTypes(String... paths) {
            for (String path : paths) types.put("minecraft:" + path, new class_1299<>("minecraft:" + path));
        }

        /** The registered ids. */
        public Set<String> method_10235() {
            return types.keySet();
        }

        /** The type registered under the id; as the game's defaulted registry does, pig for an unknown id. */
        public class_1299<?> method_10223(class_2960 id) {
            return types.getOrDefault(id.toString(), types.get("minecraft:pig"));
        }

        /** Whether a type is registered under the id. */
        public boolean method_10250(class_2960 id) {
            return types.containsKey(id.toString());
        }
    }
}
