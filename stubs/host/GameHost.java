/*
 * Stand-in for the loader and the game, which are host programs and are not rebuilt here. As the
 * loader does, it reads fabric.mod.json, creates the client entrypoint and calls
 * onInitializeClient; as the game does, it then asks for the visibility mask of each section file
 * named on the command line and prints it in hex. Left out of the mod jar.
 */
package host;

import ave.engine.NativeBridge;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import net.fabricmc.api.ClientModInitializer;

public final class GameHost {
    public static void main(String[] args) throws Exception {
        String modJson;
        try (InputStream in = GameHost.class.getResourceAsStream("/fabric.mod.json")) {
            modJson = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher client = Pattern.compile("\"client\"\\s*:\\s*\\[\\s*\"([^\"]+)\"").matcher(modJson);
        if (!client.find()) {
            throw new IllegalStateException("fabric.mod.json names no client entrypoint");
        }
        ClientModInitializer mod = (ClientModInitializer) Class.forName(client.group(1)).getDeclaredConstructor().newInstance();
        mod.onInitializeClient();

        for (String file : args) {
            long mask = NativeBridge.computeSectionVisibility(Files.readAllBytes(Path.of(file)));
            System.out.println(file + " " + Long.toHexString(mask));
        }
    }
}
