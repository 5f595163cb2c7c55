// Stand-in for Minecraft's ResolvableProfile, the profile on a player head.
package net.minecraft.world.item.component;

import com.mojang.authlib.GameProfile;

import java.util.Optional;

public record ResolvableProfile(GameProfile partialProfile) {
    public Optional<String> name() {
        return Optional.ofNullable(partialProfile.name()).filter(name -> !name.isEmpty());
    }
}
