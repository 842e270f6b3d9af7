package gr.syroza.utils;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * One row per string for the drop-down lists. Each row's text goes into the view with id
 * android.R.id.text1 inside the given row layout, the id that android.R.layout.simple_list_item_1
 * uses too, so either kind of row layout can be passed.
 */
public class DropDownAdapter extends ArrayAdapter<String> {


    public DropDownAdapter(Context context, int resource, String[] items) {
        super(context, resource, android.R.id.text1, items);
    }


    public DropDownAdapter(Context context, int resource, List<String> items) {
        super(context, resource, android.R.id.text1, items);
    }
}
