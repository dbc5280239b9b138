package net.minecraft;

import com.google.common.collect.ImmutableMap;

/** Stand-in for the villagers' hostiles sensor: only its built-in threshold map, entity type -> distance. */
public class class_4150 {
    /**
     * The game's map also lists other hostiles; this one keeps three.
     */
    private static final ImmutableMap<class_1299<?>, Float> field_18473 = ImmutableMap.of(
            class_7923.field_41177.types.get("minecraft:zombie"), 8.0F,
            class_7923.field_41177.types.get("minecraft:pillager"), 15.0F,
            class_7923.field_41177.types.get("minecraft:vindicator"), 10.0F);
}
