package gr.syroza.models.useful;

import java.util.List;

/**
 * One group of ferry routes. Type 0 is the outward trip, any other value the return trip.
 */
public class UsefulRouteItem {

    private int Type;
    private List<Route> Routes;

    public int getType() {
        return Type;
    }

    public List<Route> getRoutes() {
        return Routes;
    }
}
