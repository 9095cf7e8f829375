/*
 * Runs client startup so the native visibility backend is loaded and checked.
 */
package ave.engine;

import net.fabricmc.api.ClientModInitializer;

public class AveHybridMod implements ClientModInitializer {
    @Override
    public void onInitializeClient() {
        NativeBridge.init();
    }
}
