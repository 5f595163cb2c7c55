// Stand-in for Minecraft's SystemReport, the system details section of a crash report.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;

public class SystemReport {
    private final Map<String, String> entries = new LinkedHashMap<>();

    public SystemReport() {
        // Only three details are set here, and the version is fixed; Minecraft's own report
        // gathers many more system details, such as memory and CPU.
        setDetail("Minecraft Version", "1.21");
        setDetail("Operating System", System.getProperty("os.name") + " (" + System.getProperty("os.arch") + ")");
        setDetail("Java Version", System.getProperty("java.version"));
    }

    public void setDetail(String name, String value) {
        entries.put(name, value);
    }

    public void appendToCrashReportString(StringBuilder builder) {
        builder.append("-- System Details --\nDetails:");
        entries.forEach((name, value) -> builder.append("\n\t").append(name).append(": ").append(value));
    }
}
