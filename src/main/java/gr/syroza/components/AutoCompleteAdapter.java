/*
 * Feeds an autocomplete text field with suggestion strings. getFilter builds a Filter:
 * performFiltering asks AutocompleteComponent for category or region matches, picked by the type
 * string given at construction, and publishResults replaces the adapter's items with those
 * matches. getView renders each item into autocomplete_item. The list field carries the last
 * computed matches from performFiltering into the results.
 */
package gr.syroza.components;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import gr.syroza.R;
import gr.syroza.utils.Constants;

import java.util.List;

public class AutoCompleteAdapter extends ArrayAdapter<String> implements Filterable {

    private AutocompleteComponent autocompleteComponent;
    private List<String> list;
    private String type;
    private Context context;



    /**
     * resource goes to ArrayAdapter, but getView inflates its own layout instead.
     */
    public AutoCompleteAdapter(Context context, int resource,AutocompleteComponent autocompleteComponent, String type) {
        super(context, resource);
        this.autocompleteComponent = autocompleteComponent;
        this.type = type;
        this.context = context;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;

        view = inflater.inflate(R.layout.autocomplete_item, null);

        TextView textView = (TextView) view.findViewById(R.id.item);
        TextView secondTextView = (TextView) view.findViewById(R.id.item2);

        // Rows come from the adapter's own items, which change only on the UI thread.
        if(position<getCount()) {
            textView.setText(getItem(position));
        }

        // The second text view is shown only when exactly one suggestion is present, that is at
        // position 0 of a one-item list.
        if(position==getCount()-1 && getCount() == 1)
            secondTextView.setVisibility(View.VISIBLE);

        return view;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Android's Filter runs performFiltering on a worker thread, so the prefix
                // searches run off the UI thread.
                if (constraint != null) {
                    Log.d("Filter",constraint.toString());
                    // type must equal one of the two SearchType values for a fresh lookup;
                    // otherwise list keeps whatever the previous lookup left in it.
                    if(type.equals(Constants.SearchType.CATEGORIES.getType()))
                        list = autocompleteComponent.getPredictiveListCategories(constraint.toString());
                    else if(type.equals(Constants.SearchType.REGIONS.getType()))
                         list = autocompleteComponent.getPredictiveListRegions(constraint.toString());

                    FilterResults filterResults = new FilterResults();
                    filterResults.values = list;
                    filterResults.count = list.size();
                    return filterResults;
                }
                // A null constraint yields empty results, which publishResults then ignores.
                return  new FilterResults();
            }
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                List<String> filterList = (List<String>) results.values;
                // With zero matches the previous suggestions stay in place rather than being
                // cleared.
                if (results != null && results.count > 0) {
                    clear();
                    for (String p : filterList) {
                        add(p);
                    }
                    notifyDataSetChanged();
                }
            }
        };
        return filter;
    }
}
