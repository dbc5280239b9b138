/*
 * Once class_4150's static initializer finishes, loads a string map through ScaredyVillagersConfig
 * and logs its entry count; any failure is only logged.
 */
package com.example.mixin;

import com.example.config.ScaredyVillagersConfig;
import com.google.common.collect.ImmutableMap;

import net.minecraft.class_1299;
import net.minecraft.class_4150;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(class_4150.class)
public class ExampleMixin {
    @Shadow
    @Final
    @Mutable
    private static ImmutableMap<class_1299<?>, Float> field_18473;

    @Unique
    private static final Logger LOGGER = LoggerFactory.getLogger("yourmod");

    // Inject at the end of the target class's static initializer, read the config file and log how many entries it has.
    @Inject(method = "<clinit>", at = @At("TAIL"))
    private static void onClassInit(CallbackInfo ci) {
        // Catching Throwable keeps config errors from escaping the static initializer, which would
        // otherwise fail initialization of the target class.
        try {
            var loaded = ScaredyVillagersConfig.loadStringMapFromConfig();
            // A null map counts as zero entries, so null and empty both take the else branch.
            int cnt = loaded != null ? loaded.size() : 0;
            if (cnt > 0) {
                LOGGER.info("Loaded ScaredyVillagers config entries: {}", cnt);
            } else {
                LOGGER.info("No ScaredyVillagers config entries found at class init.");
            }
        } catch (Throwable t) {
            LOGGER.error("Exception while reading ScaredyVillagers config in mixin", t);
        }
    }
}
