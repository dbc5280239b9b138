package net.minecraft;

/** Stand-in for the game's entity type: known by its id. */
public class class_1299<T> {
    private final String id;

    class_1299(String id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return id;
    }
}
