/*
 * Sorts a chat message into one of four trust categories, using its signature, any existing GUI
 * tag and whether the server enforces secure chat. toTag then turns that category into the
 * coloured tag with tooltip that is shown beside the message.
 */
package selranor.liberty.util;

import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;

import org.jspecify.annotations.Nullable;

public final class ChatTrustIndicator {
    public enum Category { SECURE, MODDED, IMPERSONATION, NOT_SECURE }

    private static final String SYSTEM_LOG_TAG = "System";

    private ChatTrustIndicator() {}

    public static Category categorize(@Nullable MessageSignature signature, @Nullable GuiMessageTag tag,
                                      boolean enforcesSecureChat) {
        // Order matters here: any tag outranks the signature, and a "System" log tag is singled
        // out first. So a signed message with some other tag is still NOT_SECURE, while a signed,
        // untagged message is MODDED unless secure chat is enforced.
        if (tag != null && SYSTEM_LOG_TAG.equals(tag.logTag())) return Category.IMPERSONATION;
        if (tag != null) return Category.NOT_SECURE;
        if (signature == null) return Category.NOT_SECURE;
        if (!enforcesSecureChat) return Category.MODDED;
        return Category.SECURE;
    }

    public static GuiMessageTag toTag(Category category) {
        // IMPERSONATION and NOT_SECURE share one indicator colour and differ only in tooltip and
        // log tag; the switch covers every constant, so a new category needs a case here.
        return switch (category) {
            case SECURE -> new GuiMessageTag(0x2ECC71, null,
                Component.literal("Mojang-signed - sender verified"), "Secure");
            case MODDED -> new GuiMessageTag(0xF39C12, null,
                Component.literal("Signed, but this server/client can't be verified as genuine Mojang - the signature could be forged"),
                "Modded");
            case IMPERSONATION -> new GuiMessageTag(0xE74C3C, null,
                Component.literal("Unsigned system message styled as a player - possible impersonation"),
                "Impersonation");
            case NOT_SECURE -> new GuiMessageTag(0xE74C3C, null,
                Component.literal("Not Mojang-signed - sender not verified"), "Not Secure");
        };
    }
}
