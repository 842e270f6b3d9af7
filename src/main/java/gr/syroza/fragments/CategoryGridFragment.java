/*
 * Shows one page of a paged grid of category tiles, sizes each tile to fill the page height, opens
 * a screen when a tile is tapped, and lets the user swap tiles by long-press drag within a page or
 * across pages. newInstance stores the page index, onCreateView inflates the grid and registers it
 * with Cache, and onActivityCreated (which needs rootView and gridView from onCreateView) loads
 * the page's items from Cache, records the grid size and wires all listeners. A drop swaps two
 * items in the page lists shared with the adapters and saves both items' global positions in
 * shared preferences. The side strips turn the page after a short hover, and the two strips share
 * one handler and runnable.
 */
package gr.syroza.fragments;

import android.animation.ObjectAnimator;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import gr.syroza.R;
import gr.syroza.activities.BaseActivity;
import gr.syroza.activities.CategoryListActivity;
import gr.syroza.activities.HomeScreenActivity;
import gr.syroza.activities.ResultScreenActivity;
import gr.syroza.activities.UsefulCinemaRegions;
import gr.syroza.activities.UsefulEoppyDoctors;
import gr.syroza.activities.UsefulFerryRoutesActivity;
import gr.syroza.activities.UsefulFuelsActivity;
import gr.syroza.activities.UsefulHospitalRegions;
import gr.syroza.activities.UsefulPharmaciesActivity;
import gr.syroza.activities.UsefulSearchAfm;
import gr.syroza.activities.UsefulSearchTk;
import gr.syroza.activities.UsefulTheaterRegions;
import gr.syroza.models.CategoryItem;
import gr.syroza.utils.Cache;
import gr.syroza.utils.Util;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This Fragment is responsible for showing the coresponding grid at each pager page.
 * All functionality relies on the coresponding grid adapter
 */
public class CategoryGridFragment extends Fragment {
    private static final String TAG = "CategoryGridFragment";
    /**
     * Page index read from the arguments; it selects this page's item list in Cache and is the
     * base for the pos - 1 and pos + 1 page turns.
     */
    private int pos;
    /**
     * Measured once on the grid's first pre-draw and 0 until then; gridHeight drives every cell's
     * height in the adapter.
     */
    private int gridWidth, gridHeight;
    private String lang;
    private GridView gridView;
    private View rootView;
    /**
     * The list object returned by Cache for this page; the adapter and every DragObject built here
     * hold this same reference, so swaps made on drop show up after notifyDataSetChanged.
     */
    private List<CategoryItem> categoryItems;
    private CustomAdapter adapter;
    private boolean firstTime = true;
    /**
     * Held only to be passed to Util.startEditMode on long press and Util.stopEditMode on drop or
     * drag end.
     */
    private List<ObjectAnimator> mWobbleAnimators = new LinkedList<>();

    /**
     * One flag per item position, all true at first; the cell sizing pass forces a relayout only
     * the first time it runs for a position.
     */
    private boolean[] firstTimeInvalidate;

    /**
     * Each flag is false while a page turn toward that side is queued, so hovering again does not
     * queue a second one; the runnable or a drag exit sets it back to true.
     */
    private boolean canScrollRight = true;
    private boolean canScrollLeft = true;

    private static boolean first = true;

    /**
     * Shared by both side strips; each ACTION_DRAG_ENTERED replaces them, and ACTION_DRAG_EXITED
     * cancels the runnable currently stored.
     */
    private Handler handler;
    private Runnable pageRunnable;

    public CategoryGridFragment() {
    }

    /*
    * Creates a new instance of this fragment with a bundle with the position of the pager page
    * */
    public static CategoryGridFragment newInstance(int number) {
        // The page index goes under "pos", the key onActivityCreated reads back; fragment
        // arguments are kept when the system recreates the fragment.
        CategoryGridFragment f = new CategoryGridFragment();
        Bundle args = new Bundle();
        args.putInt("pos", number);
        f.setArguments(args);
        return f;
    }

    /*
    * on create view inflates the root view with the grid inside
    * and adds the grid to the cache
    * */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Not attached here because the fragment manager adds the returned view to the container
        // itself.
        rootView = inflater.inflate(R.layout.grid_fragment, container, false);
        gridView = (GridView) rootView.findViewById(R.id.gridview);

        // Registers this page's grid with the shared Cache on each view creation.
        Cache.addGrid(gridView);
        return rootView;
    }

    /**
     * Linear, case-insensitive name match over this page's items; returns the first match, or null
     * when no name matches.
     */
    private CategoryItem getItemForString(String name) {
        for(CategoryItem c : categoryItems) {
            if(c.getName().equalsIgnoreCase(name)) {
                return c;
            }
        }

        return null;
    }

    /*
    * Initializes some basic things and sets the adapter on the grid
    * It also sets drag listeners on the side areas and click listeners on the grid
    * */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws if the fragment was not built with newInstance, since getArguments would then be
        // null.
        pos = getArguments().getInt("pos");
        categoryItems = Cache.getCategoryGrid(pos);
        // Sized to the item count, so the flags cover positions 0 to size - 1 of this page.
        firstTimeInvalidate = new boolean[categoryItems.size()];
        Arrays.fill(firstTimeInvalidate, true);

        View leftSide = rootView.findViewById(R.id.leftSide);
        View rightSide = rootView.findViewById(R.id.rightSide);

        leftSide.setOnDragListener(leftAreaDragListener);
        rightSide.setOnDragListener(rightAreaDragListener);

        SharedPreferences sSettingsSharedPreferences = getActivity().getSharedPreferences("SETTINGS_SHARED_PREFERENCES", Context.MODE_PRIVATE);
        // Locale preference, with "el" when it is unset.
        lang =sSettingsSharedPreferences.getString(getString(R.string.locale),"el");

        // The adapter gets the application context and the same list reference as categoryItems;
        // the column count argument is not stored.
        adapter = new CustomAdapter(getActivity().getApplicationContext(), categoryItems, 3);

        if (null != gridView) {
            // The listener stays registered and returns true so drawing goes on; only its first
            // call records the size.
            gridView.getViewTreeObserver().
                    addOnPreDrawListener(
                            new ViewTreeObserver.OnPreDrawListener() {

                                @Override
                                public boolean onPreDraw() {
                                    if(firstTime) {
                                        gridWidth = gridView.getMeasuredWidth();
                                        gridHeight = gridView.getMeasuredHeight();
                                        firstTime = false;
                                    }

                                    return true;
                                }
                            });

            gridView.setAdapter(adapter);

            // Three routes: an item with an id opens the result screen with the id as a string
            // extra (id 12 becomes "12"); an item with id -1 but a parent id opens the category
            // list for that parent; and an item with both set to -1 is matched by key. The first
            // two routes also write a history entry with the item name and current locale.
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    SharedPreferences mSettingsSharedPreferences = getActivity().getSharedPreferences("SETTINGS_SHARED_PREFERENCES", Context.MODE_PRIVATE);
                    String locale = mSettingsSharedPreferences.getString(getString(R.string.locale), "el");
                    if (categoryItems.get(position).getId() != -1) {
                        Cache.getDBClient(getActivity())
                                .insertHistoryItem(categoryItems.get(position).getName(), "", locale);
                        Intent intent = new Intent(getActivity(), ResultScreenActivity.class);
                        intent.putExtra("category", categoryItems.get(position).getId()+"");
                        startActivity(intent);
                    } else {
                        if(categoryItems.get(position).getParentId() != -1) {
                            Cache.getDBClient(getActivity())
                                    .insertHistoryItem(categoryItems.get(position).getName(), "", locale);
                            Intent intent = new Intent(getActivity(), CategoryListActivity.class);
                            intent.putExtra("category", categoryItems.get(position).getParentId()+"");
                            startActivity(intent);
                        } else {

                            BaseActivity activity = (BaseActivity)getActivity();
                            // The tab is set before any key is matched, so it changes even when no
                            // key matches and no screen starts.
                            BaseActivity.selectedTab = BaseActivity.Tabs.USEFUL;

                            // Keys are compared with resource strings, so matching follows the
                            // current resources; a key that matches none of them launches nothing.
                            if(categoryItems.get(position).getKey().equals(getString(R.string.key_category_duty_pharmacies))){
                                Intent intent = new Intent(getActivity(), UsefulPharmaciesActivity.class);
                                startActivity(intent);
                            } else if (categoryItems.get(position).getKey().equals(getString(R.string.key_category_hospitals))) {
                                Intent intent = new Intent(getActivity(), UsefulHospitalRegions.class);
                                startActivity(intent);
                            } else if (categoryItems.get(position).getKey().equals(getString(R.string.key_category_eoppy_doctors))) {
                                Intent intent = new Intent(getActivity(), UsefulEoppyDoctors.class);
                                startActivity(intent);
                            } else if (categoryItems.get(position).getKey().equals(getString(R.string.key_category_cinema))) {
                                Intent intent = new Intent(getActivity(), UsefulCinemaRegions.class);
                                startActivity(intent);
                            } else if (categoryItems.get(position).getKey().equals(getString(R.string.key_category_theaters))) {
                                Intent intent = new Intent(getActivity(), UsefulTheaterRegions.class);
                                startActivity(intent);
                            } else if (categoryItems.get(position).getKey().equals(getString(R.string.key_category_anazitisi_tk))) {
                                Intent intent = new Intent(getActivity(), UsefulSearchTk.class);
                                startActivity(intent);
                            } else if (categoryItems.get(position).getKey().equals(getString(R.string.key_category_stixia_afm))) {
                                Intent intent = new Intent(getActivity(), UsefulSearchAfm.class);
                                startActivity(intent);
                            } else if (categoryItems.get(position).getKey().equals(getString(R.string.key_category_dromologia_ploiwn))) {
                                Intent intent = new Intent(getActivity(), UsefulFerryRoutesActivity.class);
                                startActivity(intent);
                            } else if (categoryItems.get(position).getKey().equals(getString(R.string.key_category_venzinadika))) {
                                Intent intent = new Intent(getActivity(), UsefulFuelsActivity.class);
                                startActivity(intent);
                            }

                            // Switches off the transition animation for the screen just started.
                            activity.overridePendingTransition(0,0);
                        }
                    }
                }
            });


            // The drag payload travels as local state in a DragObject, so the ClipData stays
            // empty; returning true consumes the long press so no click follows it.
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    ClipData data = ClipData.newPlainText("", "");
                    View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(
                            view);
                    CategoryItem item = categoryItems.get(position);
                    // Records the tapped item, this page's list and the cell view, which the drop
                    // handler uses to find the source grid and adapter.
                    DragObject object = new DragObject(item, categoryItems, view);
                    view.startDrag(data, shadowBuilder, object, 0);

                    Util.startEditMode(mWobbleAnimators);
                    return true;
                }
            });
        }


    }

    /**
     * Set on every grid cell in getView, so each cell is a drop target; targetView is the cell the
     * item was dropped on.
     */
    private View.OnDragListener dragListener = new View.OnDragListener() {
        @Override
        public boolean onDrag(View targetView, DragEvent event) {
            int dragEvent = event.getAction();
            switch (dragEvent) {
                case DragEvent.ACTION_DRAG_ENDED:
                    // Every cell with this listener gets the end event, so edit mode is stopped
                    // once the drag finishes even without a drop.
                    Util.stopEditMode(mWobbleAnimators);

                    break;
                case DragEvent.ACTION_DROP:
                    Util.stopEditMode(mWobbleAnimators);

                    if (event.getLocalState() == targetView) {
                        break;
                    }

                    DragObject object = (DragObject)event.getLocalState();

                    View sourceView= object.view;
                    CategoryItem item = object.item;
                    List<CategoryItem> sourceList = object.parentList;

                    // The dragged cell's parent is the grid of the page where the drag began,
                    // which may belong to another instance of this fragment.
                    GridView sourceGrid = (GridView) sourceView.getParent();
                    CustomAdapter sourceAdapter = (CustomAdapter)sourceGrid.getAdapter();

                    int index = -1;

                    TextView textView = (TextView)targetView.findViewById(R.id.text);
                    // The target item is found by the label shown in the cell; the target cell got
                    // this fragment's listener in getView, so its item is searched in this page's
                    // list.
                    CategoryItem otherItem = getItemForString((String)textView.getText());

                    GridView otherSourceGrid = (GridView) targetView.getParent();

                    CustomAdapter otherAdapter = (CustomAdapter)otherSourceGrid.getAdapter();
                    List<CategoryItem> otherList = otherAdapter.getItemList();

                    // Both indexes are positions inside each page's own list, not across pages.
                    index = sourceList.indexOf(item);

                    int otherIndex = otherList.indexOf(otherItem);

                    // These are items per page, with 2, 4 or 3 rows of 3 columns as the home
                    // screen splits its pages. A global index is page * perPage + index, e.g.
                    // page 2, index 4, 9 per page gives 22.
                    int itemsPerPage;
                    if (Util.isBelowMediumDensity(getActivity())) {
                        itemsPerPage = 2 * 3;
                    } else if (Util.isAboveHighDensity(getActivity()) || (!Util.hasSoftwareKeys(getActivity()) && !Util.isHighDensity(getActivity()))) {
                        itemsPerPage = 4 * 3;
                    } else {
                        itemsPerPage = 3 * 3;
                    }

                    int itemGlobalIndex, otherItemGlobalIndex;

                    // With 9 per page, an item at index 1 of page 0 has global index 1, and an
                    // item at index 2 of page 1 has global index 11.
                    itemGlobalIndex = (Util.getGridIndex(sourceGrid) * itemsPerPage) + index;
                    otherItemGlobalIndex = (Util.getGridIndex(otherSourceGrid) * itemsPerPage) + otherIndex;


                    Log.d(TAG, "ItemGlobalIndex: " + itemGlobalIndex + " OtherItemGlobalIndex: " + otherItemGlobalIndex);

                    // The dragged item's key gets the target's global index and the target's key
                    // gets the dragged item's one; with the numbers above, they are 11 and 1.
                    // apply writes in the background.
                    SharedPreferences.Editor mSharedPreferencesEditor = getActivity().getSharedPreferences("CATEGORIES_SHARED_PREFERENCES", Context.MODE_PRIVATE).edit();
                    mSharedPreferencesEditor.putInt(item.getKey(), otherItemGlobalIndex);
                    mSharedPreferencesEditor.putInt(otherItem.getKey(), itemGlobalIndex);
                    mSharedPreferencesEditor.apply();

                    // Same index in the same list means the item was dropped on itself; nothing is
                    // moved and no adapter is notified.
                    if(index == otherIndex && sourceList == otherList) {
                        return true;
                    }

                    // Both items are removed before either is reinserted, so each reinsertion goes
                    // into the slot the other item left. Same-list trace with [A,B,C,D], B at 1
                    // dropped on D at 3: removals leave [A,C], add(1,D) gives [A,D,C], and
                    // add(3,B) gives [A,D,C,B].
                    sourceList.remove(item);
                    Log.d(TAG, "index: " + index + " other index: " + otherIndex);
                    otherList.remove(otherItem);

                    // Filling the lower slot first keeps the higher index in range when both slots
                    // are in one list; across two lists each list loses one item and gains one, so
                    // the sizes stay the same.
                    if(index < otherIndex) {
                        sourceList.add(index,otherItem);
                        otherList.add(otherIndex,item);
                    }else {
                        otherList.add(otherIndex,item);
                        sourceList.add(index,otherItem);
                    }

                    // When both items are on one page these are the same adapter, and it is
                    // notified twice.
                    sourceAdapter.notifyDataSetChanged();

                    otherAdapter.notifyDataSetChanged();

                    break;
            }
            return true;
        }
    };

    /**
     * Hovering over the left strip turns to the previous page after 800 ms, unless a turn is
     * already queued; leaving the strip cancels the stored runnable and re-enables turning.
     */
    private View.OnDragListener leftAreaDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int dragEvent = event.getAction();
            switch (dragEvent) {
                case DragEvent.ACTION_DRAG_ENTERED:

                    // The cast requires that this fragment is hosted in HomeScreenActivity.
                    final HomeScreenActivity parentActivity = (HomeScreenActivity)getActivity();

                    handler = new Handler();
                    pageRunnable = new Runnable() {
                        @Override
                        public void run() {
                            parentActivity.changePage(pos - 1);
                            // Re-enables turning after the turn so a later hover can queue another
                            // one.
                            canScrollLeft = true;
                        }
                    };

                    if(canScrollLeft) {
                        canScrollLeft = false;
                        handler.postDelayed(pageRunnable, 800);
                    }

                    break;
                case DragEvent.ACTION_DRAG_EXITED:

                    handler.removeCallbacks(pageRunnable);
                    canScrollLeft = true;

                    break;
            }
            return true;
        }
    };

    /**
     * Same as the left strip, but turns to pos + 1 after 500 ms and uses canScrollRight.
     */
    private View.OnDragListener rightAreaDragListener = new View.OnDragListener() {

        @Override
        public boolean onDrag(View v, DragEvent event) {
            int dragEvent = event.getAction();
            switch (dragEvent) {
                case DragEvent.ACTION_DRAG_ENTERED:

                    final HomeScreenActivity parentActivity = (HomeScreenActivity)getActivity();

                    handler = new Handler();
                    pageRunnable = new Runnable() {
                        @Override
                        public void run() {
                            parentActivity.changePage(pos + 1);
                            canScrollRight = true;
                        }
                    };

                    if(canScrollRight) {
                        canScrollRight = false;
                        handler.postDelayed(pageRunnable, 500);
                    }

                    break;
                case DragEvent.ACTION_DRAG_EXITED:

                    handler.removeCallbacks(pageRunnable);
                    canScrollRight = true;

                    break;
            }
            return true;
        }
    };

    /*
    * Custom grid adapter that inflates the correct xml for each cell
    * and fills the cell with the correct data
    * */
    public class CustomAdapter extends BaseAdapter {
        /**
         * The list passed in, kept by reference; getItemList exposes it so a drop can rearrange
         * another page's items directly.
         */
        List<CategoryItem> itemList;
        private Context context;

        public CustomAdapter(Context context, List<CategoryItem> itemList, int columnCount) {
            this.context = context;
            this.itemList = itemList;
        }

        public List<CategoryItem> getItemList() {
            return itemList;
        }

        @Override
        public int getCount() {
            return itemList.size();
        }

        @Override
        public Object getItem(int i) {
            return itemList.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so after a swap the same id stands for a different
            // item.
            return i;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New cells get a ViewHolder stored as their tag; recycled cells reuse it to skip the
            // view lookups.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(this.context);
                convertView = inflater.inflate(R.layout.category_item, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final LinearLayout mainLayout = (LinearLayout) convertView.findViewById(R.id.mainLayout);
            final RelativeLayout outLayout = (RelativeLayout) convertView.findViewById(R.id.outLayout);

            final View div1 = convertView.findViewById(R.id.div1);
            final View div2 = convertView.findViewById(R.id.div2);

            final ImageView categoryImage = (ImageView) convertView.findViewById(R.id.category_image);
            final TextView textView = (TextView) convertView.findViewById(R.id.text);


            // Sizes the cell once on its next pre-draw; the listener removes itself first, so each
            // getView call sizes the cell at most once.
            if(mainLayout != null && outLayout != null) {
                mainLayout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {

                        mainLayout.getViewTreeObserver().removeOnPreDrawListener(this);

                        int rowCount;

                        // Rows per page, 2, 3 or 4, chosen by the same density and soft-key tests
                        // as the items-per-page count in the drop handler, so layout and stored
                        // indexes agree.
                        if (Util.isBelowMediumDensity(context)) {
                            rowCount = 2;
                        } else if(Util.isAboveHighDensity(context) || (!Util.hasSoftwareKeys(context) && !Util.isHighDensity(context))) {
                            rowCount = 4;
                        } else {
                            rowCount = 3;
                        }

                        int margin = 0;


                        int totalMargin = 0;

                        int height = 0;
                        int outHeight, contentHeight;

                        // The top margin of div1 is the spacing unit for the whole page.
                        margin = ((ViewGroup.MarginLayoutParams) div1.getLayoutParams()).topMargin;

                        // Total spacing is 2 * rows + 3 margins: 7 for 2 rows, 9 for 3 rows and 11
                        // for 4 rows.
                        if (Util.isBelowMediumDensity(context)) {
                            totalMargin = margin*7;
                        } else {

                            if(Util.isAboveHighDensity(context) || (!Util.hasSoftwareKeys(context) && !Util.isHighDensity(context))) {
                                totalMargin = margin* 11;
                            } else {
                                totalMargin = margin* 9;
                            }
                        }


                        // Uses the gridHeight captured by the grid's pre-draw listener; it is 0
                        // until that listener has run.
                        outHeight = gridHeight - totalMargin;

                        // Integer division drops the remainder. With gridHeight 900, margin 10 and
                        // 3 rows, outHeight is 810 and contentHeight is 270.
                        contentHeight = (outHeight/rowCount);


                        // The image gets the row height minus the label height, plus one margin;
                        // with a 40 px label that gives 270 - 40 + 10 = 240.
                        height = (contentHeight - textView.getMeasuredHeight()) + margin;
                        categoryImage.getLayoutParams().height = height;
                        div1.getLayoutParams().height = contentHeight;
                        div2.getLayoutParams().height = contentHeight;

                        // Only the first pass for each position requests layout; later passes just
                        // update the layout params.
                        if(firstTimeInvalidate[position]) {
                            categoryImage.requestLayout();
                            div1.requestLayout();
                            div2.requestLayout();

                            firstTimeInvalidate[position] = false;
                        }

                        return true;
                    }
                });
            }

            // Makes this cell a drop target for the swap logic in dragListener.
            convertView.setOnDragListener( dragListener);

            CategoryItem gridItem = (CategoryItem) getItem(position);
            // The label text set here is what the drop handler matches against item names.
            holder.build(gridItem.getName(), gridItem.getResource());

            this.notifyDataSetChanged();

            return convertView;
        }

        /**
         * Caches the label and image of one cell; build skips any view the layout lacks.
         */
        private class ViewHolder {
            private TextView text;
            private ImageView categoryImage;

            private ViewHolder(View view) {
                text = (TextView) view.findViewById(R.id.text);
                categoryImage = (ImageView) view.findViewById(R.id.category_image);
            }

            void build(String textString, int resource) {
                if (text != null) {
                    text.setText(textString);
                }

                if(categoryImage != null) {
                    categoryImage.setImageResource(resource);
                }

            }
        }
    }

    /*
    * Dragobject class carries the dragged item, its list and its view during a drag
    * */
    public class DragObject {
        /**
         * Used as the drag local state; the view gives the source grid through its parent, and
         * parentList is the source page's list, the same object as that page's adapter list.
         */
        CategoryItem item;
        List<CategoryItem> parentList;
        View view;

        public DragObject(CategoryItem item, List<CategoryItem> categoryItemList, View view) {
            this.item = item;
            this.parentList = categoryItemList;
            this.view = view;
        }
    }
}
