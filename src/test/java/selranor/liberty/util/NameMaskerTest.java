/*
 * Checks NameMasker. mask replaces a player name in every part of a component, matching it as a
 * whole word and ignoring case, and mentions tells whether a command contains the name. The second
 * test builds a tree of styled literals and translated messages with arguments. It expects parts
 * that do not match, and trees with no match anywhere, to come back as the same instances.
 */
package selranor.liberty.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;

import org.junit.jupiter.api.Test;

import selranor.liberty.TestGame;

class NameMaskerTest {
    @Test
    void matchesTheNameAsAWholeWordIgnoringCase() {
        TestGame.join("play.example.net");
        // Steven, steve_1 and xsteve stay as they are, so letters, digits and underscores count as
        // part of a word, while commas, bangs and spaces end one.
        assertEquals("Player, Player! Steven steve_1 xsteve Player", NameMasker.mask(
                Component.literal("Steve, steve! Steven steve_1 xsteve STEVE"), "Steve", "Player").getString());
        // The replacement is inserted as literal text: $1 and the backslash are not read as group
        // references or escapes.
        assertEquals("hi $1\\x", NameMasker.mask(Component.literal("hi steve"), "Steve", "$1\\x").getString());

        assertTrue(NameMasker.mentions("/tp STEVE 0 64 0", "Steve"));
        // The quotes around the name still bound it as a whole word.
        assertTrue(NameMasker.mentions("/give @p head{owner:\"steve\"}", "Steve"));
        assertFalse(NameMasker.mentions("/say Steven and steve_1", "Steve"));
    }

    @Test
    void masksEveryPartKeepingStylesAndGivesTheSameInstanceWhenNothingMatched() {
        TestGame.join("play.example.net");
        MutableComponent untouched = Component.literal(" and Alex").withStyle(ChatFormatting.AQUA);
        MutableComponent message = Component.literal("Hey steve: ").withStyle(ChatFormatting.GOLD)
                .append(Component.translatable("multiplayer.player.joined",
                        Component.literal("Steve").withStyle(ChatFormatting.BOLD)))
                .append(Component.translatable("chat.type.text", "STEVE", "hi"))
                .append(untouched);

        Component masked = NameMasker.mask(message, "Steve", "Player");
        assertEquals("Hey Player: Player joined the game<Player> hi and Alex", masked.getString());
        assertEquals(message.getStyle(), masked.getStyle());
        // The first argument of the join message must keep the bold style it was given.
        Object joinedName = ((TranslatableContents) masked.getSiblings().get(0).getContents()).getArgs()[0];
        assertEquals(new Style(null, true, false), ((Component) joinedName).getStyle());
        // The sibling that does not match is returned as the very object passed in.
        assertSame(untouched, masked.getSiblings().get(2));
        // The input component is left unchanged.
        assertEquals("Hey steve: Steve joined the game<STEVE> hi and Alex", message.getString());

        // Only a sibling matched: a new component with the original's style and contents.
        Component siblingOnly = NameMasker.mask(Component.literal("<").append("Steve"), "Steve", "Player");
        assertEquals("<Player", siblingOnly.getString());

        Component nothing = Component.literal("Steven").append(Component.translatable("multiplayer.player.joined", "Alex"))
                .append(untouched);
        assertSame(nothing, NameMasker.mask(nothing, "Steve", "Player"));
    }
}
