/*
 * Shows the user's saved favorites for the current locale in a swipeable list, reading them
 * through Cache.getDBClient(...).getAllFavorites. The activity's items list is passed by reference
 * into each FavoriteListAdapter, so the item-click handler, the alphabetical sort (which reorders
 * it in place) and row deletion (which removes from it) all work on the same positions the list
 * shows. The "newest" button and every onResume fetch the list again, so they restore whatever
 * order getAllFavorites returns. Deleting a row removes it from the list and from the database,
 * and the adapter chooses a row layout and its actions by URID_TYPE.
 */
package gr.syroza.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.adapters.BaseSwipeAdapter;

import gr.syroza.R;
import gr.syroza.models.FavoriteItem;
import gr.syroza.models.other.DetailsItem;
import gr.syroza.utils.Cache;
import gr.syroza.utils.Constants;
import gr.syroza.utils.SimpleDialog;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FavoritesActivity extends BaseActivity {

    private ListView favoriteList;
    private FavoriteListAdapter adapter;
    /**
     * Shared with the current adapter's own items field, because the adapter stores the reference
     * it is given rather than a copy.
     */
    private List<FavoriteItem> items;
    /**
     * The active sort's label is drawn in golden_text and the other in white; every handler that
     * changes the order sets both colours.
     */
    private TextView newestSortView, alphabeticalSortView;
    private LinearLayout newestSortButton, alphabeticalSortButton;

    @Override
    protected void onResume() {
        super.onResume();
        newestSortView.setTextColor(getResources().getColor(R.color.golden_text));
        alphabeticalSortView.setTextColor(getResources().getColor(R.color.white));
        // The same preference key and "el" default are read wherever favorites are queried or
        // deleted, so all database calls use the same locale.
        String locale = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString(getString(R.string.locale), "el");
        items = Cache.getDBClient(FavoritesActivity.this).getAllFavorites(locale);
        adapter = new FavoriteListAdapter(this, items);
        favoriteList.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        // The empty-state message is toggled at each place the list can change: here, in onCreate
        // and after a delete.
        TextView empty = (TextView) findViewById(R.id.empty_list_message);
        if (items.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.favorites_activity);

        // Reports the screen to the two analytics calls inherited from BaseActivity.
        super.sendScreenView(getString(R.string.ga_favorites_screen_name));
        sendPageView(getString(R.string.ened_favorites_name));

        favoriteList = (ListView) findViewById(R.id.favoriteList);
        newestSortView = (TextView) findViewById(R.id.newest_sort_text);
        alphabeticalSortView = (TextView) findViewById(R.id.alphabetical_sort_text);
        newestSortButton = (LinearLayout) findViewById(R.id.newest_sort_button);
        alphabeticalSortButton = (LinearLayout) findViewById(R.id.alphabetical_sort_button);
        newestSortButton.setOnClickListener(newestClickListener);
        alphabeticalSortButton.setOnClickListener(alphabeticalClickListener);


        String locale = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString(getString(R.string.locale), "el");
        items = Cache.getDBClient(FavoritesActivity.this).getAllFavorites(locale);
        adapter = new FavoriteListAdapter(this, items);
        favoriteList.setAdapter(adapter);
        // The clicked position indexes the activity's items, which is the same list object the
        // adapter draws, so it stays aligned after a sort or a delete.
        favoriteList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent i = new Intent(FavoritesActivity.this, FavoriteDetailScreenActivity.class);
                String listingId = items.get(position).getURID();
                String type = items.get(position).getURID_TYPE();
                DetailsItem detailsItem = items.get(position).getItem();
                // These extra keys are what the detail screen reads; putExtra can take the
                // DetailsItem only as a Serializable or Parcelable value.
                i.putExtra("URID", listingId);
                i.putExtra("type", type);
                i.putExtra("item", detailsItem);
                startActivity(i);
            }
        });


        TextView empty = (TextView) findViewById(R.id.empty_list_message);
        if (items.size() == 0) {
            empty.setVisibility(View.VISIBLE);
        } else {
            empty.setVisibility(View.GONE);
        }

    }

    /**
     * Fetches again instead of re-sorting, so "newest" order means the order the database query
     * returns.
     */
    private View.OnClickListener newestClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            newestSortView.setTextColor(getResources().getColor(R.color.golden_text));
            alphabeticalSortView.setTextColor(getResources().getColor(R.color.white));
            String locale = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString(getString(R.string.locale), "el");
            items = Cache.getDBClient(FavoritesActivity.this).getAllFavorites(locale);
            adapter = new FavoriteListAdapter(FavoritesActivity.this, items);
            favoriteList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    };


    /**
     * Sorts the shared list in place and rebuilds the adapter on it; a later "newest" tap fetches
     * again to undo this order.
     */
    private View.OnClickListener alphabeticalClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            alphabeticalSortView.setTextColor(getResources().getColor(R.color.golden_text));
            newestSortView.setTextColor(getResources().getColor(R.color.white));
            Collections.sort(items, new AlphabeticalComparator());
            adapter = new FavoriteListAdapter(FavoritesActivity.this, items);
            favoriteList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * The adapter chooses one of three row layouts by URID_TYPE, one view type each.
     * Each row has a delete panel revealed by swiping.
     */
    public class FavoriteListAdapter extends BaseSwipeAdapter {

        private final String TAG = FavoriteListAdapter.class.getSimpleName();
        /**
         * Same list object as the activity's items, so removing from it here also changes the list
         * the item-click handler reads.
         */
        protected List<FavoriteItem> items;
        /**
         * Must equal the number of distinct values getItemViewType can return (FREE_LISTING,
         * ADVERTISER and LIGHT_ADVERTISER).
         */
        private final int TYPE_COUNT = 3;
        /**
         * View type ids must lie in 0 to TYPE_COUNT - 1, as the Android adapter contract requires
         * for view recycling.
         */
        private final int FREE_LISTING = 0;
        private final int ADVERTISER = 1;
        private final int LIGHT_ADVERTISER = 2;

        Context context;
        LayoutInflater inflater;

        public FavoriteListAdapter(Context context, List<FavoriteItem> items) {
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }


        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int i) {
            return items.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The id is just the position, so it changes for a row after any sort or delete.
            return i;
        }

        @Override
        public View generateView(int i, ViewGroup viewGroup) {

            FavoriteItem cItem = items.get(i);
            String type = cItem.getURID_TYPE();

            if (type.equals(Constants.ItemType.ADVERTISER.getType())) {
                return LayoutInflater.from(context).inflate(R.layout.favorite_advertiser_item, null);
            } else if (type.equals("LIGHT_ADVERTISER_TYPE")) {
                return LayoutInflater.from(context).inflate(R.layout.favorite_light_advertiser_item, null);
            } else {
                Log.d(TAG, "Free " + cItem.getItem().getBasicInfo().getCompanyName() + " " + type);
                return LayoutInflater.from(context).inflate(R.layout.favorite_item, null);
            }
        }


        @Override
        public int getViewTypeCount() {
            return TYPE_COUNT;
        }

        @Override
        public int getItemViewType(int position) {

            String listingType = items.get(position).getURID_TYPE();
            if (listingType.equals(Constants.ItemType.ADVERTISER.getType())) {
                return ADVERTISER;
            } else if (listingType.equals("LIGHT_ADVERTISER_TYPE")) {
                return LIGHT_ADVERTISER;
            }

            return FREE_LISTING;
        }

        @Override
        public void fillValues(final int i, View view) {

            // Only the first row shows its top divider.
            view.findViewById(R.id.divider).setVisibility(i == 0 ? View.VISIBLE : View.GONE);

            LinearLayout delete = (LinearLayout) view.findViewById(R.id.delete_view);
            // The position i is fixed when the row is bound. A click removes that entry from the
            // shared list, sets a fresh adapter, deletes the record by URID, type and locale,
            // closes open swipe panels and updates the empty message.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The item is read before removal so its URID and type are still available for
                    // the database delete.
                    FavoriteItem cItem = items.get(i);
                    items.remove(i);

                    adapter = new FavoriteListAdapter(FavoritesActivity.this, items);
                    favoriteList.setAdapter(adapter);
                    FavoriteListAdapter.this.notifyDataSetChanged();
                    String locale = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString(getString(R.string.locale), "el");
                    Cache.getDBClient(context).deleteFavorite(cItem.getURID(), cItem.getURID_TYPE(), locale);

                    // Closes every swiped-open row so rows that shifted up into the deleted slot
                    // do not stay revealed.
                    mItemManger.closeAllItems();

                    TextView empty = (TextView) findViewById(R.id.empty_list_message);
                    if (items.size() == 0) {
                        empty.setVisibility(View.VISIBLE);
                    } else {
                        empty.setVisibility(View.GONE);
                    }
                }
            });

            final DetailsItem item = items.get(i).getItem();
            final String type = items.get(i).getURID_TYPE();

            // Advertiser and light-advertiser rows share this binding; the null checks on the
            // extra widgets let either layout leave out the map, navigate, call, phone or logo
            // views.
            if (type.equals(Constants.ItemType.ADVERTISER.getType()) || type.equals("LIGHT_ADVERTISER_TYPE")) {
                TextView companyName = (TextView) view.findViewById(R.id.companyName);
                TextView companyDescription = (TextView) view.findViewById(R.id.companyDescription);
                TextView address = (TextView) view.findViewById(R.id.address);
                TextView distance = (TextView) view.findViewById(R.id.distance);
                TextView phoneNumber = (TextView) view.findViewById(R.id.phone);
                LinearLayout call = (LinearLayout) view.findViewById(R.id.callLayout);
                ImageView logo = (ImageView) view.findViewById(R.id.image);
                ImageView navigate = (ImageView) view.findViewById(R.id.navigate_button);
                ImageView map = (ImageView) view.findViewById(R.id.map_button);

                // Opens MapActivity with the "item" and "type" extras that its onCreate reads.
                if (map != null) {
                    map.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent i = new Intent(FavoritesActivity.this, MapActivity.class);
                            i.putExtra("item", item);
                            i.putExtra("type", type);
                            startActivity(i);
                        }
                    });
                }


                if (navigate != null) {
                    navigate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // Needs both the device location held by Cache and the listing's
                            // coordinates; the maps URL gets saddr as current "lat,lon" and daddr
                            // as the listing's "lat,lon", and ACTION_VIEW lets the system pick an
                            // app to handle it.
                            if (Cache.getLocation() != null && item.getBasicInfo().getGisLon() != null &&
                                    item.getBasicInfo().getGisLat() != null) {
                                Uri uri = Uri.parse("http://maps.google.com/maps?saddr=" + Cache.getLocation().getLatitude() + "," +
                                        Cache.getLocation().getLongitude() + "&daddr=" + item.getBasicInfo().getGisLat() + "," + item.getBasicInfo().getGisLon());
                                Log.d(TAG, "URI: " + uri);
                                Intent i = new Intent(Intent.ACTION_VIEW, uri);
                                startActivity(i);
                            } else {
                                // A dialog fragment is not shown while the activity is finishing.
                                if (!isFinishing()) {
                                    SimpleDialog sd = new SimpleDialog();
                                    sd.setMessage(getString(R.string.navigation_not_available_label));
                                    sd.show(getFragmentManager(), "no_location_available");
                                }
                            }

                        }
                    });
                }

                if (logo != null) {
                    logo.setVisibility(View.GONE);
                }

                // Only the first phone number is used; ACTION_DIAL opens the dialer with the
                // number filled in and does not place the call itself.
                if (call != null && item.getBasicInfo().getPhoneList() != null && item.getBasicInfo().getPhoneList().size() > 0) {
                    final String phone = item.getBasicInfo().getPhoneList().get(0);
                    call.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            intent.setData(Uri.parse("tel:" + phone));
                            startActivity(intent);
                        }
                    });
                } else if (call != null) {
                    call.setOnClickListener(null);
                }

                companyName.setText(item.getBasicInfo().getCompanyName());
                companyDescription.setText(item.getBasicInfo().getProfession());
                // When the region equals the all-regions string, the single address field is
                // shown; otherwise two lines are built, for example "Main St 5" then "Region,
                // 12345, Prefecture".
                if (item.getBasicInfo().getRegion().equals(getString(R.string.all_regions_string))) {
                    address.setText(item.getBasicInfo().getAddress());
                } else {
                    address.setText(item.getBasicInfo().getStreet() + "\n" + item.getBasicInfo().getRegion() + ", " +
                            item.getBasicInfo().getPostCode() + ", " + item.getBasicInfo().getPrefecture());
                }
                // Nothing in this list computes a distance, so the field is hidden.
                distance.setVisibility(View.GONE);

                if (phoneNumber != null && item.getBasicInfo().getPhoneList() != null &&
                        item.getBasicInfo().getPhoneList().size() > 0) {
                    String number = item.getBasicInfo().getPhoneList().get(0);
                    phoneNumber.setText(number);
                    phoneNumber.setVisibility(View.VISIBLE);
                } else if (phoneNumber != null) {
                    phoneNumber.setVisibility(View.GONE);
                }
            } else {
                // Free listings bind only the four text fields and get no map, navigate or call
                // actions.
                TextView companyName = (TextView) view.findViewById(R.id.companyName);
                TextView companyDescription = (TextView) view.findViewById(R.id.companyDescription);
                TextView address = (TextView) view.findViewById(R.id.address);
                TextView distance = (TextView) view.findViewById(R.id.distance);

                companyName.setText(item.getBasicInfo().getCompanyName());
                companyDescription.setText(item.getBasicInfo().getProfession());
                if (item.getBasicInfo().getRegion().equals(getString(R.string.all_regions_string))) {
                    address.setText(item.getBasicInfo().getAddress());
                } else {
                    address.setText(item.getBasicInfo().getStreet() + "\n" + item.getBasicInfo().getRegion() + ", " +
                            item.getBasicInfo().getPostCode() + ", " + item.getBasicInfo().getPrefecture());
                }
                distance.setVisibility(View.GONE);
            }

        }

        @Override
        public int getSwipeLayoutResourceId(int i) {
            return R.id.swipeLayout;
        }
    }

    /**
     * String.compareTo orders by UTF-16 code units, so the sort is case-sensitive: "Zeta" comes
     * before "alpha".
     */
    public class AlphabeticalComparator implements Comparator<FavoriteItem> {
        @Override
        public int compare(FavoriteItem f1, FavoriteItem f2) {
            return (f1.getItem().getBasicInfo().getCompanyName().compareTo(f2.getItem().getBasicInfo().getCompanyName()));
        }
    }
}
