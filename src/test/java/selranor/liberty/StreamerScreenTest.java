/*
 * Tests the streamer-mode hooks in on-screen classes: the player's own skin, the tab list, the
 * sidebar, the F3 position lines, book and sign text, tooltips and head names, the command block
 * warning, the bedrock model swap, duplicate boss bars and phishing sidebar titles. Most tests
 * call streamer(), which switches on streamer mode in the shared config and returns it so the test
 * can change more options. The joined player's name "Steve" is shown as the fake name "Player", in
 * any letter case. Another player's data is left alone.
 */
package selranor.liberty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.mojang.authlib.GameProfile;

import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Hud;
import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.LerpingBossEvent;
import net.minecraft.client.gui.components.PlayerTabOverlay;
import net.minecraft.client.gui.components.debug.DebugEntryPosition;
import net.minecraft.client.gui.screens.inventory.AbstractCommandBlockEditScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.block.BlockStateModelSet;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.BossEvent;
import net.minecraft.world.entity.player.PlayerModelType;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.PlayerHeadItem;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.SignText;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.scores.Objective;
import net.minecraft.world.scores.PlayerScoreEntry;

import org.junit.jupiter.api.Test;

import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.util.LibertyEventLog;

/** J47-J55: streamer mode on screen, through the woven hooks. */
class StreamerScreenTest {
    /**
     * The custom PNG skin is registered under this id; texture() reads it back from the texture
     * manager.
     */
    private static final Identifier CUSTOM_SKIN = Identifier.fromNamespaceAndPath("liberty", "custom_skin");
    /**
     * The random UUID fixes the skin path expected for this profile: minecraft:skins/<uuid>.
     */
    private static final GameProfile ALEX = new GameProfile(UUID.randomUUID(), "Alex");

    private static LibertyConfig streamer() {
        LibertyConfig config = LibertyConfigManager.get();
        config.streamerModeActive = true;
        return config;
    }

    private static void writePng(Path file, int width, int height, long mtime) throws Exception {
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB), "png", file.toFile());
        // The modification time is set explicitly, so the two writes in j47 have distinct,
        // increasing times (1,000,000 then 2,000,000 ms).
        Files.setLastModifiedTime(file, FileTime.fromMillis(mtime));
    }

    private static DynamicTexture texture(Minecraft mc) {
        return (DynamicTexture) mc.getTextureManager().getTexture(CUSTOM_SKIN);
    }

    @Test
    void j47OwnSkinIsDefaultWithArmsOrCustomPngCachedAndReloaded() throws Exception {
        Minecraft mc = TestGame.join("skin.example.net");
        LibertyConfig config = streamer();
        config.customSkinSlimArms = true;
        // With streamer mode on and no custom skin, the player's own skin is the default body, and
        // the arm model follows customSkinSlimArms.
        PlayerSkin plain = mc.player.getSkin();
        assertEquals(DefaultPlayerSkin.getDefaultSkin().body(), plain.body());
        assertEquals(PlayerModelType.SLIM, plain.model());

        Path png = Files.createTempFile("liberty-skin", ".png");
        try {
            writePng(png, 64, 64, 1_000_000L);
            config.customSkinEnabled = true;
            config.customSkinPath = png.toString();
            // Once enabled, the skin manager returns the custom PNG for the player's own profile,
            // with slim arms kept.
            PlayerSkin custom = mc.getSkinManager().get(mc.player.getGameProfile()).join().orElseThrow();
            assertEquals(CUSTOM_SKIN, custom.body().texturePath());
            assertEquals(PlayerModelType.SLIM, custom.model());
            DynamicTexture first = texture(mc);
            assertEquals(64, first.getPixels().getHeight());
            // Repeated lookups return the same skin and texture objects, so the custom skin is
            // cached.
            assertSame(custom, mc.player.getSkin());
            assertSame(first, texture(mc));

            // Changed on disk: reloaded; the texture is registered on the client thread's next tick.
            writePng(png, 64, 32, 2_000_000L);
            // Read off the client thread, the changed file yields a new skin object, but the old
            // texture stays until the next tick registers the 64x32 image.
            PlayerSkin reloaded = CompletableFuture.supplyAsync(() -> mc.player.getSkin()).join();
            assertNotSame(custom, reloaded);
            assertSame(first, texture(mc));
            mc.tick();
            assertEquals(32, texture(mc).getPixels().getHeight());

            // A path that doesn't exist falls back to the default body and keeps the arm setting.
            config.customSkinPath = png + ".missing";
            PlayerSkin fallback = mc.player.getSkin();
            assertEquals(DefaultPlayerSkin.getDefaultSkin().body(), fallback.body());
            assertEquals(PlayerModelType.SLIM, fallback.model());
        } finally {
            Files.deleteIfExists(png);
        }
    }

    @Test
    void j48TabListShowsFakeName() {
        Minecraft mc = TestGame.join("tab.example.net");
        streamer();
        PlayerTabOverlay tab = new PlayerTabOverlay();
        // The player's own tab-list entry is shown under the fake name.
        assertEquals("Player", tab.getNameForDisplay(new PlayerInfo(mc.player.getGameProfile(), GameType.SURVIVAL)).getString());
    }

    @Test
    void j49SidebarMasksOwnEntryAndTitle() {
        TestGame.join("sidebar.example.net");
        streamer();
        // "Steve" is masked in the title and in the player's own score row; Alex's row is
        // unchanged.
        List<String> lines = new Hud().displayScoreboardSidebar(new Objective(Component.literal("Steve's stats"),
                List.of(new PlayerScoreEntry("Steve", 10, null), new PlayerScoreEntry("Alex", 7, null))));
        assertEquals(List.of("Player's stats", "Player 10", "Alex 7"), lines);
    }

    @Test
    void j50PositionLinesHiddenOrOnlyY() {
        Minecraft mc = TestGame.join("f3.example.net");
        LibertyConfig config = streamer();
        mc.player.setPos(12.5, 64.25, -3.75);
        // By default all position lines are replaced by one hidden line; with streamerMaskF3ShowY
        // only the Y lines stay, and Y 64.25 lies at offset 0 in its 16-block section.
        assertEquals(List.of("XYZ / Block / Chunk / Facing: hidden (streamer mode)"), f3());
        config.streamerMaskF3ShowY = true;
        assertEquals(List.of("Y: 64.25000", "Section-relative Y: 0"), f3());
    }

    private static List<String> f3() {
        List<String> shown = new ArrayList<>();
        // Lines from every group passed to the callback are collected in order.
        new DebugEntryPosition().display((group, lines) -> shown.addAll(lines));
        return shown;
    }

    @Test
    void j51BookPagesAndSignTextMasked() {
        TestGame.join("book.example.net");
        streamer();
        assertEquals("Dear Player,", new BookViewScreen.BookAccess(List.of(Component.literal("Dear Steve,"))).getPage(0).getString());
        SignText sign = new SignText(new Component[] {Component.literal("Steve's base")},
                new Component[] {Component.literal("steve was here")});
        // The sign's plain and filtered lines are both masked; "steve" in lower case is caught
        // too.
        assertEquals("Player's base", sign.getMessage(0, false).getString());
        assertEquals("Player was here", sign.getMessage(0, true).getString());
    }

    @Test
    void j52TooltipsMaskedAndOwnHeadNamedWithFakeName() {
        Minecraft mc = TestGame.join("items.example.net");
        streamer();
        ItemStack sword = new ItemStack(new Item("item.minecraft.diamond_sword"))
                .set(DataComponents.CUSTOM_NAME, Component.literal("Sword of Steve"));
        // The custom name in the tooltip's first line is masked, and a head holding the player's
        // own profile takes the fake name.
        assertEquals("Sword of Player", sword.getTooltipLines().get(0).getString());
        ItemStack head = new ItemStack(new PlayerHeadItem())
                .set(DataComponents.PROFILE, new ResolvableProfile(mc.player.getGameProfile()));
        assertEquals("Player's Head", head.getHoverName().getString());
    }

    @Test
    void j53CommandBlockScreenWarnsOncePerScreen() {
        Minecraft mc = TestGame.join("cmd.example.net");
        streamer();
        // The first screen holds no name, then gains one and ticks twice; a second screen holds a
        // lower-case name. Two toasts in total means one warning per screen.
        AbstractCommandBlockEditScreen screen = new AbstractCommandBlockEditScreen("say hi");
        screen.tick();
        screen.commandEdit().setValue("tp Steve 0 64 0");
        screen.tick();
        screen.tick();
        new AbstractCommandBlockEditScreen("give steve stone").tick();
        assertEquals(List.of("Streamer mode notice", "Streamer mode notice"),
                mc.gui.toastManager().toasts().stream().map(t -> t.title().getString()).toList());
    }

    @Test
    void j54BedrockModelSwappedAndSettingChangeRebuildsChunksOnClientThread() {
        Minecraft mc = TestGame.join("bedrock.example.net");
        BlockState bedrock = Blocks.BEDROCK.defaultBlockState();
        // Each model carries a name, so a lookup shows which block's model bedrock now uses;
        // unknown states get "missing".
        BlockStateModelSet models = models();
        assertEquals("bedrock", models.get(bedrock).name());
        int rebuilds = mc.levelExtractor.rebuilds();
        // The toggle command triggers one chunk rebuild and swaps bedrock to the deepslate model.
        TestGame.type(mc, "/liberty toggle blockBedrockTexture");
        assertEquals(rebuilds + 1, mc.levelExtractor.rebuilds());
        assertEquals("deepslate", models.get(bedrock).name());

        LibertyConfigManager.get().bedrockHidingBlock = "minecraft:stone";
        // A save from another thread does not rebuild at once; the rebuild waits for the next
        // client tick.
        CompletableFuture.runAsync(LibertyConfigManager::save).join();
        assertEquals(rebuilds + 1, mc.levelExtractor.rebuilds());
        mc.tick();
        assertEquals(rebuilds + 2, mc.levelExtractor.rebuilds());
        assertEquals("stone", models.get(bedrock).name());
        // Saving again with the hiding block unchanged triggers no rebuild.
        LibertyConfigManager.save();
        assertEquals(rebuilds + 2, mc.levelExtractor.rebuilds());
    }

    private static BlockStateModelSet models() {
        return new BlockStateModelSet(Map.of(
                Blocks.BEDROCK.defaultBlockState(), new BlockStateModel("bedrock"),
                Blocks.DEEPSLATE.defaultBlockState(), new BlockStateModel("deepslate"),
                Blocks.STONE.defaultBlockState(), new BlockStateModel("stone")), new BlockStateModel("missing"));
    }

    @Test
    void j55DuplicateBossBarsShownOnceWithCount() {
        TestGame.join("boss.example.net");
        BossHealthOverlay overlay = new BossHealthOverlay();
        // Three Withers among four bars collapse into one "(x3)" entry at the first Wither's
        // place.
        for (String name : List.of("Wither", "Ender Dragon", "Wither", "Wither")) {
            overlay.add(new LerpingBossEvent(UUID.randomUUID(), Component.literal(name), 1.0F,
                    BossEvent.BossBarColor.PURPLE, BossEvent.BossBarOverlay.PROGRESS, false, false, false));
        }
        assertEquals(List.of("Wither (x3)", "Ender Dragon"), overlay.extractRenderState());
        // A second extraction gives the same list, so counts do not build up across frames.
        assertEquals(List.of("Wither (x3)", "Ender Dragon"), overlay.extractRenderState());
        LibertyConfigManager.get().collapseBossBarSpam = false;
        assertEquals(List.of("Wither", "Ender Dragon", "Wither", "Wither"), overlay.extractRenderState());
    }

    @Test
    void othersKeptAndFallbackBranches() {
        Minecraft mc = TestGame.join("branches.example.net");
        LibertyConfig config = streamer();
        // Another player's skin, head and tab entry are kept.
        AbstractClientPlayer alex = new AbstractClientPlayer(new ClientLevel(), ALEX);
        // Another player's skin is looked up from their own UUID, not masked.
        assertEquals("minecraft:skins/" + ALEX.id(), alex.getSkin().body().texturePath().toString());
        assertEquals("minecraft:skins/" + ALEX.id(),
                mc.getSkinManager().get(ALEX).join().orElseThrow().body().texturePath().toString());
        assertEquals("Alex's Head", new ItemStack(new PlayerHeadItem())
                .set(DataComponents.PROFILE, new ResolvableProfile(ALEX)).getHoverName().getString());
        assertEquals("Alex", new PlayerTabOverlay().getNameForDisplay(new PlayerInfo(ALEX, GameType.SURVIVAL)).getString());

        // Y only, but too few position lines (no level: no chunk lines): all hidden.
        config.streamerMaskF3ShowY = true;
        // Without a level there are no chunk lines, so Y-only output has too few lines and
        // everything is hidden; the level is restored in finally.
        ClientLevel level = mc.level;
        mc.level = null;
        try {
            assertEquals(List.of("XYZ / Block / Chunk / Facing: hidden (streamer mode)"), f3());
        } finally {
            mc.level = level;
        }

        // Unknown or unparsable hiding block: deepslate.
        config.blockBedrockTexture = true;
        BlockStateModelSet models = models();
        // An unknown id, text that is not an id, and air all fall back to deepslate.
        for (String id : List.of("minecraft:nope", "Not An Id!", "minecraft:air")) {
            config.bedrockHidingBlock = id;
            assertEquals("deepslate", models.get(Blocks.BEDROCK.defaultBlockState()).name(), id);
        }
        // Only bedrock is swapped; stone keeps its own model.
        assertEquals("stone", models.get(Blocks.STONE.defaultBlockState()).name());
    }

    @Test
    void phishingTitleShownRedAndWarnedOnce() {
        Minecraft mc = TestGame.join("phish.example.net");
        // The counter is read first so the test can check that it rises by exactly one.
        long flagged = LibertyConfigManager.getStats().phishingFlagged.get();
        Hud hud = new Hud();
        Objective objective = new Objective(Component.literal("Verify your account at shop.example.net"), List.of());
        // The suspicious title gets a warning-sign prefix and red colour.
        assertEquals("\u26A0 Verify your account at shop.example.net", hud.displayScoreboardSidebar(objective).get(0));
        assertEquals(ChatFormatting.RED, hud.sidebarTitle().getStyle().color());
        LibertyEventLog.Event alert = LibertyEventLog.getAll().getLast();
        assertEquals("ALERT", alert.level());
        assertEquals("Scoreboard Phishing", alert.title());
        // Rendering again logs no new alert, adds no count and shows no second toast, so each
        // title is warned about once.
        assertEquals("\u26A0 Verify your account at shop.example.net", hud.displayScoreboardSidebar(objective).get(0));
        assertSame(alert, LibertyEventLog.getAll().getLast());
        assertEquals(flagged + 1, LibertyConfigManager.getStats().phishingFlagged.get());
        assertEquals(List.of("Suspicious scoreboard text"),
                mc.gui.toastManager().toasts().stream().map(t -> t.title().getString()).toList());
        // A harmless title is shown unchanged.
        assertEquals(List.of("Top kills"), new Hud().displayScoreboardSidebar(new Objective(Component.literal("Top kills"), List.of())));
    }
}
