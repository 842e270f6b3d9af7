package gr.syroza.models.other;

import java.util.List;

/**
 * A category of the CategoriesList answer with its child categories, which have the same shape.
 */
public class CategoriesListItem {

    private int ID;
    private String Description;
    private List<CategoriesListItem> ChildCategories;

    public int getID() {
        return ID;
    }

    public String getDescription() {
        return Description;
    }

    public List<CategoriesListItem> getChildCategories() {
        return ChildCategories;
    }
}
