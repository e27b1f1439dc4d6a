// Stand-in for GeckoLib 4's DataTicket (GeckoLib is not served here): a typed key for render-time data.
package software.bernie.geckolib.core.object;

public class DataTicket<D> {
    private final String id;

    public DataTicket(String id) { this.id = id; }

    @Override
    public String toString() { return id; }
}
