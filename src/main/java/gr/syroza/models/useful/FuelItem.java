/*
 * Holds one fuel price entry for a station: identifiers, name, address, brand, position, distance,
 * fuel type and price. Each field is a String or a boxed number or flag, so default Java
 * serialization can write the whole object. Position and distance are strings, so any numeric use
 * needs parsing by the caller.
 */
package gr.syroza.models.useful;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so Java computes one from the class's shape. Adding, removing
 * or retyping a field therefore makes FuelItem objects serialized earlier fail to deserialize.
 */
public class FuelItem implements Serializable {
    private String ID;
    private String StationCode;
    private String Name;
    private String FullAddress;
    private String PostCode;
    private String Brand;
    private String PosX;
    private String PosY;
    private String Distance;
    /**
     * ExactGeocoding, FuelTypeGroupID and Price are wrapper types that start null. Assigning a
     * getter result to a primitive while it is unset, such as double p = item.getPrice(), throws
     * NullPointerException.
     */
    private Boolean ExactGeocoding;
    private Integer FuelTypeGroupID;
    private String FuelType;
    private Double Price;
    private String LastUpdate;

    public String getID() {
        return ID;
    }

    /**
     * The parameter has the same name as the field, so this.ID is required here. A bare ID = ID
     * would assign the parameter to itself and leave the field unchanged.
     */
    public void setID(String ID) {
        this.ID = ID;
    }

    public String getStationCode() {
        return StationCode;
    }

    public void setStationCode(String stationCode) {
        StationCode = stationCode;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getFullAddress() {
        return FullAddress;
    }

    public void setFullAddress(String fullAddress) {
        FullAddress = fullAddress;
    }

    public String getPostCode() {
        return PostCode;
    }

    public void setPostCode(String postCode) {
        PostCode = postCode;
    }

    public String getBrand() {
        return Brand;
    }

    public void setBrand(String brand) {
        Brand = brand;
    }

    public String getPosX() {
        return PosX;
    }

    public void setPosX(String posX) {
        PosX = posX;
    }

    public String getPosY() {
        return PosY;
    }

    public void setPosY(String posY) {
        PosY = posY;
    }

    public String getDistance() {
        return Distance;
    }

    public void setDistance(String distance) {
        Distance = distance;
    }

    public Boolean getExactGeocoding() {
        return ExactGeocoding;
    }

    public void setExactGeocoding(Boolean exactGeocoding) {
        ExactGeocoding = exactGeocoding;
    }

    public Integer getFuelTypeGroupID() {
        return FuelTypeGroupID;
    }

    public void setFuelTypeGroupID(Integer fuelTypeGroupID) {
        FuelTypeGroupID = fuelTypeGroupID;
    }

    public String getFuelType() {
        return FuelType;
    }

    public void setFuelType(String fuelType) {
        FuelType = fuelType;
    }

    public Double getPrice() {
        return Price;
    }

    public void setPrice(Double price) {
        Price = price;
    }

    public String getLastUpdate() {
        return LastUpdate;
    }

    public void setLastUpdate(String lastUpdate) {
        LastUpdate = lastUpdate;
    }
}
