package gr.syroza.models.other;

/**
 * Item type of the NearMe answer. Nothing reads its content, so no field is mapped.
 */
public class NearMeItem {
}
