package gr.syroza.models.other;

import java.util.List;

/**
 * The autocomplete data of one container ("categories" or "regions") at a version. A categories
 * container fills Categories and a regions container fills Regions; the other list stays null.
 */
public class PredictiveSearchItem {

    private String ContainerName;
    private int AtVersion;
    private List<Category> Categories;
    private List<Region> Regions;

    public String getContainerName() {
        return ContainerName;
    }

    public int getAtVersion() {
        return AtVersion;
    }

    public List<Category> getCategories() {
        return Categories;
    }

    public List<Region> getRegions() {
        return Regions;
    }
}
