package net.fabricmc.api;

/** Stand-in for Fabric Loader's main entrypoint type: the loader creates it and calls onInitialize(). */
public interface ModInitializer {
    void onInitialize();
}
