/*
 * Covers three privacy hooks: skin downloads through SkinTextureDownloader, the telemetry sender
 * from ClientTelemetryManager, and the rendering of SystemReport details. The download helper
 * blocks on the returned future so each result can be compared directly. The tests flip options on
 * the shared config (blockAllSkins, enforceStrictHttps, enforceSecureHeads, disableTelemetry,
 * redactCrashReportPii) and check the fallback each one causes.
 */
package selranor.liberty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.nio.file.Path;

import net.minecraft.SystemReport;
import net.minecraft.client.renderer.texture.SkinTextureDownloader;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.client.telemetry.ClientTelemetryManager;
import net.minecraft.client.telemetry.TelemetryEventSender;
import net.minecraft.core.ClientAsset;
import net.minecraft.resources.Identifier;

import org.junit.jupiter.api.Test;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;

/** J56-J58: skin downloads, telemetry and crash reports. */
class PrivacyHooksTest {
    private static final Identifier SKIN = Identifier.withDefaultNamespace("skins/abc");
    private static final String TRUSTED = "https://textures.minecraft.net/texture/abc";

    /**
     * The legacy flag decides the blocked result: true gives the default skin body and false gives
     * null, as j56SkinDownloadsBlockedToFallback asserts.
     */
    private static ClientAsset.Texture download(String url, boolean legacy) {
        return new SkinTextureDownloader().downloadAndRegisterSkin(SKIN, Path.of("skins", "abc"), url, legacy).join();
    }

    @Test
    void j56SkinDownloadsBlockedToFallback() {
        TestGame.join("skins.example.net");
        LibertyConfig config = LibertyConfigManager.get();
        // With default options the trusted URL passes and is returned as a DownloadedTexture that
        // carries the URL.
        assertEquals(new ClientAsset.DownloadedTexture(SKIN, TRUSTED), download(TRUSTED, true));
        config.blockAllSkins = true;
        assertSame(DefaultPlayerSkin.getDefaultSkin().body(), download(TRUSTED, true));
        assertNull(download(TRUSTED, false));
    }

    @Test
    void j56NonHttpsAndUntrustedHosts() {
        TestGame.join("skins.example.net");
        LibertyConfig config = LibertyConfigManager.get();
        String plain = "http://textures.minecraft.net/texture/abc";
        // Plain http is accepted until enforceStrictHttps is set.
        assertEquals(new ClientAsset.DownloadedTexture(SKIN, plain), download(plain, true));
        config.enforceStrictHttps = true;
        assertSame(DefaultPlayerSkin.getDefaultSkin().body(), download(plain, true));
        // A scheme written in capitals is rejected as well.
        assertSame(DefaultPlayerSkin.getDefaultSkin().body(), download("HTTPS://textures.minecraft.net/texture/abc", true));
        assertEquals(new ClientAsset.DownloadedTexture(SKIN, TRUSTED), download(TRUSTED, true));

        // The rejected URLs are another host, a look-alike name without a dot before the trusted
        // domain, the trusted host used as the start of a longer domain, and a URL containing a
        // space.
        for (String url : new String[] {"https://skins.example.net/abc", "https://evilmojang.com/abc",
                "https://textures.minecraft.net.example.net/abc", "https://skins.example.net/a b.png"}) {
            assertSame(DefaultPlayerSkin.getDefaultSkin().body(), download(url, true), url);
        }
        // A different subdomain of the trusted parent domain is accepted.
        String mojang = "https://sessionserver.mojang.com/abc";
        assertEquals(new ClientAsset.DownloadedTexture(SKIN, mojang), download(mojang, true));
        // Turning off enforceSecureHeads lifts the host check; the https URL from an untrusted
        // host then passes, even with strict HTTPS still on.
        config.enforceSecureHeads = false;
        String other = "https://skins.example.net/abc";
        assertEquals(new ClientAsset.DownloadedTexture(SKIN, other), download(other, true));
    }

    @Test
    void j57TelemetrySenderIsTheDisabledOneUnlessTheOptionIsOff() {
        TestGame.join("telemetry.example.net");
        // With default options the outside-session sender is the DISABLED one; with the option off
        // it is not.
        assertSame(TelemetryEventSender.DISABLED, new ClientTelemetryManager().getOutsideSessionSender());
        LibertyConfigManager.get().disableTelemetry = false;
        assertNotSame(TelemetryEventSender.DISABLED, new ClientTelemetryManager().getOutsideSessionSender());
    }

    @Test
    void j58CrashReportRedactsHomeAndUserName() {
        TestGame.join("crash.example.net");
        String home = System.getProperty("user.home");
        String user = System.getProperty("user.name");
        // Only user.name is changed, and it is restored in finally; the home path comes from the
        // saved value.
        try {
            System.setProperty("user.name", "gamer");
            // The home path, the whole name and the name followed by a dot are all replaced, but
            // "gamers" is kept, so a name that runs into more letters is not replaced.
            assertEquals("<redacted-home>/.minecraft | <redacted-user> | gamers | <redacted-user>.x", details(home));

            // A user name under four letters is kept; the home path still goes.
            System.setProperty("user.name", "bob");
            // Names shorter than four letters are kept everywhere, while the home path is still
            // replaced.
            assertEquals("<redacted-home>/.minecraft | bob | bobs | bob.x", details(home));

            LibertyConfigManager.get().redactCrashReportPii = false;
            System.setProperty("user.name", "gamer");
            assertEquals(home + "/.minecraft | gamer | gamers | gamer.x", details(home));
        } finally {
            System.setProperty("user.name", user);
        }
    }

    /** The crash report's "Liberty Test" detail after the mixin ran. */
    private static String details(String home) {
        String user = System.getProperty("user.name");
        SystemReport report = new SystemReport();
        // One value holds the home path, the bare name, the name with a trailing letter and the
        // name followed by a dot, covering each boundary case.
        report.setDetail("Liberty Test", home + "/.minecraft | " + user + " | " + user + "s | " + user + ".x");
        StringBuilder text = new StringBuilder();
        report.appendToCrashReportString(text);
        String shown = text.toString();
        // Everything after the label is returned, so the result is the rendered value of that
        // detail.
        return shown.substring(shown.indexOf("Liberty Test: ") + "Liberty Test: ".length());
    }
}
