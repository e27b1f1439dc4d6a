// Stand-in for GeckoLib 4's AnimationProcessor (GeckoLib is not served here): the model's bones by name.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;

public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, GeoBone> bones = new LinkedHashMap<>();

    public GeoBone getBone(String name) { return bones.get(name); }

    public void registerBone(GeoBone bone) { bones.put(bone.getName(), bone); }

    public Collection<GeoBone> getRegisteredBones() { return bones.values(); }
}
