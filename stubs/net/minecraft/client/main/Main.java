// Stand-in for the game's main class: boots the client, joins the server named on the command
// line, takes each line of standard input as chat typed into the chat screen (or, while a confirm
// screen is open, "yes" or "no" as its answer), ticks the client after each line, and leaves the
// server at the end of input. A stand-in DoH server on this machine answers the mod's DNS-over-HTTPS
// lookups.
package net.minecraft.client.main;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.ConfirmScreen;

public final class Main {
    private Main() {
    }

    public static void main(String[] args) throws IOException {
        String address = args.length > 0 ? args[0] : "localhost";
        String playerName = args.length > 1 ? args[1] : "Steve";
        // DNS-over-HTTPS lookups go to the stand-in DoH server on this machine, never outside.
        if (System.getProperty("liberty.dohEndpoint") == null) {
            System.setProperty("liberty.dohEndpoint", dns.DohServer.start().endpoint());
        }
        Minecraft minecraft = Minecraft.start();
        minecraft.joinServer(address, playerName);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = in.readLine()) != null) {
            if (minecraft.gui.screen() instanceof ConfirmScreen confirm && line.matches("(?i)yes|no")) {
                confirm.click(line.equalsIgnoreCase("yes"));
            } else {
                minecraft.typeChat(line);
            }
            minecraft.tick();
        }
        minecraft.disconnect();
        System.exit(0);
    }
}
