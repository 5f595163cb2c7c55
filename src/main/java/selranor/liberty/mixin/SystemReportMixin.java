package selranor.liberty.mixin;

import java.util.regex.Pattern;

import net.minecraft.SystemReport;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import selranor.liberty.config.LibertyConfigManager;

@Mixin(SystemReport.class)
public abstract class SystemReportMixin {
    @Inject(method = "appendToCrashReportString", at = @At("TAIL"), remap = false)
    private void liberty$redactPii(StringBuilder builder, CallbackInfo ci) {
        if (!LibertyConfigManager.get().redactCrashReportPii) {
            return;
        }
        String redacted = builder.toString();

        String userHome = System.getProperty("user.home");
        String userName = System.getProperty("user.name");

        if (userHome != null && !userHome.isEmpty()) {
            // The home path is replaced first. A path that contains the username then becomes a
            // single placeholder, not a path with a user token inside it.
            redacted = redacted.replace(userHome, "<redacted-home>");
        }

        // Only redact a username of sufficient length. A short name would otherwise match ordinary
        // words and corrupt the report; the home-path replacement above already covers the username
        // where it appears inside the home directory path.
        if (userName != null && userName.length() >= 4) {
            // The lookarounds stop a match inside longer words: "alex" is not redacted in
            // "alexander". Pattern.quote makes characters such as "." literal.
            redacted = Pattern.compile("(?<!\\w)" + Pattern.quote(userName) + "(?!\\w)")
                .matcher(redacted).replaceAll("<redacted-user>");
        }

        // The same builder instance is rewritten in place, since that is the object the report is
        // read from.
        builder.setLength(0);
        builder.append(redacted);
    }
}
