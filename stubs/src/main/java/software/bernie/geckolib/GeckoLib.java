// Stand-in for GeckoLib 4's GeckoLib (GeckoLib is not served here).
package software.bernie.geckolib;

public class GeckoLib {
    private static boolean initialized;

    public static void initialize() { initialized = true; }

    public static boolean isInitialized() { return initialized; }
}
