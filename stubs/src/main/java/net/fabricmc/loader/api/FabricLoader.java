package net.fabricmc.loader.api;

import java.nio.file.Path;

/** Stand-in for Fabric Loader: the game directory (set by the stand-in host) and its config/ folder. */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    /**
     * Fabric Loader has no settable game directory; it exposes getGameDir() instead.
     */
    public static Path gameDir = Path.of("");

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }
}
