/*
 * Shows filter choices grouped under section headers and keeps a pending selection that the
 * hosting ResultScreenActivity receives only when a button is pressed. onActivityCreated copies
 * the activity's current selection, then walks the Filter list from the arguments. It turns each
 * run of filters with the same group into a header row plus one row holding all of that run's
 * filters, and records each run's texts in sectionedFilters. Tapping a filter text toggles it in
 * applyFilters and in the group list at the same index in applySectionedFilters. Clear empties
 * both lists and Update hands them over, and either button then calls onFilterApplied.
 */
package gr.syroza.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.syroza.R;
import gr.syroza.activities.ResultScreenActivity;
import gr.syroza.models.Filter;
import gr.syroza.utils.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FilterListFragment extends Fragment {

    private ListView filterList;
    /**
     * Row models for the adapter, in pairs: a section header followed by the item row for that
     * group. Their ids equal their positions.
     */
    private ArrayList<FilterWrapper> filterWrappers = new ArrayList<>();
    ResultScreenActivity parentActivity;
    private FilterListAdapter adapter;
    private Button clearFilters;
    private Button updateFilters;
    private View rootView;
    /**
     * Every filter text view made by getView, kept so Clear can reset their backgrounds; each
     * getView call adds new views here, including for rows drawn before.
     */
    private ArrayList<View> filterTextviews = new ArrayList<>();

    /**
     * Filter texts per group in display order, one inner list per header; getGroupIndex searches
     * it to map a text to its group index.
     */
    ArrayList<ArrayList<String>> sectionedFilters = new ArrayList<>();
    /**
     * Pending selection of filter texts; it changes on each tap and reaches the activity only
     * through the Clear or Update buttons.
     */
    private ArrayList<String> applyFilters;
    /**
     * Pending selection split by group: the inner list at index i holds the selected texts of
     * group i of sectionedFilters.
     */
    ArrayList<ArrayList<String>> applySectionedFilters = new ArrayList<>();

    /**
     * The grouping in onActivityCreated starts a new section at every group change, so filters of
     * one group are expected to sit next to each other in this list.
     */
    public static FilterListFragment newInstance(ArrayList<Filter> filters) {
        FilterListFragment f = new FilterListFragment();

        Bundle args = new Bundle();
        args.putSerializable("filters", filters);
        f.setArguments(args);

        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only inflates and looks up views; listeners and data are set up in onActivityCreated.
        rootView = inflater.inflate(R.layout.filter_list_fragment, container, false);

        filterList = rootView.findViewById(R.id.filterList);
        clearFilters = rootView.findViewById(R.id.clearFilters);
        updateFilters = rootView.findViewById(R.id.updateFilters);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any host other than a ResultScreenActivity makes this cast throw ClassCastException.
        parentActivity = ((ResultScreenActivity) getActivity());
        // Only the outer lists are copied, so adding or removing here leaves the activity's outer
        // lists alone until a button hands these over; the inner group lists are the same objects
        // the activity returned.
        applyFilters = new ArrayList<>(parentActivity.getFilterStrings());
        applySectionedFilters = new ArrayList<>(parentActivity.getSectionedFilters());

        clearFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilters.clear();
                applySectionedFilters.clear();

                // Resets every text view made so far, on screen or not, to the unselected colour.
                for (View textv : filterTextviews) {
                    textv.setBackgroundColor(getResources().getColor(R.color.filterItemBg));
                }
                // The setters run before onFilterApplied so the activity applies the new, empty
                // selection.
                parentActivity.setFilterStrings(applyFilters);
                parentActivity.setSectionedFilters(applySectionedFilters);

                ((ResultScreenActivity) getActivity()).onFilterApplied();

            }
        });

        updateFilters.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same hand-over as Clear but with the current selection: setters first, then
                // onFilterApplied.
                parentActivity.setFilterStrings(applyFilters);
                parentActivity.setSectionedFilters(applySectionedFilters);
                ((ResultScreenActivity) getActivity()).onFilterApplied();
            }
        });

        // Example: filters with groups A, A, B give header A (id 0), one item row with both A
        // filters (id 1), header B (id 2), an item row with the B filter (id 3), and
        // sectionedFilters [[A1, A2], [B1]].
        ArrayList<Filter> filters = (ArrayList<Filter>) getArguments().getSerializable("filters");
        String filterCategory = "";
        // Prevents pushing a group list at the first group change, when nothing is collected yet;
        // each later change pushes the finished previous group.
        boolean hasPassedFirstGroup = false;
        ArrayList<String> sectionedFilter = new ArrayList<>();

        long wrapperId = 0;
        for(Filter f : filters)
        {
            if(!f.getFilterGroup().equals(filterCategory))
            {
                filterCategory = f.getFilterGroup();
                // A header row gets an empty Filter; only its name is shown.
                Filter filter = new Filter();
                FilterWrapper fw = new FilterWrapper();
                fw.setName(filterCategory);
                fw.setFilter(filter);
                fw.setSection(true);
                fw.setId(wrapperId);
                filterWrappers.add(fw);

                // The item row follows its header at once; the append at the end of the loop adds
                // every filter of the group, this one included, to its filters list.
                FilterWrapper filterWrapper = new FilterWrapper();
                filterWrapper.setFilter(f);
                filterWrapper.setId(wrapperId+1);
                filterWrappers.add(filterWrapper);

                // Two ids per group keep each id equal to its position in filterWrappers.
                wrapperId += 2;

                if(hasPassedFirstGroup)
                {
                    sectionedFilters.add(sectionedFilter);
                    sectionedFilter = new ArrayList<>();
                }
                hasPassedFirstGroup = true;
            }
            sectionedFilter.add(f.getText());

            // The last wrapper is always the current group's item row, since every header is
            // immediately followed by one.
            filterWrappers.get(filterWrappers.size()-1).getFilters().add(f);
        }

        // Pushes the last group, which no later group change would push; an empty filter list
        // leaves one empty group list and no rows.
        sectionedFilters.add(sectionedFilter);

        adapter = new FilterListAdapter(getActivity(), filterWrappers);
        filterList.setAdapter(adapter);

        // When the activity has no per-group selection yet, one empty list per group is made so
        // indexes from getGroupIndex can be used on applySectionedFilters.
        if(applySectionedFilters.size() == 0)
        {
            for(int i=0;i<sectionedFilters.size();i++)
                applySectionedFilters.add(new ArrayList<String>());
        }
    }

    /**
     * Single-method callback for an applied filter selection; the buttons call a method of the
     * same name directly on ResultScreenActivity.
     */
    public interface FilterListener{

        void onFilterApplied();
    }


    /**
     * Row model of two kinds: a header (isSection true) showing name, or an item row whose filters
     * list holds every filter of one group, with filter set to that group's first filter.
     */
    public class FilterWrapper {
        private Filter filter;
        private boolean isSection = false;
        private long id;
        /**
         * Filters drawn in an item row; getView sorts this list in place by text length.
         */
        private ArrayList<Filter> filters = new ArrayList<>();
        private String name;

        public Filter getFilter() {
            return filter;
        }

        public void setFilter(Filter filter) {
            this.filter = filter;
        }

        public boolean isSection() {
            return isSection;
        }

        public void setSection(boolean section) {
            isSection = section;
        }

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public ArrayList<Filter> getFilters() {
            return filters;
        }

        public void setFilters(ArrayList<Filter> filters) {
            this.filters = filters;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Orders Filter objects by ascending text length; subtracting two non-negative lengths cannot
     * overflow. Example: texts of 3 and 10 characters give -7, so the shorter comes first.
     */
    public class StringLengthComparator implements Comparator{
        @Override
        public int compare(Object obj1, Object obj2) {
            Filter filter1 = (Filter) obj1;
            Filter filter2 = (Filter) obj2;

            return (filter1.getText().length()- filter2.getText().length());
        }
    }

    public class FilterListAdapter extends BaseAdapter {

        private final String TAG = FilterListAdapter.class.getSimpleName();
        LayoutInflater inflater;
        protected ArrayList<FilterWrapper> filterWrappers;
        Context context;

        public FilterListAdapter(Context context, ArrayList<FilterWrapper> filterwrappers) {
            // Keeps the caller's list itself, not a copy.
            filterWrappers = filterwrappers;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return filterWrappers.size();
        }

        @Override
        public Object getItem(int position) {
            return filterWrappers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Equals the position, given how ids are assigned during grouping.
            return filterWrappers.get(position).getId();
        }

        // Index of the first filter group containing the given filter text, or -1
        private int getGroupIndex(String filterString)
        {
            int i = 0;
            for(ArrayList<String> list : sectionedFilters)
            {
                if(list.contains(filterString))
                    return i;

                i++;
            }
            return -1;
        }

        /**
         * One listener shared by all filter texts; it knows a filter only by the view's text, so
         * filters with the same text share one selection state and the group getGroupIndex finds
         * first.
         */
        private View.OnClickListener filterClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        TextView tv = (TextView) v;
                        String filterName = tv.getText().toString();
                        // Already selected: shown as unselected again and removed from the flat
                        // list and from its group's list.
                        if(applyFilters.contains(filterName))
                        {
                            tv.setBackgroundResource(R.drawable.filter_style);
                            applyFilters.remove(filterName);
                            int groupIndex = getGroupIndex(filterName);
                            applySectionedFilters.get(groupIndex).remove(filterName);

                        }
                        else
                        {
                            tv.setBackgroundResource(R.drawable.filter_style_selected);
                            applyFilters.add(filterName);
                            int groupIndex = getGroupIndex(filterName);
                            applySectionedFilters.get(groupIndex).add(filterName);
                        }
                    }
                };

        /**
         * Returning false for every row disables list-item selection; taps reach only the filter
         * texts through their own listener.
         */
        @Override
        public boolean areAllItemsEnabled() {
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return false;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // No convertView reuse: each call inflates a new row and new text views.
            FilterWrapper fw = filterWrappers.get(position);
            View row;
            if(fw.isSection)
            {
                row = inflater.inflate(R.layout.filter_section, parent, false);
                TextView filterCategoryTV = (TextView) row.findViewById(R.id.filterCategory);
                filterCategoryTV.setText(fw.getName());


            }
            else {
                row = inflater.inflate(R.layout.filter_item, parent, false);

                LinearLayout ll = (LinearLayout) row.findViewById(R.id.container);
                ArrayList<Filter> filters = filterWrappers.get(position).getFilters();
                View[] filterItems = new View[filters.size()];

                // Sorts the wrapper's own list in place, so shorter filters are laid out first.
                Collections.sort(filters, new StringLengthComparator());
                for(int i=0;i<filters.size();i++) {
                    final TextView text = (TextView) inflater.inflate(R.layout.filter_text_view, null);
                    text.setBackgroundResource(R.drawable.filter_style);

                    filterTextviews.add(text);

                    // 8dp in pixels, rounded: at density 2 this is (int)(16 + 0.5) = 16, so a text
                    // is at most the screen width minus 32px wide.
                    float dpToPx = getResources().getDisplayMetrics().density;
                    int leftPadding = (int) (8 * dpToPx + 0.5f);
                    text.setMaxWidth(Util.getScreenWidth(getActivity()) - 2*leftPadding);
                    text.setText(filters.get(i).getText());
                    text.setOnClickListener(filterClickListener);
                    // A text is shown as selected while applyFilters holds it: the activity's
                    // selection as copied, with the toggles made here since.
                    if(applyFilters.contains(filters.get(i).getText().toString())) {
                        text.setBackgroundResource(R.drawable.filter_style_selected);
                    }
                    filterItems[i] = text;
                }

                // lay the filter views out in rows that fit the screen width
                populateText(ll, filterItems, getActivity());

            }
            return row;
        }

        /**
         * Texts of 80 or more characters become their first 77 plus three dots, 80 in all; shorter
         * ones are returned unchanged.
         */
        private String ellipsize(String text) {
            return (text.length() >= 80) ? (text.substring(0, 77) + "...") : text;
        }
        /**
         * Flows the tag views into horizontal lines inside ll_tags, wrapping each tag in its own
         * LinearLayout; when the running line width reaches width, the current line is closed and
         * the tag starts a new one.
         */
        private void populateText(LinearLayout ll_tags, View[] tags, Context context) {
            ll_tags.removeAllViews();
            int width = Util.getScreenWidth(getActivity()) - (int) Util.convertDpToPixel(24,getActivity());
            int line_width = 0;
            LinearLayout ll_subTags;
            LinearLayout ll_tagLine = new LinearLayout(context);
            ll_tagLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ll_tagLine.setGravity(Gravity.LEFT);
            ll_tagLine.setOrientation(LinearLayout.HORIZONTAL);
            for (int i = 0; i < tags.length; i++) {
                ll_subTags = new LinearLayout(context);
                ll_subTags.setOrientation(LinearLayout.HORIZONTAL);
                ll_subTags.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
                ll_subTags.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT));
                // measure(0, 0) passes UNSPECIFIED specs, giving the tag its natural size.
                tags[i].measure(0, 0);
                int margin = 3;
                float dpToPx = getResources().getDisplayMetrics().density;
                int leftPadding = (int) (margin * dpToPx + 0.5f);
                int tagMargin = (int) (8 * dpToPx + 0.5f);
                int tagTopMargin = (int) (10 * dpToPx + 0.5f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tags[i].getMeasuredWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);
                params.setMargins(leftPadding, tagTopMargin, leftPadding, 0);
                // Each tag counts its width plus two tagMargins. Example: width 1000, tagMargin
                // 16, tags of 300px: totals 332, 664, 996 stay on the line; the fourth gives 1328
                // and wraps.
                line_width = line_width + tags[i].getMeasuredWidth() + tagMargin*2;


                // Overflow: the finished line is added and a new one starts with this tag; if the
                // first tag alone reaches width, the still-empty first line is added before it.
                if (line_width >= width) {
                    params.setMargins(tagMargin, tagTopMargin, leftPadding, 0);
                    ll_subTags.addView(tags[i], params);
                    ll_subTags.measure(0, 0);
                    ll_tags.addView(ll_tagLine);
                    ll_tagLine = new LinearLayout(context);
                    ll_tagLine.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    ll_tagLine.setOrientation(LinearLayout.HORIZONTAL);
                    ll_tagLine.setGravity(Gravity.LEFT);

                    ll_tagLine.addView(ll_subTags, new LinearLayout.LayoutParams(ll_subTags.getMeasuredWidth(), ll_subTags.getMeasuredHeight()));
                    // The new line's running width starts from this tag's wrapper width plus two
                    // tagMargins.
                    line_width = ll_subTags.getMeasuredWidth() + tagMargin*2;
                } else {
                    // Fits: the first tag gets an 8dp left margin, a middle tag an 8dp right
                    // margin when the sum checked here reaches width, and the last keeps the
                    // margins set above.
                    if (i == 0)
                        params.setMargins(tagMargin, tagTopMargin, leftPadding, 0);
                    else if (i < tags.length - 1) {
                        if ((tags[i + 1].getMeasuredWidth() + line_width + tags[i].getMeasuredWidth()) >= width)
                            params.setMargins(leftPadding, tagTopMargin, tagMargin, 0);
                        else
                            params.setMargins(leftPadding, tagTopMargin, leftPadding, 0);
                    }
                    ll_subTags.addView(tags[i], params);
                    ll_subTags.measure(0, 0);
                    ll_tagLine.addView(ll_subTags);
                }
            }
            // Adds the last line, which no overflow has closed.
            ll_tags.addView(ll_tagLine);
        }
    }
}
