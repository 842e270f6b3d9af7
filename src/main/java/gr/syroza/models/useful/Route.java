/*
 * Holds one ferry trip's ports, ship, company and the departure and arrival moments, each kept as
 * the raw string received.
 */
package gr.syroza.models.useful;

/**
 * One ferry trip. Dates come as "/Date(milliseconds)/" and times as "HH:mm".
 */
public class Route {

    private String Departure;
    private String Arrival;
    /**
     * Each moment is split into a date field and a time field, so both must be combined to get a
     * full departure or arrival.
     */
    private String DepartureDate;
    private String DepartureTime;
    private String ArrivalDate;
    private String ArrivalTime;
    private String ShipName;
    private String Company;

    public String getDeparture() {
        return Departure;
    }

    public String getArrival() {
        return Arrival;
    }

    public String getDepartureDate() {
        return DepartureDate;
    }

    public String getDepartureTime() {
        return DepartureTime;
    }

    public String getArrivalDate() {
        return ArrivalDate;
    }

    public String getArrivalTime() {
        return ArrivalTime;
    }

    public String getShipName() {
        return ShipName;
    }

    public String getCompany() {
        return Company;
    }
}
