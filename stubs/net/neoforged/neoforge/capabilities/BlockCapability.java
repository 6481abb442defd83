// Stand-in for NeoForge's block capabilities (host): a capability named by the type it hands out.
package net.neoforged.neoforge.capabilities;

public record BlockCapability<T, C>(String name, Class<T> type) {
}
