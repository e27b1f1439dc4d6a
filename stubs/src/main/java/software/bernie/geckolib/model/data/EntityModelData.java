// Stand-in for GeckoLib 4's EntityModelData (GeckoLib is not served here): an entity's head angles in a frame.
package software.bernie.geckolib.model.data;

public record EntityModelData(boolean isSitting, boolean isChild, float netHeadYaw, float headPitch) {
}
