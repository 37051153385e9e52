// Stand-in for Minecraft's entity: a network id and a UUID.
package net.minecraft.world.entity;

import java.util.UUID;

public class Entity {
    private final int id;
    private final UUID uuid;

    public Entity(int id, UUID uuid) {
        this.id = id;
        this.uuid = uuid;
    }

    public int getId() {
        return id;
    }

    public UUID getUUID() {
        return uuid;
    }
}
