/*
 * Stand-in for Fabric Loader's ClientModInitializer, which no reachable registry serves: only the
 * member this mod calls. The real loader supplies this type, so the mod jar leaves it out.
 */
package net.fabricmc.api;

public interface ClientModInitializer {
    void onInitializeClient();
}
