package gr.syroza.models;

import java.util.ArrayList;

/**
 * One group of the drawer's expandable list: a title and its child rows. A group without
 * children has an empty subtitle list.
 */
public class NavListItem {

    private String title;
    private ArrayList<String> subtitles = new ArrayList<>();

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public ArrayList<String> getSubtitles() {
        return subtitles;
    }

    public void setSubtitles(ArrayList<String> subtitles) {
        this.subtitles = subtitles;
    }
}
