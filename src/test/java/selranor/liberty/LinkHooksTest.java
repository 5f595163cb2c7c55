/*
 * Checks what Liberty does with chat links clicked through Screen.clickUrlAction: it appends a
 * risk badge to the ConfirmLinkScreen message, strips tracking parameters, and asks for
 * confirmation even when the game's own prompt is off. The click helper measures the platform's
 * list of opened URIs before and after the click, so each call returns only what that click
 * opened. The last test turns off annotateChatLinkRisk, alwaysConfirmChatLinks and
 * sanitizeChatUrls one after another to show each option's effect.
 */
package selranor.liberty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.URI;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConfirmLinkScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.util.Util;

import org.junit.jupiter.api.Test;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;

/** J35 and J36: a chat link clicked in a chat screen. */
class LinkHooksTest {
    /**
     * Removing utm_source and fbclid from TRACKED gives CLEAN; id=7 is kept, so only tracking
     * parameters are removed.
     */
    private static final String TRACKED = "https://example.com/page?id=7&utm_source=chat&fbclid=abc";
    private static final String CLEAN = "https://example.com/page?id=7";

    /** Clicks the link with the given "prompt before opening" setting and returns the URIs it opened. */
    private static List<String> click(Minecraft mc, Screen from, String url, boolean prompt, Boolean accept) {
        // The size is taken before the click so the sublist returned below holds only this click's
        // URIs.
        List<URI> opened = Util.getPlatform().opened();
        int before = opened.size();
        // The game's prompt option is restored in finally so later clicks and tests see their
        // original value.
        boolean wasPrompt = mc.options.chatLinksPrompt().get();
        mc.options.chatLinksPrompt().set(prompt);
        try {
            mc.gui.setScreen(from);
            assertTrue(Screen.clickUrlAction(mc, from, URI.create(url)));
            // A null accept leaves any confirm screen unanswered; badge relies on this to read the
            // open screen's message.
            if (accept != null) {
                assertInstanceOf(ConfirmLinkScreen.class, mc.gui.screen()).click(accept);
                // After the answer, the screen must return to the one the click came from.
                assertSame(from, mc.gui.screen());
            }
        } finally {
            mc.options.chatLinksPrompt().set(wasPrompt);
        }
        return opened.subList(before, opened.size()).stream().map(URI::toString).toList();
    }

    private static String badge(Minecraft mc, String url) {
        // With the prompt on and no answer, the confirm screen stays open, and its message is the
        // URL plus any bracketed warning.
        click(mc, new ChatScreen("", false), url, true, null);
        return assertInstanceOf(ConfirmLinkScreen.class, mc.gui.screen()).getMessage().getString();
    }

    @Test
    void j35ConfirmLinkScreenShowsRiskBadge() {
        Minecraft mc = TestGame.join("play.example.net");
        assertEquals("https://xn--mnecraft-5za.net/ [Liberty: punycode domain, may visually impersonate another site]",
                badge(mc, "https://xn--mnecraft-5za.net/"));
        assertTrue(badge(mc, "http://203.0.113.9/x").endsWith("[Liberty: raw IP address instead of a domain name]"));
        assertTrue(badge(mc, "https://bit.ly/abc").endsWith("[Liberty: link shortener, real destination is hidden]"));
        assertTrue(badge(mc, "https://cid.ipfs.io/a").endsWith("[Liberty: IPFS gateway, content is unmoderated]"));
    }

    @Test
    void j36ClickedUrlIsSanitisedAndConfirmed() {
        Minecraft mc = TestGame.join("play.example.net");
        ChatScreen chat = new ChatScreen("", false);
        // Links would open unprompted: Liberty asks first, and the accepted link is the clean one.
        assertEquals(List.of(CLEAN), click(mc, chat, TRACKED, false, true));
    }

    @Test
    void linkOptionsOffAndUrlsWithoutRisk() {
        Minecraft mc = TestGame.join("play.example.net");
        ChatScreen chat = new ChatScreen("", false);
        // A URL with no risk gets no badge, so the message is just the URL.
        assertEquals("https://example.com/", badge(mc, "https://example.com/"));
        // The game prompt is off, yet Liberty still shows a confirm screen, and declining it opens
        // nothing.
        assertEquals(List.of(), click(mc, chat, TRACKED, false, false));
        // The game's own prompt opens the clean link too.
        assertEquals(List.of(CLEAN), click(mc, chat, TRACKED, true, true));

        LibertyConfig cfg = LibertyConfigManager.get();
        cfg.annotateChatLinkRisk = false;
        // With annotation off, a shortener link shows no badge.
        assertEquals("https://bit.ly/abc", badge(mc, "https://bit.ly/abc"));
        cfg.alwaysConfirmChatLinks = false;
        // With confirmation off, the link opens directly but is still cleaned; with sanitising
        // also off, the tracked URL opens unchanged.
        assertEquals(List.of(CLEAN), click(mc, chat, TRACKED, false, null));
        cfg.sanitizeChatUrls = false;
        assertEquals(List.of(TRACKED), click(mc, chat, TRACKED, false, null));
    }
}
