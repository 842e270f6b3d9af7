/*
 * Shows search results as a list, takes the first sponsor entry out of that list and shows it in a
 * banner that slides up from the bottom, shows an optional HTML message above the results, and
 * handles clicks on rows and banners. The factory methods put the items, region and message into
 * the arguments bundle. onCreateView inflates the layout and keeps its views. onActivityCreated
 * then reads the arguments and runs one of two sponsor initialisers, chosen by screen density, and
 * both remove the sponsor from the same list that the adapter and the item-click handler later
 * index. The adapter is an inner class, so it shares the fragment's region, parentActivity and
 * helper methods. A null region means a location search, so distances are shown.
 */
package gr.syroza.fragments;

import android.animation.Animator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;

import gr.syroza.R;
import gr.syroza.activities.DetailScreenActivity;
import gr.syroza.activities.ResultScreenActivity;
import gr.syroza.activities.UsefulEoppyDoctors;
import gr.syroza.models.other.SearchItem;
import gr.syroza.utils.Cache;
import gr.syroza.utils.Constants;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.utils.Util;
import gr.syroza.vriskotasks.SyrozaApi;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Host the list, along with the advertiser's message and handle their clicks.
 */
public class ResultListFragment extends Fragment {

    /**
     * Logcat tag used while the item-click handler parses scores.
     */
    private static final String TAG = "ResultListFragment";

    /**
     * Built in onActivityCreated over the item list after any sponsor has been removed.
     */
    private ResultListAdapter adapter;

    private ListView resultList;

    /**
     * Set in onActivityCreated. The banner animation and the navigate dialog check that this
     * activity is not finishing before they touch views or show a dialog.
     */
    private FragmentActivity parentActivity;

    /**
     * Null when results come from a location search. When it is non-null, every row hides its
     * distance and the nearby-logo rule for the first advertiser row never applies.
     */
    private String region;

    /**
     * Optional HTML text for the message container. It is null when the fragment was built with
     * the two-argument factory.
     */
    private String message;

    private TextView messageView;

    private RelativeLayout messageContainer;

    /**
     * Inflated in onCreateView. The sponsor initialisers and slide methods find banner views
     * through it, so they only work after onCreateView has run.
     */
    private View rootView;


    /**
     * Callback shape for map clicks on advertiser rows. The adapter's map button reaches its host
     * by casting to two activity classes and calling their own onPremiumMapClicked.
     */
    public interface PremiumMapListener {
        void onPremiumMapClicked(SearchItem searchItem);
    }

    /**
     * Moves the full banner and its logo up by 120dp over one second, side by side, then gives the
     * list a 120dp bottom margin so its last rows stay above the banner. translationYBy is
     * relative, so a second call would move both a further 120dp.
     */
    private void slideNewSponsorUp() {

        // The same 120dp is used for the slide distance and the list margin, so the margin matches
        // how far the banner moved.
        float pixels = Util.convertDpToPixel(120, getActivity());
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.logo);


        ViewPropertyAnimator animate = advertiserLayout.animate();
        // A negative Y translation moves the view up. Only the banner's animation carries the
        // listener; the logo's animation has no end callback.
        animate.translationYBy(-pixels).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The fragment's screen can close during the one-second animation, so the list
                // layout is only changed while the activity is still running.
                if ((parentActivity != null) && !(parentActivity.isFinishing())) {
                    // The cast needs the ListView's parent to supply margin layout params.
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) resultList.getLayoutParams();
                    p.bottomMargin = (int) Util.convertDpToPixel(120, parentActivity);
                    resultList.setLayoutParams(p);
                    resultList.invalidate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        // The logo is animated on its own with the same offset and duration, so it stays lined up
        // with the banner.
        logo.animate().translationYBy(-pixels).setDuration(1000);

    }

    /**
     * Compact-screen counterpart of slideNewSponsorUp. The banner moves 120dp, but the list margin
     * is only 75dp.
     */
    private void slideOldSponsorUp() {

        // The compact banner travels the same 120dp as the full one. Only the list margin differs.
        float pixels = Util.convertDpToPixel(120, getActivity());

        final ViewGroup oldAdvertiserLayout = (ViewGroup) rootView.findViewById(R.id.oldAdvertiserLayout);

        ViewPropertyAnimator animate = oldAdvertiserLayout.animate();
        animate.translationYBy(-pixels).setDuration(1000).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // getActivity() returns null once the fragment is detached, so this check covers
                // both a detached fragment and a finishing activity.
                if ((getActivity() != null) && !(getActivity().isFinishing())) {
                    ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) resultList.getLayoutParams();
                    // A 75dp bottom margin for the compact banner, against 120dp for the full one.
                    p.bottomMargin = (int) Util.convertDpToPixel(75, getActivity());
                    resultList.setLayoutParams(p);
                    resultList.invalidate();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

    }


    /**
     * Finds the first item whose type equals the SPONSOR type and removes it from the caller's
     * list, so the adapter never shows it as a row. It then fills the full banner, wires the call
     * and detail clicks, and starts the slide. With no sponsor it hides the full banner and the
     * logo. Any later sponsor items stay in the list.
     */
    private void initializeNewSponsor(List<SearchItem> items) {

        // get index of sponsor
        int idx = 0;
        // -1 means no sponsor was found. Both later branches test for it.
        int sponsIdx = -1;
        SearchItem sponsorItem = null;
        for (SearchItem item : items) {
            // getType() is called on every item until a match, so those items need a non-null
            // type.
            if (item.getType().equals(Constants.ItemType.SPONSOR.getType())) {
                sponsIdx = idx;
                break;
            }
            idx++;
        }

        // remove sponsor from list and keep it
        if (sponsIdx != -1) {
            sponsorItem = items.get(sponsIdx);
            // sponsIdx is an int, so the index overload of remove is used. For example, [A, S, B]
            // with S the sponsor gives sponsIdx 1 and leaves [A, B].
            items.remove(sponsIdx);
        }

        // custom view that is shown when the search results contain an Advertiser
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.logo);
        // All three banner views are looked up because both branches set their visibility.
        final ViewGroup oldAdvertiserLayout = (ViewGroup) rootView.findViewById(R.id.oldAdvertiserLayout);

        // if sponsor found
        if (sponsIdx != -1) {

            advertiserLayout.setVisibility(View.VISIBLE);
            logo.setVisibility(View.VISIBLE);
            // The compact banner is hidden so only one sponsor banner shows.
            oldAdvertiserLayout.setVisibility(View.GONE);

            TextView companyName = (TextView) rootView.findViewById(R.id.companyName);
            TextView companyDescription = (TextView) rootView.findViewById(R.id.companyDescription);
            ImageView callButton = (ImageView) rootView.findViewById(R.id.callButton);
            // trim() needs a non-null company name and description on the sponsor.
            companyName.setText(sponsorItem.getCompanyName().trim());
            companyDescription.setText(sponsorItem.getCompanyDescr().trim());
            String logoPath = sponsorItem.getLogoPath();

            // Relative logo paths get the site's logo base URL in front, for example "x.png"
            // becomes the base plus "x.png". Values that already start with "http" pass through
            // unchanged.
            if ((logoPath != null) && (!(logoPath.startsWith("http")))) {
                logoPath = "https://www.syroza.gr/logos/" + logoPath;
            }

            // Glide loads the image asynchronously into the logo view and shows no_image if the
            // load fails.
            Glide.with(getActivity())
                .load(logoPath)
                .error(R.drawable.no_image)
                .into(logo);

            // Copied into final locals so the anonymous click listener can capture them.
            final String phone = sponsorItem.getPhone();
            final String type = sponsorItem.getType();
            final String urid = sponsorItem.getURID();

            callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reports the call to the API before the dialer opens. ACTION_DIAL only opens
                    // the dialer with the number filled in and does not place the call.
                    SyrozaApi.callRequest(null, type, urid);

                    Intent intent = new Intent(Intent.ACTION_DIAL);

                    intent.setData(Uri.parse("tel:" + phone));

                    startActivity(intent);
                }
            });

            final SearchItem finalAdvertiser = sponsorItem;
            // A tap on the banner opens the detail screen with the same four extras (URID, type,
            // postcode, street) that list-row clicks send.
            advertiserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailScreenActivity.class);
                    intent.putExtra("URID", finalAdvertiser.getURID());
                    intent.putExtra("type", finalAdvertiser.getType());
                    intent.putExtra("postcode", finalAdvertiser.getAddress_PostCode());
                    intent.putExtra("street", finalAdvertiser.getAddress_Street());
                    startActivity(intent);


                }
            });

            // The slide starts only after the banner has been filled and made visible.
            slideNewSponsorUp();

        } else {
            // With no sponsor no slide runs, so the list keeps the bottom margin from its layout.
            advertiserLayout.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);
        }
    }

    /**
     * Compact-screen twin of initializeNewSponsor. It removes the first SPONSOR item from the list
     * in the same way, fills the compact banner, hides the full banner and the logo, and slides
     * with a 75dp list margin. With no sponsor it hides only the compact banner.
     */
    private void initializeOldSponsor(List<SearchItem> items) {
        // get index of sponsor
        int idx = 0;
        int sponsIdx = -1;
        SearchItem sponsorItem = null;
        for (SearchItem item : items) {
            if (item.getType().equals(Constants.ItemType.SPONSOR.getType())) {
                sponsIdx = idx;
                break;
            }
            idx++;
        }

        // remove sponsor from list and keep it
        if (sponsIdx != -1) {
            sponsorItem = items.get(sponsIdx);
            items.remove(sponsIdx);
        }

        // custom view that is shown when the search results contain an Advertiser
        final ViewGroup advertiserLayout = (ViewGroup) rootView.findViewById(R.id.advertiserLayout);
        final ImageView logo = (ImageView) rootView.findViewById(R.id.logo);
        final ViewGroup oldAdvertiserLayout = (ViewGroup) rootView.findViewById(R.id.oldAdvertiserLayout);

        // if sponsor found
        if (sponsIdx != -1) {

            // The compact banner has its own logo view, so the separate full-banner logo is hidden
            // as well.
            oldAdvertiserLayout.setVisibility(View.VISIBLE);
            advertiserLayout.setVisibility(View.GONE);
            logo.setVisibility(View.GONE);

            TextView oldCompanyName = (TextView) rootView.findViewById(R.id.oldCompanyName);

            TextView oldCompanyDescription = (TextView) rootView.findViewById(R.id.oldCompanyDescription);
            ImageView oldLogo = (ImageView) rootView.findViewById(R.id.oldLogo);
            ImageView callButton = (ImageView) rootView.findViewById(R.id.oldCallButton);
            oldCompanyName.setText(sponsorItem.getCompanyName().trim());
            oldCompanyDescription.setText(sponsorItem.getCompanyDescr().trim());
            String logoPath = sponsorItem.getLogoPath();

            if ((logoPath != null) && (!(logoPath.startsWith("http")))) {
                logoPath = "https://www.syroza.gr/logos/" + logoPath;
            }

            // oldLogo sits inside the compact banner, so it moves with the banner's animation and
            // needs no animation of its own.
            Glide.with(getActivity())
                .load(logoPath)
                .error(R.drawable.no_image)
                .into(oldLogo);

            final String phone = sponsorItem.getPhone();
            final String type = sponsorItem.getType();
            final String urid = sponsorItem.getURID();

            callButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Reports the call before opening the dialer, as the full banner does.
                    SyrozaApi.callRequest(null, type, urid);

                    Intent intent = new Intent(Intent.ACTION_DIAL);

                    intent.setData(Uri.parse("tel:" + phone));

                    startActivity(intent);
                }
            });

            final SearchItem finalAdvertiser = sponsorItem;
            // Sends the same detail extras as the full banner and the list rows.
            oldAdvertiserLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), DetailScreenActivity.class);
                    intent.putExtra("URID", finalAdvertiser.getURID());
                    intent.putExtra("type", finalAdvertiser.getType());
                    intent.putExtra("postcode", finalAdvertiser.getAddress_PostCode());
                    intent.putExtra("street", finalAdvertiser.getAddress_Street());
                    startActivity(intent);


                }
            });

            // The compact slide only moves the banner and sets the 75dp list margin.
            slideOldSponsorUp();

        } else {
            // The full banner and logo are not changed here, so they keep their visibility from
            // the layout.
            oldAdvertiserLayout.setVisibility(View.GONE);
        }
    }


    /**
     * A new list fragment
     *
     * @param items - the result list
     * @return a list fragment
     */
    public static ResultListFragment newInstance(ArrayList<SearchItem> items, String region) {
        // Stores the items as Serializable, so SearchItem must be Serializable. No message is
        // stored, so the message container ends up hidden.
        ResultListFragment fr = new ResultListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("items", items);
        bundle.putString("region", region);
        fr.setArguments(bundle);
        return fr;
    }

    /**
     * Same as the two-argument factory but also stores the HTML message shown above the list.
     */
    public static ResultListFragment newInstance(ArrayList<SearchItem> items, String region, String message) {
        ResultListFragment fr = new ResultListFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("items", items);
        bundle.putString("region", region);
        bundle.putString("message", message);
        fr.setArguments(bundle);
        return fr;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        rootView = inflater.inflate(R.layout.result_list_fragment, container, false);
        // Keeping these views in fields lets onActivityCreated and the adapter use them without
        // further lookups.
        resultList = (ListView) rootView.findViewById(R.id.resultList);
        messageView = (TextView) rootView.findViewById(R.id.message);
        messageContainer = (RelativeLayout) rootView.findViewById(R.id.messageContainer);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // keep parent activity so callbacks can check it is still running
        parentActivity = getActivity();
        // This one list instance goes to the sponsor initialiser, the adapter and the click
        // handler. Removing the sponsor here keeps click positions in step with the rows shown.
        final ArrayList<SearchItem> items = (ArrayList<SearchItem>) getArguments().getSerializable("items");
        region = getArguments().getString("region");
        message = getArguments().getString("message");

        // Screens below medium density get the compact banner; all others get the full banner with
        // its separate logo.
        if (Util.isBelowMediumDensity(getActivity())) {
            initializeOldSponsor(items);
        } else {
            initializeNewSponsor(items);
        }


        // The message shows only when it is non-empty and at least one item remains after the
        // sponsor is removed. For example, results made up of a sponsor alone leave an empty list,
        // so the container is hidden.
        if ((message != null) && (message.length() > 0) && (items != null) && (items.size() > 0)) {
            messageView.setText(Html.fromHtml(message));
        } else {
            messageContainer.setVisibility(View.GONE);
        }

        // The adapter holds the same list, so getCount reflects the removal of the sponsor.
        adapter = new ResultListAdapter(getActivity(), items);
        resultList.setAdapter(adapter);

        // position indexes the same list the adapter shows, so it picks the item that was tapped.
        resultList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent intent = new Intent(getActivity(), DetailScreenActivity.class);
                intent.putExtra("URID", items.get(position).getURID());

                // Defaults to 1 and stays 1 when the score is missing, empty or not a number. For
                // example, "3" gives 3, while "abc" keeps 1.
                int score = 1;
                if (items.get(position).getScore() != null && items.get(position).getScore().length() > 0) {
                    Log.d(TAG, "score if");
                    try {
                        score = Integer.parseInt(items.get(position).getScore());
                        Log.d(TAG, "score parsed " + score);
                    } catch (final NumberFormatException e) {
                        Log.d(TAG, "score failed to parse");
                    }
                }
                // if it is advertiser
                if (items.get(position).getType().equalsIgnoreCase("ADVERTISER") && score > 1) {
                    intent.putExtra("type", "LIGHT_ADVERTISER_TYPE");
                    Log.d(TAG, "Details with type LIGHT_ADVERTISER_TYPE and score " + items.get(position).getScore());
                } else {
                    intent.putExtra("type", items.get(position).getType());
                    Log.d(TAG, "Details with type " + items.get(position).getType() + " and score " + items.get(position).getScore());
                }

                // Postcode and street go with URID and type, matching the extras the banner clicks
                // send.
                intent.putExtra("postcode", items.get(position).getAddress_PostCode());
                intent.putExtra("street", items.get(position).getAddress_Street());

                startActivity(intent);

            }

        });
    }


    /**
     * Every call inflates a fresh row; convertView is not reused.
     */
    public class ResultListAdapter extends BaseAdapter {

        /**
         * The adapter is a non-static inner class, so it reads the fragment's region and
         * parentActivity and calls getString, getActivity and startActivity on the fragment.
         */
        private final String TAG = ResultListAdapter.class.getSimpleName();

        LayoutInflater inflater;

        Context context;

        /**
         * The same list the fragment's click handler indexes, with the sponsor already removed.
         */
        protected ArrayList<SearchItem> items;

        /**
         * A simple adapter
         */
        public ResultListAdapter(Context context, ArrayList<SearchItem> items) {
            // The inflater is built once from the given context and used for every row.
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int pos) {
            return items.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Row ids come from each SearchItem's own id rather than from the position.
            return items.get(pos).getId();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // Each position chooses its row kind. Items whose type equals the ADVERTISER constant
            // exactly get an advertiser row, and every other item gets the plain row.
            final SearchItem item = items.get(position);
            // Free listings, and rows of any other type (a second sponsor, say), get the plain row.
            if (!item.getType().equals(Constants.ItemType.ADVERTISER.getType())) {
                // Inflated with attachToRoot false; the ListView attaches the row it gets back.
                View rowView = inflater.inflate(R.layout.item_row, parent, false);

                // Only the first row shows its top divider.
                if (position == 0) {
                    View divider = rowView.findViewById(R.id.divider);
                    divider.setVisibility(View.VISIBLE);
                }

                TextView companyName = (TextView) rowView.findViewById(R.id.companyName);
                TextView companyDescription = (TextView) rowView.findViewById(R.id.companyDescription);
                TextView address = (TextView) rowView.findViewById(R.id.address);
                TextView distanceView = (TextView) rowView.findViewById(R.id.distance);

                companyName.setText(item.getCompanyName());
                // An empty or null description falls back to the categories, which then must be
                // non-null.
                if (item.getCompanyDescr() != null && item.getCompanyDescr().length() != 0) {
                    companyDescription.setText(item.getCompanyDescr().trim());
                } else {
                    companyDescription.setText(item.getCategories().trim());
                }
                // When the street equals the localised "all regions" string, only the region is
                // shown. Otherwise street and region go on two lines.
                if (getString(R.string.all_regions_string).equals(item.getAddress_Street())) {
                    address.setText(item.getAddress_Region());
                } else {
                    address.setText(item.getAddress_Street() + "\n" + item.getAddress_Region());
                }

                // Distance is shown only for location searches. The distance string must be a
                // whole number of metres, because Long.parseLong throws on anything else. For
                // example, "850" gives "850 m", "12000" gives ">9 km", and exactly 1000 or 9000
                // fall into the kilometre branch as "1 km" and "9 km".
                if (region == null) {
                    if (item.getDistance() != null) {
                        long distance = Long.parseLong(item.getDistance());
                        if (distance < 1000) {
                            distance = Math.round(distance);
                            distanceView.setText(distance + " m");
                        } else if (distance > 9000) {
                            distanceView.setText(">9 km");
                        } else {
                            // Up to two decimals with trailing zeros dropped. For example, 1234
                            // gives 1.234 and shows "1.23 km", and 1500 shows "1.5 km".
                            String kilometres = new DecimalFormat("#0.##").format(distance / 1000.0);
                            distanceView.setText(kilometres + " km");
                        }
                    } else {
                        // A missing distance shows a placeholder instead of a number.
                        distanceView.setText("N/A km");
                    }

                } else {
                    // For region searches the view is GONE, so it takes no space in the row.
                    distanceView.setVisibility(View.GONE);
                }

                return rowView;
            } else {
                // Same score rule as the fragment's click handler: a missing, empty or unparsable
                // score counts as 1.
                int score = 1;
                if (item.getScore() != null && item.getScore().length() > 0) {
                    try {
                        score = Integer.parseInt(item.getScore());
                    } catch (final NumberFormatException e) {
                        score = 1;
                    }
                }

                View rowView;
                // Scores above 1 get the light advertiser layout; a score of 1 or less gets the
                // full advertiser layout.
                if (score > 1) {
                    rowView = inflater.inflate(R.layout.light_advertiser_item_row, parent, false);
                } else {
                    rowView = inflater.inflate(R.layout.advertiser_item_row, parent, false);
                }

                if (position == 0) {
                    View divider = rowView.findViewById(R.id.divider);
                    divider.setVisibility(View.VISIBLE);
                }

                TextView companyName = (TextView) rowView.findViewById(R.id.companyName);
                TextView companyDescription = (TextView) rowView.findViewById(R.id.companyDescription);
                TextView address = (TextView) rowView.findViewById(R.id.address);
                TextView distanceView = (TextView) rowView.findViewById(R.id.distance);
                TextView phoneView = (TextView) rowView.findViewById(R.id.phone);
                ImageView image = (ImageView) rowView.findViewById(R.id.image);
                ImageView navigateButton = (ImageView) rowView.findViewById(R.id.navigate_button);
                ImageView mapButton = (ImageView) rowView.findViewById(R.id.map_button);
                // It is looked up and checked for null, so a row layout without this view just
                // gets no call handler.
                final LinearLayout callLayout = (LinearLayout) rowView.findViewById(R.id.callLayout);
                // Captured for the logging calls in the button listeners.
                final String type = item.getType();
                final String urid = item.getURID();

                // The tap is always logged, then the item is handed to the host only if it is one
                // of the two activity types that have onPremiumMapClicked. Any other host gets
                // only the log.
                mapButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Read at click time, because the fragment may have been detached since
                        // the row was built.
                        FragmentActivity activity = getActivity();

                        SyrozaApi.logMap(null, type, urid);

                        if (activity instanceof ResultScreenActivity) {
                            ((ResultScreenActivity) getActivity()).onPremiumMapClicked(item);
                        } else if (activity instanceof UsefulEoppyDoctors) {
                            ((UsefulEoppyDoctors) getActivity()).onPremiumMapClicked(item);
                        }
                    }
                });

                navigateButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Three cases. With a cached location and both coordinates, it opens a
                        // directions URL from the current position to the item. With coordinates
                        // but no cached location, it opens a geo: query on the item. With no
                        // coordinates, it shows a dialog. posY goes into the latitude slot and
                        // posX into the longitude slot.
                        if (Cache.getLocation() != null && item.getPosX() != null && item.getPosY() != null
                            && item.getPosX().length() > 0 && item.getPosY().length() > 0) {
                            SyrozaApi.logRouting(null, type, urid);
                            Uri uri = Uri.parse("http://maps.google.com/maps?saddr="
                                + Cache.getLocation().getLatitude() + "," + Cache.getLocation().getLongitude()
                                + "&daddr=" + item.getPosY() + "," + item.getPosX());

                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

                            startActivity(intent);
                        } else if (item.getPosX() != null && item.getPosY() != null && item.getPosX().length() > 0 && item.getPosY().length() > 0) {
                            SyrozaApi.logRouting(null, type, urid);
                            // geo:0,0 with a q parameter lets a maps app center on the given point
                            // without a starting location.
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + item.getPosY() + "," + item.getPosX())));
                        } else {
                            // The dialog is shown only while the activity is running and the
                            // fragment is attached, since getString and getActivity need an
                            // attached fragment.
                            if ((!(parentActivity.isFinishing())) && isAdded()) {
                                SimpleDialog dialog = new SimpleDialog();
                                dialog.setMessage(getString(R.string.navigation_not_available_label));
                                dialog.show(getActivity().getFragmentManager(), "no_location_available");
                            }
                        }
                    }
                });


                // The phone number is read when the row is built and captured for the dialer
                // intent.
                if (callLayout != null) {
                    final String phone = item.getPhone();
                    callLayout.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // The call is reported before the dialer opens, as the banner call
                            // buttons do.
                            SyrozaApi.callRequest(null, type, urid);

                            Intent intent = new Intent(Intent.ACTION_DIAL);

                            intent.setData(Uri.parse("tel:" + phone));

                            startActivity(intent);
                        }
                    });
                }

                // The company name must be non-null here because it is trimmed.
                companyName.setText(item.getCompanyName().trim());
                if (item.getCompanyDescr() != null && item.getCompanyDescr().length() != 0) {
                    companyDescription.setText(item.getCompanyDescr().trim());
                } else {
                    companyDescription.setText(item.getCategories().trim());
                }
                if (getString(R.string.all_regions_string).equals(item.getAddress_Street())) {
                    address.setText(item.getAddress_Region());
                } else {
                    address.setText(item.getAddress_Street() + "\n" + item.getAddress_Region());
                }

                // Same distance formatting as the plain row, so both row kinds show the same text
                // for the same value.
                if (region == null) {
                    if (item.getDistance() != null) {
                        long distance = Long.parseLong(item.getDistance());
                        if (distance < 1000) {
                            distance = Math.round(distance);
                            distanceView.setText(distance + " m");
                        } else if (distance > 9000) {
                            distanceView.setText(">9 km");
                        } else {
                            String kilometres = new DecimalFormat("#0.##").format(distance / 1000.0);
                            distanceView.setText(kilometres + " km");
                        }
                    } else {
                        distanceView.setText("N/A km");
                    }

                } else {
                    distanceView.setVisibility(View.GONE);
                }


                // The raw phone number is shown as text; the call action is handled separately by
                // callLayout.
                phoneView.setText(item.getPhone());

                // an unknown distance never counts as near
                long distInMeters = item.getDistance() != null ? Long.parseLong(item.getDistance()) : Long.MAX_VALUE;

                // show image of first item only if we have location defined and the distance
                // of first item is at most 500 metres. also if this advertiser has a logo
                if ((position == 0) && (region == null) && (distInMeters <= 500)) {
                    // This image only appears on the first row, on location searches, within 500
                    // metres. The logo path goes to Glide as it is, with no base URL added.
                    if ((item.getLogoPath() != null) && (item.getLogoPath().length() > 0)) {
                        String urlPath = item.getLogoPath();
                        Glide.with(getActivity())
                                .load(urlPath)
                                .error(R.drawable.no_image)
                                .into(image);
                    } else {
                        // An advertiser in this position with no logo shows the no_image drawable
                        // instead.
                        image.setImageResource(R.drawable.no_image);
                    }
                } else {
                    // All other advertiser rows hide the image entirely. For example, position 0
                    // at "400" metres shows it, and "600" metres or an unknown distance hides it.
                    image.setVisibility(View.GONE);
                }

                // A freshly inflated advertiser row is returned, with all its listeners bound to
                // this item.
                return rowView;

            }
        }
    }

}
