/*
 * Lists named setting presets, each with a display label; toString returns that label, so anything
 * that shows the enum as text shows it.
 */
package selranor.liberty.gui;

enum Preset {
    CUSTOM("Custom — no preset applied"),
    STREAMER_MAX("Streamer Max — maximum streamer privacy"),
    PRIVACY_MAX("Privacy Max — maximum data privacy"),
    GRIEFING_DEFENSE("Griefing Defense — maximum anti-spam, anti-grief, anti-phishing"),
    RESET_DEFAULTS("Reset All — restore factory defaults");

    private final String label;
    Preset(final String label) { this.label = label; }
    @Override public String toString() { return label; }
}
