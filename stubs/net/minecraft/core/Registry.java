// Stand-in for Minecraft's Registry: values by id.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public class Registry<T> {
    private final Map<Identifier, Holder.Reference<T>> byId = new HashMap<>();

    /**
     * This registry never freezes, unlike the game's registries, which refuse writes once frozen.
     */
    public T register(Identifier id, T value) {
        byId.put(id, new Holder.Reference<>(new ResourceKey<>(id), value));
        return value;
    }

    public Optional<Holder.Reference<T>> get(Identifier id) {
        return Optional.ofNullable(byId.get(id));
    }
}
