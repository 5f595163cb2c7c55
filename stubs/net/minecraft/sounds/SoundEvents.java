// Stand-in for Minecraft's SoundEvents.
package net.minecraft.sounds;

public final class SoundEvents {
    public static final SoundEvent BELL_BLOCK = new SoundEvent("block.bell.use");

    private SoundEvents() {
    }
}
