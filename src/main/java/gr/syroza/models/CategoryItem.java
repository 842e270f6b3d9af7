package gr.syroza.models;

/**
 * One tile of the home category grid. id is the category searched directly, parentId the category
 * whose sub-list is opened; -1 means none. Items are compared by identity.
 */
public class CategoryItem {

    private String name;
    private int resource;
    private String key;
    private int id;
    private int parentId;

    public CategoryItem(String name, int resource, String key, int id, int parentId) {
        this.name = name;
        this.resource = resource;
        this.key = key;
        this.id = id;
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public int getResource() {
        return resource;
    }

    public String getKey() {
        return key;
    }

    public int getId() {
        return id;
    }

    public int getParentId() {
        return parentId;
    }
}
