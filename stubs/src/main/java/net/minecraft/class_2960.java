package net.minecraft;

/**
 * Stand-in for the game's identifier "namespace:path". Its only constructor is private, as under
 * intermediary names, where the named factories are not found by their plain names.
 */
public class class_2960 {
    private final String namespace;
    private final String path;

    /**
     * Nothing checks the characters here, unlike the game's identifier, which rejects invalid
     * ones.
     */
    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
