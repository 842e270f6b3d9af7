package gr.syroza.models;

import java.util.List;

/**
 * The parsed ItemsContainer of one answer: its Items, Sponsor and Filters. Each part stays null
 * when the answer does not carry it.
 */
public class Container<T> {

    private List<T> items;
    private Sponsor sponsor;
    private List<Filter> filters;

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public Sponsor getSponsor() {
        return sponsor;
    }

    public void setSponsor(Sponsor sponsor) {
        this.sponsor = sponsor;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    public void setFilters(List<Filter> filters) {
        this.filters = filters;
    }
}
