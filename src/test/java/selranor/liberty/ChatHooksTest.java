/*
 * Drives the client chat hooks end to end in a joined test game. The helpers push player,
 * disguised and system messages through the chat listener or the connection. The tests then read
 * back the chat window, the overlay, toasts, sent packets, the event log and the stats counters.
 * Most tests first change the live LibertyConfigManager config, and streamer() returns that same
 * object for further edits. The expected strings show the local player's name masked to the fake
 * name "Player", and lines left as the game made them when an option is off.
 */
package selranor.liberty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.mojang.brigadier.suggestion.Suggestion;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.CommandSuggestions;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.toasts.SystemToast;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.multiplayer.chat.GuiMessage;
import net.minecraft.client.multiplayer.chat.GuiMessageTag;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ChatType;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MessageSignature;
import net.minecraft.network.chat.PlayerChatMessage;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientboundSystemChatPacket;
import net.minecraft.network.protocol.game.ServerboundChatCommandPacket;
import net.minecraft.network.protocol.game.ServerboundChatPacket;
import net.minecraft.world.level.GameType;

import org.junit.jupiter.api.Test;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.LibertyEventLog;

/** J26 to J34: received chat, the chat window, its log line, public sends and autocomplete. */
class ChatHooksTest {
    /**
     * A non-null signature for receive, so these messages count as signed; the trust tag test
     * passes null instead to get the unsigned case.
     */
    private static final MessageSignature SIGNED = new MessageSignature(new byte[256]);

    private static GameProfile profile(String name) {
        // nameUUIDFromBytes is deterministic, so two calls with one name describe the same player.
        return new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
    }

    private static void receive(Minecraft mc, GameProfile sender, ChatType.Bound type, String text) {
        // The third PlayerChatMessage argument stays null here; the trust tag test passes a
        // component there and expects the Modified tag.
        mc.getChatListener().handlePlayerChatMessage(new PlayerChatMessage(Component.literal(text), SIGNED, null), sender, type);
    }

    private static ChatType.Bound chat(String name) {
        // The bound name is what the line shows in "<name> text" form; it can differ from the
        // sender profile, which is how j27 shows a server nickname.
        return ChatType.bind(ChatType.CHAT, Component.literal(name));
    }

    private static ChatType.Bound whisper(String name) {
        // Bound to the incoming whisper type, which the friend filter acts on and public chat()
        // lines pass through.
        return ChatType.bind(ChatType.MSG_COMMAND_INCOMING, Component.literal(name));
    }

    private static GuiMessage newest(Minecraft mc) {
        // Index 0 is the newest message, which the assertions after each receive rely on.
        return mc.gui.getChat().getMessages().get(0);
    }

    private static List<String> toasts(Minecraft mc) {
        // Flattens each toast to "title: message" so a whole list can be compared in one
        // assertion.
        return mc.gui.toastManager().toasts().stream().map(t -> t.title().getString() + ": " + t.message().getString()).toList();
    }

    private static LibertyConfig streamer() {
        LibertyConfig cfg = LibertyConfigManager.get();
        // Mutates the live config returned by get, so the hooks see the change on the next
        // message.
        cfg.streamerModeActive = true;
        return cfg;
    }

    private static List<String> suggest(Minecraft mc, String input) {
        EditBox box = new EditBox();
        box.setValue(input);
        CommandSuggestions suggestions = new CommandSuggestions(mc, box);
        // updateCommandInfo fills the suggestions from the box's text; their texts come back in
        // list order.
        suggestions.updateCommandInfo();
        return suggestions.suggestions().stream().map(Suggestion::getText).toList();
    }

    private static List<Packet> sent(Minecraft mc) {
        // The packets the test connection recorded as sent, used to prove what did or did not
        // leave the client.
        return mc.getConnection().getConnection().sent();
    }

    @Test
    void j26WhisperFromStrangerIsDroppedWithToast() {
        // With the filter on and only Alex listed, a whisper from another sender must leave the
        // chat window empty and raise exactly one toast naming that sender.
        Minecraft mc = TestGame.join("play.example.net");
        LibertyConfigManager.get().whisperFriendFilterActive = true;
        LibertyConfigManager.get().whisperFriendNames = "Alex";
        receive(mc, profile("Griefer"), whisper("Griefer"), "click my link");
        assertTrue(mc.gui.getChat().getMessages().isEmpty());
        assertEquals(List.of("Liberty blocked a whisper: Griefer is not on your friend list"), toasts(mc));
    }

    @Test
    void j27ReceivedChatIsMasked() {
        Minecraft mc = TestGame.join("play.example.net");
        streamer();
        // The server shows the player under a nickname: only the sender check can mask it.
        receive(mc, mc.player.getGameProfile(), chat("Stevie"), "hello");
        // Lowercase "steve" followed by "!" is still masked, since the name matches
        // case-insensitively as a whole word.
        receive(mc, profile("Alex"), chat("Alex"), "hi steve!");
        mc.getChatListener().handleDisguisedChatMessage(Component.literal("Steve was here"), chat("Steve"));
        // The first line reads "<Player>" although it was bound to "Stevie", because the sender
        // profile is the player's own.
        assertEquals(List.of("<Player> hello", "<Alex> hi Player!", "<Player> Player was here"), TestGame.chat(mc));
    }

    @Test
    void j28HiddenCharactersAreStripped() {
        Minecraft mc = TestGame.join("play.example.net");
        long before = LibertyConfigManager.getStats().macroStripped.get();
        // A zero-width space and a right-to-left override; both vanish from the shown line, and
        // the test expects one macroStripped count, a WARN event and one toast.
        receive(mc, profile("Alex"), chat("Alex"), "free\u200B gift\u202E");
        assertEquals("<Alex> free gift", newest(mc).content().getString());
        assertEquals(before + 1, LibertyConfigManager.getStats().macroStripped.get());
        LibertyEventLog.Event event = LibertyEventLog.getAll().getLast();
        assertEquals(List.of("WARN", "Macro Exploit"), List.of(event.level(), event.title()));
        assertEquals(List.of("Liberty stripped hidden chat text"), mc.gui.toastManager().toasts().stream()
                .map(SystemToast::title).map(Component::getString).toList());
    }

    @Test
    void j29SystemChatIsMasked() {
        Minecraft mc = TestGame.join("play.example.net");
        streamer();
        // An action bar message reaches no chat window hook: only the system chat hook masks it.
        mc.getConnection().handleSystemChat(new ClientboundSystemChatPacket(Component.literal("Steve: 3 hearts left"), true));
        assertEquals("Player: 3 hearts left", mc.gui.overlayMessage().getString());
        // A translatable join message carries the name as an argument, so masking must reach
        // inside the arguments while the key still renders.
        mc.getConnection().handleSystemChat(new ClientboundSystemChatPacket(
                Component.translatable("multiplayer.player.joined", Component.literal("Steve")), false));
        assertEquals("Player joined the game", newest(mc).content().getString());
    }

    @Test
    void j30ChatWindowMasksAndCollapsesRepeats() {
        Minecraft mc = TestGame.join("play.example.net");
        streamer();
        long before = LibertyConfigManager.getStats().chatCollapsed.get();
        mc.player.sendSystemMessage(Component.literal("Steve lagged"));
        // Eight other lines separate the first "Steve lagged" from the next, so that one starts a
        // new line; the two after it collapse into it as [x3].
        for (int i = 1; i <= 8; i++) mc.player.sendSystemMessage(Component.literal("line " + i));
        mc.player.sendSystemMessage(Component.literal("Steve lagged"));
        mc.player.sendSystemMessage(Component.literal("Steve lagged"));
        mc.player.sendSystemMessage(Component.literal("Steve lagged"));
        List<String> chat = TestGame.chat(mc);
        // TestGame.chat lists oldest first: ten lines in all, with two collapses counted in
        // chatCollapsed.
        assertEquals(List.of("Player lagged", "line 8", "Player lagged [x3]"), List.of(chat.getFirst(), chat.get(8), chat.getLast()));
        assertEquals(10, mc.gui.getChat().getLines().size());
        assertEquals(before + 2, LibertyConfigManager.getStats().chatCollapsed.get());
    }

    @Test
    void j31ChatLogLineHasAddressesMasked() {
        Minecraft mc = TestGame.join("play.example.net");
        // Only the log line masks the host and port; the message on screen keeps the address
        // unchanged.
        List<String> lines = TestGame.logged("ChatComponent", () -> mc.getChatListener().handleSystemMessage(Component.literal("Join 203.0.113.7:25565 now"), false));
        assertEquals(List.of("[System] [CHAT] Join <redacted-address> now"), lines);
        assertEquals("Join 203.0.113.7:25565 now", newest(mc).content().getString());
    }

    @Test
    void j32PlayerLinesCarryTrustTag() {
        Minecraft mc = TestGame.join("play.example.net");
        receive(mc, profile("Alex"), chat("Alex"), "signed");
        // Without enforced secure chat a signed line is tagged Modded; once the server enforces
        // it, Secure; a disguised message bound to "Server" gets Impersonation.
        assertEquals("Modded", newest(mc).tag().logTag());
        mc.getCurrentServer().setEnforcesSecureChat(true);
        receive(mc, profile("Alex"), chat("Alex"), "signed again");
        assertEquals("Secure", newest(mc).tag().logTag());
        mc.getChatListener().handleDisguisedChatMessage(Component.literal("restart"), chat("Server"));
        assertEquals("Impersonation", newest(mc).tag().logTag());
    }

    @Test
    void j33PublicChatIsConfirmedBeforeSending() {
        Minecraft mc = TestGame.join("play.example.net");
        LibertyConfigManager.get().confirmPublicChatSend = true;
        // With the option on, typing opens a confirm screen and nothing is sent until it is
        // accepted.
        mc.typeChat("hello all");
        ConfirmScreen confirm = assertInstanceOf(ConfirmScreen.class, mc.gui.screen());
        assertEquals("Public Chat Message", confirm.getTitle().getString());
        assertEquals(List.of(), sent(mc));
        confirm.click(true);
        assertEquals(List.of(new ServerboundChatPacket("hello all")), sent(mc));
        assertNull(mc.gui.screen());

        // Cancelling must reopen the chat screen with the text exactly as typed, double space
        // included, and leave the packet count at one.
        mc.typeChat("oops  wrong chat");
        assertInstanceOf(ConfirmScreen.class, mc.gui.screen()).click(false);
        assertEquals("oops  wrong chat", assertInstanceOf(ChatScreen.class, mc.gui.screen()).getInitial());
        assertEquals(1, sent(mc).size());
    }

    @Test
    void j34AutocompleteSkipsPrefixAndOwnName() {
        Minecraft mc = TestGame.join("play.example.net");
        // Adding Stan to the player list gives sorted suggestions including the player's own name;
        // a "#note" prefix gets none, and streamer mode drops the own name.
        mc.getConnection().addPlayerInfo(new PlayerInfo(profile("Stan"), GameType.SURVIVAL));
        assertEquals(List.of("Stan", "Steve"), suggest(mc, "hi st"));
        assertEquals(List.of(), suggest(mc, "#note st"));
        streamer();
        assertEquals(List.of("Stan"), suggest(mc, "hi st"));
    }

    @Test
    void whisperFilterPassesFriendsOwnAndPublicChatAndWhenOff() {
        Minecraft mc = TestGame.join("play.example.net");
        LibertyConfig cfg = LibertyConfigManager.get();
        // Spaces and case in the stored list must not matter, since the whisper from "Alex" passes
        // this filter.
        cfg.whisperFriendNames = "bob, alex ";
        // Sent before the filter is switched on, so this stranger's whisper is expected to show.
        receive(mc, profile("Griefer"), whisper("Griefer"), "off");
        cfg.whisperFriendFilterActive = true;
        receive(mc, profile("Alex"), whisper("Alex"), "friend");
        receive(mc, mc.player.getGameProfile(), whisper("Steve"), "self");
        receive(mc, profile("Griefer"), chat("Griefer"), "public");
        assertEquals(List.of("Griefer whispers to you: off", "Alex whispers to you: friend",
                "Steve whispers to you: self", "<Griefer> public"), TestGame.chat(mc));
        assertEquals(List.of(), toasts(mc));
    }

    @Test
    void withoutPlayerNothingIsMaskedAndStrangersStayBlocked() {
        // Clears mc.player: masking then has no name to work with, so nothing is masked, yet the
        // whisper filter still blocks and suggestions still list the name.
        Minecraft mc = TestGame.join("play.example.net");
        LocalPlayer player = mc.player;
        LibertyConfig cfg = streamer();
        cfg.whisperFriendFilterActive = true;
        mc.player = null;
        try {
            mc.getConnection().handleSystemChat(new ClientboundSystemChatPacket(Component.literal("Steve"), true));
            assertEquals("Steve", mc.gui.overlayMessage().getString());
            receive(mc, player.getGameProfile(), chat("Stevie"), "hi Steve");
            mc.getChatListener().handleDisguisedChatMessage(Component.literal("Steve"), chat("Steve"));
            receive(mc, profile("Griefer"), whisper("Griefer"), "psst");
            assertEquals(List.of("<Stevie> hi Steve", "<Steve> Steve"), TestGame.chat(mc));
            assertEquals(List.of("Liberty blocked a whisper: Griefer is not on your friend list"), toasts(mc));
            assertEquals(List.of("Steve"), suggest(mc, "st"));
        } finally {
            // The finally block puts the player back even when an assertion fails.
            mc.player = player;
        }
    }

    @Test
    void chatOptionsOffLeaveLinesAsTheGameMadeThem() {
        // With every chat option off, two identical lines are logged raw, both stay in the window
        // uncollapsed, untagged and without toasts.
        Minecraft mc = TestGame.join("play.example.net");
        LibertyConfig cfg = streamer();
        cfg.streamerMaskChatMentions = false;
        cfg.flagChatMacroExploits = false;
        cfg.collapseChatSpam = false;
        cfg.redactChatLogs = false;
        cfg.showChatSignatureIndicator = false;
        List<String> lines = TestGame.logged("ChatComponent", () -> {
            receive(mc, mc.player.getGameProfile(), chat("Stevie"), "Steve at 10.0.0.1\u200B");
            receive(mc, mc.player.getGameProfile(), chat("Stevie"), "Steve at 10.0.0.1\u200B");
        });
        assertEquals(List.of("[CHAT] <Stevie> Steve at 10.0.0.1\u200B", "[CHAT] <Stevie> Steve at 10.0.0.1\u200B"), lines);
        assertEquals(2, mc.gui.getChat().getMessages().size());
        assertNull(newest(mc).tag());
        assertEquals(List.of(), toasts(mc));
    }

    @Test
    void repeatsCollapseOnlyWithinEightLinesFromTheSameSource() {
        Minecraft mc = TestGame.join("play.example.net");
        mc.player.sendSystemMessage(Component.literal("spam"));
        for (int i = 1; i <= 7; i++) mc.player.sendSystemMessage(Component.literal("line " + i));
        // Seven lines in between still collapse into "spam [x2]", leaving eight messages.
        mc.player.sendSystemMessage(Component.literal("spam"));
        assertEquals("spam [x2]", newest(mc).content().getString());
        assertEquals(8, mc.gui.getChat().getMessages().size());
        mc.player.sendSystemMessage(Component.literal("line 8"));
        for (int i = 9; i <= 15; i++) mc.player.sendSystemMessage(Component.literal("line " + i));
        // Eight lines in between are too many, so this "spam" becomes a new line.
        mc.player.sendSystemMessage(Component.literal("spam"));
        assertEquals("spam", newest(mc).content().getString());
        // A "spam" through the chat listener is a different source from sendSystemMessage, so it
        // does not collapse even right after the last one; the total is 8 + 8 + 1 + 1 = 18.
        mc.getChatListener().handleSystemMessage(Component.literal("spam"), false);
        assertEquals("spam", newest(mc).content().getString());
        assertEquals(18, mc.gui.getChat().getMessages().size());
    }

    @Test
    void trustTagKeepsChatModifiedAndFlagsUnsigned() {
        Minecraft mc = TestGame.join("play.example.net");
        mc.getChatListener().handlePlayerChatMessage(new PlayerChatMessage(Component.literal("signed"), SIGNED,
                Component.literal("filtered")), profile("Alex"), chat("Alex"));
        // A filtered component keeps the game's CHAT_MODIFIED icon rather than a trust icon, with
        // Modified in the log tag.
        assertEquals(GuiMessageTag.Icon.CHAT_MODIFIED, newest(mc).tag().icon());
        assertEquals("Modified", newest(mc).tag().logTag());
        mc.getChatListener().handlePlayerChatMessage(new PlayerChatMessage(Component.literal("unsigned"), null, null),
                profile("Alex"), chat("Alex"));
        // A null signature gets the unsigned warning text.
        assertEquals("Not Mojang-signed - sender not verified", newest(mc).tag().text().getString());
    }

    @Test
    void confirmSkipsCommandsAndEmptyInputAndWhenOff() {
        Minecraft mc = TestGame.join("play.example.net");
        // Sent before the option is on, so it goes out directly.
        mc.typeChat("no prompt by default");
        LibertyConfigManager.get().confirmPublicChatSend = true;
        mc.typeChat("  /msg Alex hi ");
        mc.typeChat("   ");
        assertNull(mc.gui.screen());
        // The padded command is sent trimmed as a command packet without its slash, and the blank
        // line sends nothing and prompts nothing.
        assertEquals(List.of(new ServerboundChatPacket("no prompt by default"), new ServerboundChatCommandPacket("msg Alex hi")), sent(mc));
    }

    @Test
    void autocompleteWithPrefixRunsWhenOptionOffOrPrefixEmpty() {
        Minecraft mc = TestGame.join("play.example.net");
        LibertyConfig cfg = LibertyConfigManager.get();
        cfg.blockPrivateAutocomplete = false;
        // The "#ask" prefix only stops suggestions while blockPrivateAutocomplete is on and the
        // prefix is not empty.
        assertEquals(List.of("Steve"), suggest(mc, "#ask st"));
        cfg.blockPrivateAutocomplete = true;
        cfg.autocompletePrefix = "";
        assertEquals(List.of("Steve"), suggest(mc, "#ask st"));
    }
}
