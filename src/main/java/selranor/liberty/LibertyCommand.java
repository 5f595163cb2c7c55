/*
 * Builds the client-side /liberty command tree and carries out each subcommand through a static
 * helper that reads or changes the one config object returned by LibertyConfigManager.get().
 * Options are found by reflection over LibertyConfig's public fields that carry a ConfigOption
 * annotation, and the annotation name is matched without regard to case. Handlers that change
 * state either return a success flag to the tree or report their own outcome.
 * LibertyConfigManager.save() runs after each change and is skipped when a lookup fails. Results
 * reach the player as styled chat lines through the command source.
 */
package selranor.liberty;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

import selranor.liberty.config.ConfigOption;
import selranor.liberty.config.LibertyConfig;
import selranor.liberty.config.LibertyConfigManager;
import selranor.liberty.config.LibertyStats;
import selranor.liberty.mixin.ClientPacketListenerAccessor;
import selranor.liberty.util.FriendList;
import selranor.liberty.util.LibertyEventLog;
import selranor.liberty.util.MixinApplianceTracker;

import static net.fabricmc.fabric.api.client.command.v2.ClientCommands.argument;
import static net.fabricmc.fabric.api.client.command.v2.ClientCommands.literal;

/**
 * Registers /liberty client commands:
 *   status [category]                 — show all feature toggle states and config values
 *   toggle <option>                   — flip a boolean config option
 *   reset <option>                    — reset a single option to its default value
 *   list                              — list all toggleable feature flags
 *   reload                            — re-read liberty.json from disk
 *   export <file>                     — write current config to a JSON file
 *   import <file>                     — load config from a JSON file
 *   override add <server> <option> <value>  — add a per-server override
 *   override preset <server> <preset>       — apply a preset (streamer_max/privacy_max/etc)
 *   override remove <server> <option>       — remove a per-server override
 *   override list [server]                  — list all overrides, optionally for one server
 *   friend add <name>                 — add a name to the whisper-from-friends-only bypass list
 *   friend remove <name>              — remove a name from the whisper-from-friends-only bypass list
 *   friend list                       — list current whisper-friends
 *   log                               — show recent events
 *   stats                             — show session counters and throttle stats
 *   diag                              — show diagnostic info
 */
public final class LibertyCommand {

    /**
     * Shared pretty-printing Gson that writes exports and also parses imports, so an exported file
     * is read back through the same field mapping. Gson keeps no per-call state, so one static
     * instance serves every command.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    /**
     * The class holds only static members, so the private constructor keeps it from being
     * instantiated.
     */
    private LibertyCommand() {
    }

    /**
     * Only adds a listener to the Fabric registration event, and the literal tree below is built
     * each time that event fires. Every executes lambda returns 1, Brigadier's success count, even
     * when the handler reports an error. Failures therefore show up only as red feedback, never in
     * the return value.
     */
    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) ->
                dispatcher.register(literal("liberty")
                        .then(literal("status")
                                .executes(ctx -> {
                                    // A null filter means every category plus the connection
                                    // section at the end.
                                    executeStatus(ctx.getSource(), null);
                                    return 1;
                                })
                                .then(argument("category", StringArgumentType.greedyString())
                                        .executes(ctx -> {
                                            // greedyString takes the rest of the input, so a
                                            // category name containing spaces can still be
                                            // matched.
                                            executeStatus(ctx.getSource(), StringArgumentType.getString(ctx, "category"));
                                            return 1;
                                        })
                                )
                        )
                        .then(literal("toggle")
                                .then(argument("option", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String option = StringArgumentType.getString(ctx, "option");
                                            // executeToggle returns false both for an unknown name
                                            // and for a name that belongs to a non-boolean option,
                                            // so both cases get this same unknown-option message.
                                            boolean success = executeToggle(option);
                                            if (success) {
                                                // Saving only on success means a failed lookup
                                                // leaves the stored config as it was.
                                                LibertyConfigManager.save();
                                                ctx.getSource().sendFeedback(Component.literal("Toggled " + option + " — check /liberty status").withStyle(ChatFormatting.GREEN));
                                            } else {
                                                ctx.getSource().sendFeedback(Component.literal("Unknown option \"" + option + "\". Use /liberty list for available options.").withStyle(ChatFormatting.RED));
                                            }
                                            return 1;
                                        })
                                )
                        )
                        .then(literal("reset")
                                .then(argument("option", StringArgumentType.word())
                                        .executes(ctx -> {
                                            String option = StringArgumentType.getString(ctx, "option");
                                            // Unlike toggle, reset accepts an annotated option of
                                            // any type, not just booleans.
                                            boolean success = executeReset(option);
                                            if (success) {
                                                LibertyConfigManager.save();
                                                ctx.getSource().sendFeedback(Component.literal("Reset " + option + " to its default value.").withStyle(ChatFormatting.GREEN));
                                            } else {
                                                ctx.getSource().sendFeedback(Component.literal("Unknown option \"" + option + "\".").withStyle(ChatFormatting.RED));
                                            }
                                            return 1;
                                        })
                                )
                        )
                        .then(literal("list")
                                .executes(ctx -> {
                                    executeList(ctx.getSource());
                                    return 1;
                                })
                        )
                        .then(literal("export")
                                .then(argument("path", StringArgumentType.string())
                                        .executes(ctx -> {
                                            // string() takes either a double-quoted argument or an
                                            // unquoted run of Brigadier word characters. A path
                                            // containing spaces or slashes-with-colons must be
                                            // quoted to arrive whole.
                                            executeExport(ctx.getSource(), StringArgumentType.getString(ctx, "path"));
                                            return 1;
                                        })
                                )
                        )
                        .then(literal("import")
                                .then(argument("path", StringArgumentType.string())
                                        .executes(ctx -> {
                                            // Same quoting rule as export; the text is resolved
                                            // against the config directory inside executeImport.
                                            executeImport(ctx.getSource(), StringArgumentType.getString(ctx, "path"));
                                            return 1;
                                        })
                                )
                        )
                        .then(literal("override")
                                .then(literal("add")
                                        .then(argument("server", StringArgumentType.word())
                                        .then(argument("option", StringArgumentType.word())
                                        .then(argument("value", StringArgumentType.greedyString())
                                                .executes(ctx -> {
                                                    // server and option use word(), which reads only
                                                    // letters, digits, underscore, hyphen, dot and plus,
                                                    // so a key such as host:port cannot be typed here.
                                                    // value is greedy and may contain spaces.
                                                    String server = StringArgumentType.getString(ctx, "server");
                                                    String option = StringArgumentType.getString(ctx, "option");
                                                    String value = StringArgumentType.getString(ctx, "value");
                                                    // executeOverrideAdd returns false both when no
                                                    // option matches and when an int value fails to
                                                    // parse, and both paths show the message below.
                                                    boolean success = executeOverrideAdd(server, option, value);
                                                    if (success) {
                                                        LibertyConfigManager.save();
                                                        ctx.getSource().sendFeedback(Component.literal("Added override: " + server + " > " + option + " = " + value).withStyle(ChatFormatting.GREEN));
                                                    } else {
                                                        ctx.getSource().sendFeedback(Component.literal("Unknown option \"" + option + "\".").withStyle(ChatFormatting.RED));
                                                    }
                                                    return 1;
                                                })
                                        )))
                                )
                                .then(literal("remove")
                                        .then(argument("server", StringArgumentType.word())
                                        .then(argument("option", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    String server = StringArgumentType.getString(ctx, "server");
                                                    String option = StringArgumentType.getString(ctx, "option");
                                                    // No existence check comes first, so the success
                                                    // message and the save happen whether or not that
                                                    // override was present.
                                                    LibertyConfigManager.removeServerOverride(server, option);
                                                    LibertyConfigManager.save();
                                                    ctx.getSource().sendFeedback(Component.literal("Removed override: " + server + " > " + option).withStyle(ChatFormatting.GREEN));
                                                    return 1;
                                                })
                                        ))
                                )
                                .then(literal("preset")
                                        .then(argument("server", StringArgumentType.word())
                                        .then(argument("preset", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    String server = StringArgumentType.getString(ctx, "server");
                                                    String preset = StringArgumentType.getString(ctx, "preset");
                                                    // Validation happens inside executeOverridePreset
                                                    // against LibertyConfig.PRESET_NAMES. The preset
                                                    // names in the error text are written out here and
                                                    // are not read from that list.
                                                    boolean success = executeOverridePreset(server, preset);
                                                    if (success) {
                                                        LibertyConfigManager.save();
                                                        ctx.getSource().sendFeedback(Component.literal("Applied preset \"" + preset + "\" as overrides for " + server).withStyle(ChatFormatting.GREEN));
                                                    } else {
                                                        ctx.getSource().sendFeedback(Component.literal("Unknown preset \"" + preset + "\". Available: streamer_max, privacy_max, griefing_defense").withStyle(ChatFormatting.RED));
                                                    }
                                                    return 1;
                                                })
                                        ))
                                )
                                .then(literal("list")
                                        .executes(ctx -> {
                                            // Null lists every server. A name limits the output to
                                            // that server, compared without case.
                                            executeOverrideList(ctx.getSource(), null);
                                            return 1;
                                        })
                                        .then(argument("server", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    executeOverrideList(ctx.getSource(), StringArgumentType.getString(ctx, "server"));
                                                    return 1;
                                                })
                                        )
                                )
                        )
                        .then(literal("friend")
                                .then(literal("add")
                                        .then(argument("name", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    // Friend handlers check, save and report on their
                                                    // own, so nothing comes back to this lambda.
                                                    executeFriendAdd(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
                                                    return 1;
                                                })
                                        )
                                )
                                .then(literal("remove")
                                        .then(argument("name", StringArgumentType.word())
                                                .executes(ctx -> {
                                                    executeFriendRemove(ctx.getSource(), StringArgumentType.getString(ctx, "name"));
                                                    return 1;
                                                })
                                        )
                                )
                                .then(literal("list")
                                        .executes(ctx -> {
                                            executeFriendList(ctx.getSource());
                                            return 1;
                                        })
                                )
                        )
                        .then(literal("reload")
                                .executes(ctx -> {
                                    LibertyConfigManager.load();
                                    ctx.getSource().sendFeedback(Component.literal("Reloaded liberty.json from disk.").withStyle(ChatFormatting.GREEN));
                                    return 1;
                                })
                        )
                        .then(literal("log")
                                .executes(ctx -> {
                                    executeLog(ctx.getSource());
                                    return 1;
                                })
                        )
                        .then(literal("stats")
                                .executes(ctx -> {
                                    // Counters are only read here; this command changes nothing.
                                    executeStats(ctx.getSource());
                                    return 1;
                                })
                        )
                        .then(literal("diag")
                                .executes(ctx -> {
                                    // Combines connection, config and mixin state in one report.
                                    executeDiag(ctx.getSource());
                                    return 1;
                                })
                        )
        ));
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    private static Map<String, List<Field>> groupedFields() {
        // TreeMap keeps categories sorted by their category string, so status output comes out in
        // the same order on every run.
        Map<String, List<Field>> groups = new TreeMap<>();
        // getFields returns public fields, including inherited ones, in no guaranteed order.
        // Fields without ConfigOption are skipped.
        for (Field field : LibertyConfig.class.getFields()) {
            ConfigOption ann = field.getAnnotation(ConfigOption.class);
            if (ann != null) {
                groups.computeIfAbsent(ann.category(), k -> new ArrayList<>()).add(field);
            }
        }
        for (List<Field> list : groups.values()) {
            // Sorting uses the Java field name, not the annotation's display name. Fields
            // alphaFlag and betaFlag print in that order even if their option names would sort the
            // other way.
            list.sort(Comparator.comparing(Field::getName));
        }
        return groups;
    }

    // ------------------------------------------------------------------
    // status
    // ------------------------------------------------------------------

    private static void executeStatus(FabricClientCommandSource source, @Nullable String categoryFilter) {
        LibertyConfig cfg = LibertyConfigManager.get();
        Minecraft mc = Minecraft.getInstance();

        source.sendFeedback(Component.literal("--- Liberty Status ---").withStyle(ChatFormatting.GOLD));

        for (Map.Entry<String, List<Field>> entry : groupedFields().entrySet()) {
            // The filter is compared without case. A filter that matches no category leaves only
            // the header line printed.
            if (categoryFilter != null && !entry.getKey().equalsIgnoreCase(categoryFilter)) {
                continue;
            }
            // An empty line separates each category block from the previous one.
            source.sendFeedback(Component.literal(""));
            source.sendFeedback(Component.literal("--- " + entry.getKey() + " ---").withStyle(ChatFormatting.AQUA));

            for (Field field : entry.getValue()) {
                try {
                    // field.get boxes primitives, so a boolean field arrives as Boolean and an int
                    // as Integer, which are the types the switch below matches.
                    Object value = field.get(cfg);
                    // Pattern switch with a null case: true shows ON, 0 shows 0, an empty string
                    // shows (empty), and any other object falls through to String.valueOf.
                    String display = switch (value) {
                        case null -> "null";
                        case Boolean b -> b ? "ON" : "OFF";
                        case Number n -> String.valueOf(n);
                        case String s -> s.isEmpty() ? "(empty)" : s;
                        default -> String.valueOf(value);
                    };
                    // The label uses the annotation name, the same name that toggle and reset
                    // accept.
                    source.sendFeedback(Component.literal(field.getAnnotation(ConfigOption.class).name() + ": " + display));
                } catch (IllegalAccessException e) {
                    // Field.get still declares IllegalAccessException for public fields. This
                    // fallback labels the line with the Java field name and lets the loop continue
                    // with the next field.
                    source.sendFeedback(Component.literal(field.getName() + ": <error reading>"));
                }
            }
        }

        // The connection section appears only in the unfiltered view, and only while a connection
        // exists.
        if (categoryFilter == null && mc.getConnection() != null) {
            // If the connection object does not implement the accessor, the pattern fails and
            // secure stays false, so the line reads NOT ENFORCED.
            boolean secure = mc.getConnection() instanceof ClientPacketListenerAccessor acc
                    && acc.liberty$enforcesSecureChat();
            source.sendFeedback(Component.literal(""));
            source.sendFeedback(Component.literal("--- Connection ---").withStyle(ChatFormatting.GOLD));
            source.sendFeedback(Component.literal("Server Secure Chat: " + (secure ? "ENFORCED" : "NOT ENFORCED")));
        }
    }

    // ------------------------------------------------------------------
    // toggle
    // ------------------------------------------------------------------

    private static boolean executeToggle(String option) {
        // Changes the live object from get() in place; the caller saves afterward.
        LibertyConfig cfg = LibertyConfigManager.get();
        for (Field field : LibertyConfig.class.getFields()) {
            ConfigOption ann = field.getAnnotation(ConfigOption.class);
            // Only primitive boolean fields qualify. A name that matches an int or String option
            // is skipped, and with no other match the method ends in false.
            if (ann == null || !ann.name().equalsIgnoreCase(option) || field.getType() != boolean.class) {
                continue;
            }
            try {
                // Reads and writes in one reflective step on the live config, so false becomes
                // true and true becomes false. It returns at the first match, so if two fields
                // shared a name only the first from getFields would flip.
                field.setBoolean(cfg, !field.getBoolean(cfg));
                return true;
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // reset
    // ------------------------------------------------------------------

    private static boolean executeReset(String option) {
        LibertyConfig cfg = LibertyConfigManager.get();
        // A freshly built LibertyConfig supplies the defaults, so a default is whatever that
        // object's field initializers and constructor produce.
        LibertyConfig defaults = new LibertyConfig();
        for (Field field : LibertyConfig.class.getFields()) {
            ConfigOption ann = field.getAnnotation(ConfigOption.class);
            if (ann == null || !ann.name().equalsIgnoreCase(option)) {
                continue;
            }
            try {
                // field.set assigns the default's value. For a reference type, the live config
                // then holds the object that was created for this throwaway defaults instance.
                field.set(cfg, field.get(defaults));
                return true;
            } catch (IllegalAccessException e) {
                return false;
            }
        }
        return false;
    }

    // ------------------------------------------------------------------
    // list
    // ------------------------------------------------------------------

    private static void executeList(FabricClientCommandSource source) {
        source.sendFeedback(Component.literal("--- Toggleable options ---").withStyle(ChatFormatting.GOLD));
        StringBuilder line = new StringBuilder();
        // Iterates getFields directly rather than groupedFields, so the order here follows
        // reflection order, not the sorted order that status uses.
        for (Field field : LibertyConfig.class.getFields()) {
            ConfigOption ann = field.getAnnotation(ConfigOption.class);
            // Non-boolean options are left out because toggle accepts only booleans.
            if (ann == null || field.getType() != boolean.class) {
                continue;
            }
            // A separator goes before every name but the first. If no boolean options exist, the
            // line sent is empty.
            if (!line.isEmpty()) line.append(", ");
            line.append(ann.name());
        }
        source.sendFeedback(Component.literal(line.toString()));
        source.sendFeedback(Component.literal(""));
        source.sendFeedback(Component.literal("Usage: /liberty toggle <option>"));
    }

    // ------------------------------------------------------------------
    // export / import
    // ------------------------------------------------------------------

    private static Path resolvePath(String pathStr) {
        // Relative paths are anchored at Fabric's config directory, so backups/liberty.json
        // becomes backups/liberty.json under that directory. Absolute paths are used as given.
        Path p = Path.of(pathStr);
        if (!p.isAbsolute()) {
            p = FabricLoader.getInstance().getConfigDir().resolve(p);
        }
        // normalize drops redundant "." and ".." segments, so the paths shown in feedback are the
        // simplified form.
        return p.normalize();
    }

    private static void executeExport(FabricClientCommandSource source, String pathStr) {
        Path path = resolvePath(pathStr);
        LibertyConfig cfg = LibertyConfigManager.get();
        try {
            // Missing parent directories are created first, so an export into a new subfolder
            // works. newBufferedWriter then creates or truncates the file and writes UTF-8.
            Files.createDirectories(path.getParent());
            try (BufferedWriter writer = Files.newBufferedWriter(path)) {
                // Serializes the live config object directly, so the file holds Gson's default
                // mapping of its fields.
                GSON.toJson(cfg, writer);
            }
            source.sendFeedback(Component.literal("Exported config to " + path.toAbsolutePath()).withStyle(ChatFormatting.GREEN));
        } catch (IOException e) {
            source.sendFeedback(Component.literal("Failed to export config: " + e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }

    private static void executeImport(FabricClientCommandSource source, String pathStr) {
        Path path = resolvePath(pathStr);
        // A missing path or a directory is rejected before anything is opened.
        if (!Files.isRegularFile(path)) {
            source.sendFeedback(Component.literal("File not found: " + path.toAbsolutePath()).withStyle(ChatFormatting.RED));
            return;
        }
        try (BufferedReader reader = Files.newBufferedReader(path)) {
            // Gson returns null when the file holds no JSON value, such as an empty file, and that
            // case is handled below. Malformed JSON throws instead and is caught as a
            // RuntimeException.
            LibertyConfig loaded = GSON.fromJson(reader, LibertyConfig.class);
            if (loaded == null) {
                source.sendFeedback(Component.literal("Failed to parse config file.").withStyle(ChatFormatting.RED));
                return;
            }
            // Values are copied onto the object from get() rather than replacing that object, and
            // then saved.
            LibertyConfigManager.get().copyFrom(loaded);
            LibertyConfigManager.save();
            source.sendFeedback(Component.literal("Imported config from " + path.toAbsolutePath()).withStyle(ChatFormatting.GREEN));
        } catch (IOException | RuntimeException e) {
            source.sendFeedback(Component.literal("Failed to import config: " + e.getMessage()).withStyle(ChatFormatting.RED));
        }
    }

    // ------------------------------------------------------------------
    // friend
    // ------------------------------------------------------------------

    private static void executeFriendAdd(FabricClientCommandSource source, String name) {
        LibertyConfig cfg = LibertyConfigManager.get();
        // whisperFriendNames must be non-null, because isBlank on null would throw.
        String current = cfg.whisperFriendNames;
        // Membership is decided by FriendList, so add, remove and list all agree on how a name
        // matches an entry.
        if (FriendList.contains(current, name)) {
            source.sendFeedback(Component.literal(name + " is already on your friend list.").withStyle(ChatFormatting.GRAY));
            return;
        }
        // Builds a comma-joined list. Adding alpha to "" gives "alpha", and adding beta to "alpha"
        // then gives "alpha,beta".
        cfg.whisperFriendNames = current.isBlank() ? name : current + "," + name;
        LibertyConfigManager.save();
        source.sendFeedback(Component.literal("Added " + name + " to your friend list.").withStyle(ChatFormatting.GREEN));
    }

    private static void executeFriendRemove(FabricClientCommandSource source, String name) {
        LibertyConfig cfg = LibertyConfigManager.get();
        String current = cfg.whisperFriendNames;
        // A blank list is answered before FriendList is consulted, giving a clearer message than
        // "not on your friend list".
        if (current.isBlank()) {
            source.sendFeedback(Component.literal("Friend list is empty.").withStyle(ChatFormatting.GRAY));
            return;
        }
        if (!FriendList.contains(current, name)) {
            source.sendFeedback(Component.literal(name + " is not on your friend list.").withStyle(ChatFormatting.GRAY));
            return;
        }
        // FriendList.remove returns the rewritten comma string, which is stored back on the config
        // before saving.
        cfg.whisperFriendNames = FriendList.remove(current, name);
        LibertyConfigManager.save();
        source.sendFeedback(Component.literal("Removed " + name + " from your friend list.").withStyle(ChatFormatting.GREEN));
    }

    private static void executeFriendList(FabricClientCommandSource source) {
        // The stored comma string is turned into names by FriendList.entries. An empty result gets
        // the same empty-list message that remove uses.
        List<String> entries = FriendList.entries(LibertyConfigManager.get().whisperFriendNames);
        if (entries.isEmpty()) {
            source.sendFeedback(Component.literal("Friend list is empty.").withStyle(ChatFormatting.GRAY));
            return;
        }
        source.sendFeedback(Component.literal("--- Friend List ---").withStyle(ChatFormatting.GOLD));
        for (String entry : entries) {
            source.sendFeedback(Component.literal("  " + entry).withStyle(ChatFormatting.AQUA));
        }
    }

    // ------------------------------------------------------------------
    // override
    // ------------------------------------------------------------------

    private static boolean executeOverrideAdd(String server, String option, String value) {
        // Find the field by config option name
        for (Field field : LibertyConfig.class.getFields()) {
            ConfigOption ann = field.getAnnotation(ConfigOption.class);
            // The option name matches without case, and the first annotated field with that name
            // is the one used.
            if (ann == null || !ann.name().equalsIgnoreCase(option)) {
                continue;
            }
            // Parse value based on field type
            Object parsed = parseValue(field.getType(), value);
            if (parsed == null) {
                return false;
            }
            // The override is stored under the Java field name, not the annotation name the user
            // typed, so override list shows field names.
            LibertyConfigManager.addServerOverride(server, field.getName(), parsed);
            return true;
        }
        return false;
    }

    private static Object parseValue(Class<?> type, String value) {
        if (type == boolean.class) {
            // Boolean parsing never fails: "true" or "on" in any case, or "1", give true, and any
            // other text such as "yes" gives false.
            return "true".equalsIgnoreCase(value) || "on".equalsIgnoreCase(value) || "1".equals(value);
        } else if (type == int.class) {
            try {
                // "20" gives 20, while "20x" or a number beyond int range throws and gives null.
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return value; // any other type keeps the raw string
        }
    }

    private static void executeOverrideList(FabricClientCommandSource source, @Nullable String server) {
        // Outer keys are servers and inner maps go from option key to value.
        Map<String, Map<String, Object>> overrides = LibertyConfigManager.getServerOverrides();
        // Only the whole map is checked for emptiness, so a server filter that matches nothing
        // still prints the header with no entries.
        if (overrides.isEmpty()) {
            source.sendFeedback(Component.literal("No per-server overrides configured.").withStyle(ChatFormatting.GRAY));
            return;
        }
        source.sendFeedback(Component.literal("--- Per-Server Overrides ---").withStyle(ChatFormatting.GOLD));
        for (Map.Entry<String, Map<String, Object>> serverEntry : overrides.entrySet()) {
            // The server filter ignores case, so EXAMPLE.host and example.host select the same
            // entry.
            if (server != null && !server.equalsIgnoreCase(serverEntry.getKey())) {
                continue;
            }
            source.sendFeedback(Component.literal(serverEntry.getKey() + ":").withStyle(ChatFormatting.AQUA));
            for (Map.Entry<String, Object> optEntry : serverEntry.getValue().entrySet()) {
                // Values print through string concatenation, so booleans show true or false and
                // parsed ints show their digits.
                source.sendFeedback(Component.literal("  " + optEntry.getKey() + " = " + optEntry.getValue()));
            }
        }
    }

    private static boolean executeOverridePreset(String server, String presetName) {
        // The preset name is tested with contains on the exact string, so unlike option names a
        // differently cased preset name is rejected.
        if (!LibertyConfig.PRESET_NAMES.contains(presetName)) {
            return false;
        }
        // "default" removes the server's overrides instead of writing any values.
        if ("default".equals(presetName)) {
            LibertyConfigManager.clearServerOverrides(server);
            return true;
        }
        for (Map.Entry<String, Object> entry : LibertyConfig.presetValues(presetName).entrySet()) {
            // Entries are added one at a time and nothing is cleared first, so options the preset
            // does not name keep any override already set for that server.
            LibertyConfigManager.addServerOverride(server, entry.getKey(), entry.getValue());
        }
        return true;
    }

    // ------------------------------------------------------------------
    // log / stats / diag
    // ------------------------------------------------------------------

    private static void executeLog(FabricClientCommandSource source) {
        // Events print in the order getAll returns them.
        List<LibertyEventLog.Event> events = LibertyEventLog.getAll();
        if (events.isEmpty()) {
            source.sendFeedback(Component.literal("No events recorded yet.").withStyle(ChatFormatting.GRAY));
            return;
        }
        source.sendFeedback(Component.literal("--- Liberty Event Log ---").withStyle(ChatFormatting.GOLD));
        for (LibertyEventLog.Event e : events) {
            // ALERT lines are red, WARN lines yellow, and any other level gray.
            ChatFormatting color = "ALERT".equals(e.level()) ? ChatFormatting.RED
                    : "WARN".equals(e.level()) ? ChatFormatting.YELLOW : ChatFormatting.GRAY;
            source.sendFeedback(Component.literal("[" + e.level() + "] " + e.title() + ": " + e.detail()).withStyle(color));
        }
    }

    private static void executeStats(FabricClientCommandSource source) {
        // Each counter is read once for its line, in the fixed order below.
        LibertyStats stats = LibertyConfigManager.getStats();
        source.sendFeedback(Component.literal("--- Liberty Stats ---").withStyle(ChatFormatting.GOLD));
        source.sendFeedback(Component.literal("Sounds throttled: " + stats.soundThrottled.get()));
        source.sendFeedback(Component.literal("Particles throttled: " + stats.particleThrottled.get()));
        source.sendFeedback(Component.literal("Titles throttled: " + stats.titleThrottled.get()));
        source.sendFeedback(Component.literal("Scoreboard updates throttled: " + stats.scoreboardThrottled.get()));
        source.sendFeedback(Component.literal("Entity spawn sounds throttled: " + stats.entityBurstThrottled.get()));
        source.sendFeedback(Component.literal("Explosion effects throttled: " + stats.explosionThrottled.get()));
        source.sendFeedback(Component.literal("Map data uploads throttled: " + stats.mapDataThrottled.get()));
        source.sendFeedback(Component.literal("Screen opens throttled: " + stats.screenThrottled.get()));
        source.sendFeedback(Component.literal("Chat lines collapsed: " + stats.chatCollapsed.get()));
        source.sendFeedback(Component.literal("Phishing warnings fired: " + stats.phishingFlagged.get()));
        source.sendFeedback(Component.literal("Macro exploits stripped: " + stats.macroStripped.get()));
        source.sendFeedback(Component.literal("Gamemode spoofs detected: " + stats.gamemodeSpoofs.get()));
        source.sendFeedback(Component.literal("Entity spike warnings: " + stats.entitySpikeWarnings.get()));
    }

    private static void executeDiag(FabricClientCommandSource source) {
        Minecraft mc = Minecraft.getInstance();
        source.sendFeedback(Component.literal("--- Liberty Diagnostics ---").withStyle(ChatFormatting.GOLD));

        // Connection info
        if (mc.getConnection() != null) {
            // Same accessor check as status, but here the result is coloured green when enforced
            // and red otherwise.
            boolean secure = mc.getConnection() instanceof ClientPacketListenerAccessor acc
                    && acc.liberty$enforcesSecureChat();
            source.sendFeedback(Component.literal("Secure Chat: " + (secure ? "ENFORCED" : "NOT ENFORCED"))
                    .withStyle(secure ? ChatFormatting.GREEN : ChatFormatting.RED));
        } else {
            source.sendFeedback(Component.literal("Connection: not connected").withStyle(ChatFormatting.GRAY));
        }

        // Config info
        source.sendFeedback(Component.literal("Config Version: " + LibertyConfigManager.get().version));
        // Both lines call get() again, so they reflect the config as it is at this moment.
        source.sendFeedback(Component.literal("Config Hash: " + LibertyConfigManager.get().configHash()));
        String currentServer = LibertyConfigManager.getCurrentServer();
        // A null current server prints as (none).
        source.sendFeedback(Component.literal("Current Server: " + (currentServer != null ? currentServer : "(none)")));
        // Counts servers that have override maps, not individual options, so two overridden
        // options on one server count as 1.
        source.sendFeedback(Component.literal("Active Overrides: " + LibertyConfigManager.getServerOverrides().size()));

        source.sendFeedback(Component.literal(""));

        // Mixin status
        List<String> failedMixins = MixinApplianceTracker.failedToApply();
        // Shows applied over attempted, so 40/42 would mean two did not apply. The names of those
        // that failed come from failedToApply.
        source.sendFeedback(Component.literal("Mixins woven: " + MixinApplianceTracker.appliedCount() + "/" + MixinApplianceTracker.attemptedCount()));
        // The success line depends only on the failure list being empty, not on the two counts
        // being equal.
        if (failedMixins.isEmpty()) {
            source.sendFeedback(Component.literal("All attempted mixins applied successfully.").withStyle(ChatFormatting.GREEN));
        } else {
            source.sendFeedback(Component.literal("Failed to apply: " + String.join(", ", failedMixins)).withStyle(ChatFormatting.RED));
        }

        source.sendFeedback(Component.literal(""));
        // Points to the two commands that hold the detail this summary leaves out.
        source.sendFeedback(Component.literal("Use /liberty stats for throttling/detection counters").withStyle(ChatFormatting.GRAY));
        source.sendFeedback(Component.literal("Use /liberty status for feature toggle state").withStyle(ChatFormatting.GRAY));
    }
}
