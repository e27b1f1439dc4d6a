// Stand-in for GeckoLib 4's GeoBone (GeckoLib is not served here): a named bone with rotation, scale and
// hidden state.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

public class GeoBone {
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private float rotX, rotY;
    private float scaleX = 1F, scaleY = 1F, scaleZ = 1F;
    private boolean hidden;

    /**
     * Unlike GeckoLib's, this constructor takes only a name, no parent bone.
     */
    public GeoBone(String name) { this.name = name; }

    public String getName() { return name; }
    public List<GeoBone> getChildBones() { return children; }

    public boolean isHidden() { return hidden; }
    public void setHidden(boolean hidden) { this.hidden = hidden; }

    public float getRotX() { return rotX; }
    public float getRotY() { return rotY; }
    public void setRotX(float value) { this.rotX = value; }
    public void setRotY(float value) { this.rotY = value; }

    public float getScaleX() { return scaleX; }
    public float getScaleY() { return scaleY; }
    public void setScaleX(float value) { this.scaleX = value; }
    public void setScaleY(float value) { this.scaleY = value; }
    public void setScaleZ(float value) { this.scaleZ = value; }

    /** Back to the rest pose at the start of a frame. */
    public void resetState() {
        rotX = rotY = 0F;
        scaleX = scaleY = scaleZ = 1F;
        hidden = false;
    }
}
