// Stand-in for Forge 47's NetworkRegistry (Forge is not served here): the channels, each checked to accept its
// own protocol version on both sides.
package net.minecraftforge.network;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    private static final Map<ResourceLocation, SimpleChannel> CHANNELS = new LinkedHashMap<>();

    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAcceptedVersions, Predicate<String> serverAcceptedVersions) {
        String protocol = version.get();
        // Tested once at creation against the channel's own version; Forge tests these predicates
        // against the other side's version when connecting.
        if (!clientAcceptedVersions.test(protocol) || !serverAcceptedVersions.test(protocol))
            throw new IllegalStateException("Channel " + name + " does not accept its own version " + protocol);
        SimpleChannel channel = new SimpleChannel(name);
        if (CHANNELS.putIfAbsent(name, channel) != null) throw new IllegalStateException("Duplicate channel " + name);
        return channel;
    }

    public static Map<ResourceLocation, SimpleChannel> channels() { return CHANNELS; }
}
