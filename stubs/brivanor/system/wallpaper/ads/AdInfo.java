// Stand-in for an ad network entry: names a network, a placement and a unit id; no network ever fills here.
package brivanor.system.wallpaper.ads;

/** One ad source tried by {@link AdLoader}, in list order. */
public class AdInfo {
    final String network;
    final String placement;
    final String unitId;

    public AdInfo(String network, String placement, String unitId) {
        this.network = network;
        this.placement = placement;
        this.unitId = unitId;
    }

    public AdInfo(String network, String placement, int unitId) {
        this(network, placement, String.valueOf(unitId));
    }

    /** Network and unit id only, without a placement. */
    public AdInfo(String network, String unitId) {
        this(network, null, unitId);
    }
}
