// Stand-in for GeckoLib 4's GeoModel (GeckoLib is not served here): the bones of the geo file and the animation
// names and lengths of the animation file, read once through the client's resources.
package software.bernie.geckolib.model;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;
import software.bernie.geckolib.core.animation.AnimationState;

public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private List<GeoBone> topLevelBones;
    private Map<String, Integer> animationTicks;

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public AnimationProcessor<T> getAnimationProcessor() { return processor; }

    public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {}

    private static JsonObject read(ResourceLocation location) {
        try (Reader reader = new InputStreamReader(Minecraft.m_91087_().getResourceManager().m_215595_(location), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException error) {
            throw new UncheckedIOException("Unable to find model file: " + location, error);
        }
    }

    public List<GeoBone> getBakedModel(T animatable) {
        // Built once per model object from the first animatable's resource, so later animatables
        // reuse these bones even if getModelResource names another file.
        if (topLevelBones != null) return topLevelBones;
        topLevelBones = new ArrayList<>();
        JsonObject geometry = read(getModelResource(animatable)).getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
        Map<String, GeoBone> bones = new HashMap<>();
        for (JsonElement element : geometry.getAsJsonArray("bones")) {
            JsonObject json = element.getAsJsonObject();
            GeoBone bone = new GeoBone(json.get("name").getAsString());
            bones.put(bone.getName(), bone);
            processor.registerBone(bone);
            if (json.has("parent")) bones.get(json.get("parent").getAsString()).getChildBones().add(bone);
            else topLevelBones.add(bone);
        }
        return topLevelBones;
    }

    /** The animation's length in ticks, or -1 when the animation file has no such animation. */
    public int animationTicks(T animatable, String name) {
        if (animationTicks == null) {
            animationTicks = new HashMap<>();
            read(getAnimationResource(animatable)).getAsJsonObject("animations").entrySet().forEach(entry -> {
                JsonElement length = entry.getValue().getAsJsonObject().get("animation_length");
                // Seconds become ticks at 20 per second, 1.5 giving 30; an animation with no
                // animation_length gets 0, where GeckoLib works its length out from the keyframes.
                animationTicks.put(entry.getKey(), length == null ? 0 : Math.round(length.getAsFloat() * 20F));
            });
        }
        return animationTicks.getOrDefault(name, -1);
    }
}
