package gr.syroza.models.other;

/**
 * Item type of the DynamicCategories answer. Nothing reads its content, so no field is mapped.
 */
public class DynamicCategoryItem {
}
