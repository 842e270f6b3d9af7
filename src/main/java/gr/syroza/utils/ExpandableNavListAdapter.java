/*
 * Feeds the drawer's ExpandableListView with group and child rows read straight from the
 * NavListItem list passed in. The adapter keeps that list rather than a copy, so later changes to
 * it show once the view is told the data changed. Each row is inflated only when the list offers
 * no view to reuse, then gets its text set.
 */
package gr.syroza.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import gr.syroza.R;
import gr.syroza.models.NavListItem;

import java.util.ArrayList;

/**
 * The navigation drawer's list: one group per NavListItem, titled with its title, in the order
 * given, and one child per subtitle. Items without subtitles are groups with no children.
 */
public class ExpandableNavListAdapter extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<NavListItem> items;


    public ExpandableNavListAdapter(Context context, ArrayList<NavListItem> items) {
        this.context = context;
        this.items = items;
    }


    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<String> subtitles = items.get(groupPosition).getSubtitles();
        // setSubtitles can replace the default empty list with null, so null counts as no
        // children.
        return subtitles == null ? 0 : subtitles.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Has no null check; the list asks only for positions below getChildrenCount, which is 0
        // for null subtitles.
        return items.get(groupPosition).getSubtitles().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they shift whenever items change, hence hasStableIds returns
        // false.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unique only within one group; children of different groups share ids 0, 1, 2 and so on.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing the parent with attachToRoot false applies the row's layout params without
            // attaching it; the list attaches the returned view itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_list_group, parent, false);
        }
        TextView title = (TextView) convertView.findViewById(R.id.nav_group_title);
        title.setText(items.get(groupPosition).getTitle());
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.nav_list_item, parent, false);
        }
        TextView subtitle = (TextView) convertView.findViewById(R.id.nav_item_title);
        // Reads through getChild, so the row shows the same string the list hands to click
        // listeners.
        subtitle.setText((String) getChild(groupPosition, childPosition));
        return convertView;
    }

    /**
     * Children must be selectable, or the list never reports a click on a language.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
