// Stand-in for Forge 47's SimpleChannel (Forge is not served here): a message sent to a joined player is encoded,
// decoded and handed to its handler, as the client receives it.
package net.minecraftforge.network.simple;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;

public class SimpleChannel {
    private record Message<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {}

    private final ResourceLocation name;
    private final Map<Class<?>, Message<?>> messages = new HashMap<>();

    public SimpleChannel(ResourceLocation name) { this.name = name; }

    public boolean handles(Class<?> type) { return messages.containsKey(type); }

    public <M> void registerMessage(int index, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        // The index and direction are ignored; a message is found by its class alone.
        if (messages.putIfAbsent(type, new Message<>(encoder, decoder, handler)) != null)
            throw new IllegalArgumentException("Message " + type + " is already registered on " + name);
    }

    @SuppressWarnings("unchecked")
    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        Message<M> registration = (Message<M>) messages.get(message.getClass());
        if (registration == null) throw new IllegalArgumentException("Unregistered message " + message.getClass() + " on " + name);
        if (target.player() == null || target.player().f_8906_ == null) return;
        FriendlyByteBuf buffer = new FriendlyByteBuf();
        registration.encoder().accept(message, buffer);
        NetworkEvent.Context context = new NetworkEvent.Context();
        // The handler runs at once on the calling thread with the decoded copy and a blank
        // context, where Forge delivers it later on the receiving side.
        registration.handler().accept(registration.decoder().apply(buffer), () -> context);
    }
}
