/*
 * Shows this week's cinema events for one region as a list, loaded by an asynchronous API call
 * whose results come back through onSuccess or onFail. Two drop-down popups control the list. One
 * chooses between loading all events and loading only new ones, and its choice starts a fresh
 * load. The other chooses the sort order: it sorts the shared items list in place and sets flags,
 * so that the next onSuccess sorts new results the same way. A dark overlay and a spinner cover
 * the screen while a load runs, and both callbacks hide them. Each row opens the detail or near-me
 * screen, passing on the event's encoded title and the region.
 */
package gr.syroza.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.useful.BasicEvent;
import gr.syroza.utils.DropDownAdapter;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.vriskotasks.CinemaTheaterHandler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class UsefulCinemaActivity extends BaseActivity implements CinemaTheaterHandler<BasicEvent> {
    /**
     * The spinner and the overlay are hidden together by onSuccess and by onFail.
     */
    private CircularProgressView progressView;
    private FrameLayout blackscreen;

    private ListView resultList;
    private LinearLayout newMoviesButton;
    private LinearLayout imdbButton;
    private TextView newMoviesText;
    private TextView imdbText;
    private ListPopupWindow newMoviesWindow;
    private ListPopupWindow imdbWindow;

    private ResultListAdapter adapter;

    /**
     * Read from the "region" extra and null if the intent has no extras. It is passed unchanged to
     * every API call and to every screen opened from here.
     */
    private String region;
    /**
     * Null until the first onSuccess. The adapter holds this same list instance, so sorting it in
     * place reorders the rows without building a new adapter.
     */
    private ArrayList<BasicEvent> items;

    /**
     * The sort popup sets exactly one of these three flags to true. onSuccess checks them in the
     * order IMDb, Metacritic, A-Z, and IMDb is the default before any pick.
     */
    private boolean isImdbSortEnabled = true;
    private boolean isAZSortEnabled = false;
    private boolean isMetacriticSortEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_cinema_activity);

        super.sendScreenView(getString(R.string.ga_useful_cinema_screen_name));

        // With no extras, region stays null and is still sent to the API.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.region = b.getString("region");
        }

        this.blackscreen = (FrameLayout) findViewById(R.id.blackscreen);
        this.progressView = (CircularProgressView) findViewById(R.id.progress_view);
        this.resultList = (ListView) findViewById(R.id.resultList);
        this.newMoviesButton = (LinearLayout) findViewById(R.id.new_movies_button);
        this.imdbButton = (LinearLayout) findViewById(R.id.imdb_sort_button);
        this.newMoviesText = (TextView) findViewById(R.id.new_movies_text);
        this.imdbText = (TextView) findViewById(R.id.imdb_sort_text);

        // Both popups are built before their buttons get listeners. The else branches rebuild a
        // popup only if it is null, and that tap does not show it.
        initializeNewMoviesWindow();

        this.newMoviesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the open popup closes it; a tap on the closed popup opens it.
                if (newMoviesWindow != null) {
                    if (newMoviesWindow.isShowing()) {
                        newMoviesWindow.dismiss();
                    } else {
                        newMoviesWindow.show();
                    }
                } else {
                    initializeNewMoviesWindow();
                }
            }
        });

        initializeImdbWindow();

        this.imdbButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imdbWindow != null) {
                    if (imdbWindow.isShowing()) {
                        imdbWindow.dismiss();
                    } else {
                        imdbWindow.show();
                    }
                } else {
                    initializeImdbWindow();
                }
            }
        });

        // The first load asks for all events, which matches position 0 of the new-movies menu.
        SyrozaApi.getAllEventsForCurrentWeek(this, this.region);
        this.blackscreen.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the popup that chooses between all events and new events. It is anchored under its
     * button and is modal, so it takes focus while shown.
     */
    private void initializeNewMoviesWindow() {
        this.newMoviesWindow = new ListPopupWindow(this);

        this.newMoviesWindow.setModal(true);
        this.newMoviesWindow.setAnchorView(newMoviesButton);

        // The array order fixes the switch cases below: 0 loads all events and 1 loads new events.
        // The same index picks the label text.
        final String[] newMoviesSortArray = {getString(R.string.all_movies_sort), getString(R.string.new_movies_sort)};

        DropDownAdapter adapter = new DropDownAdapter(this, R.layout.drop_down_item, newMoviesSortArray);
        this.newMoviesWindow.setAdapter(adapter);
        this.newMoviesWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        // The overlay stays up until onSuccess or onFail hides it along with the spinner.
                        progressView.setVisibility(View.VISIBLE);
                        blackscreen.setVisibility(View.VISIBLE);

                        SyrozaApi.getAllEventsForCurrentWeek(UsefulCinemaActivity.this, region);
                        break;
                    // Same overlay as case 0, but this requests only the new events for the week.
                    case 1:
                        progressView.setVisibility(View.VISIBLE);
                        blackscreen.setVisibility(View.VISIBLE);

                        SyrozaApi.getNewEventsForCurrentWeek(UsefulCinemaActivity.this, region);
                        break;
                    default:
                        break;
                }

                // This refreshes the adapter that is showing now, if a load has set one up. The new
                // results arrive later in onSuccess, which sets up a fresh adapter.
                if (UsefulCinemaActivity.this.adapter != null) UsefulCinemaActivity.this.adapter.notifyDataSetChanged();
                // The label changes at once, while the matching data is still loading.
                newMoviesText.setText(newMoviesSortArray[position]);
                newMoviesWindow.dismiss();
            }
        });
    }

    /**
     * Builds the sort popup. Unlike the other popup, a pick here only reorders the data already
     * loaded and does not call the API.
     */
    private void initializeImdbWindow() {
        this.imdbWindow = new ListPopupWindow(this);

        this.imdbWindow.setModal(true);
        this.imdbWindow.setAnchorView(imdbButton);

        // Positions map to the cases: 0 A-Z, 1 IMDb, 2 Metacritic.
        final String[] imdbSortArray = {getString(R.string.az_sort_label), getString(R.string.imdb_sort_label), getString(R.string.metacritic_sort_label)};

        DropDownAdapter adapter = new DropDownAdapter(this, R.layout.drop_down_item, imdbSortArray);
        this.imdbWindow.setAdapter(adapter);
        this.imdbWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                switch(position) {
                    case 0:
                        // This sorts the shared list in place, and the adapter holds the same
                        // list, so notifying it is enough to redraw. Before any load there is no
                        // list yet; onSuccess then sorts by the order picked here.
                        if (items != null) Collections.sort(items, new AtoZComparator());

                        isAZSortEnabled = true;
                        isImdbSortEnabled = false;
                        isMetacriticSortEnabled = false;
                        break;
                    case 1:
                        // Sorts by IMDb score, highest first; events without a score go after the
                        // scored ones.
                        if (items != null) Collections.sort(items, new ImdbComparator());

                        isAZSortEnabled = false;
                        isImdbSortEnabled = true;
                        isMetacriticSortEnabled = false;
                        break;
                    case 2:
                        // Sorts by Metacritic score, highest first; events without a score go
                        // after the scored ones.
                        if (items != null) Collections.sort(items, new MetacriticComparator());

                        isAZSortEnabled = false;
                        isImdbSortEnabled = false;
                        isMetacriticSortEnabled = true;
                        break;
                    default:
                        break;
                }

                if (UsefulCinemaActivity.this.adapter != null) UsefulCinemaActivity.this.adapter.notifyDataSetChanged();
                // The position indexes the same array the popup shows, so the label matches the
                // choice.
                imdbText.setText(imdbSortArray[position]);
                imdbWindow.dismiss();
            }
        });
    }

    @Override
    public void onSuccess(ArrayList<BasicEvent> items) {
        if (items == null || items.size() == 0) {
            if(!this.isFinishing()) {
                SimpleDialog dialog = new SimpleDialog();
                dialog.setDialogListener(new SimpleDialog.DialogListener() {
                    @Override
                    public void onPositiveButtonClicked() {
                        onBackPressed();
                    }
                });
                dialog.setMessage(getString(R.string.no_results_found_label));
                dialog.show(getFragmentManager(), "no_results_found");
            }
        }

        // From here on, the sort popup sorts this list in place.
        this.items = items;

        if (isImdbSortEnabled) {
            Collections.sort(items, new ImdbComparator());
        } else if (isMetacriticSortEnabled) {
            Collections.sort(items, new MetacriticComparator());
        } else if (isAZSortEnabled) {
            Collections.sort(items, new AtoZComparator());
        }

        // Each load gets a new adapter over the new list; the old adapter is dropped.
        this.adapter = new ResultListAdapter(this, this.items);
        resultList.setAdapter(this.adapter);

        this.progressView.setVisibility(View.GONE);
        this.blackscreen.setVisibility(View.GONE);
    }

    @Override
    public void onFail(String error) {
        this.progressView.setVisibility(View.GONE);
        this.blackscreen.setVisibility(View.GONE);

        super.showFailDialog(error);
    }

    @Override
    public void onCancel() {

    }

    /**
     * Renders one row per event. It reads the activity's list by reference, so any in-place sort
     * shows up after notifyDataSetChanged.
     */
    public class ResultListAdapter extends BaseAdapter {
        private final String TAG = ResultListAdapter.class.getSimpleName();

        Context context;
        LayoutInflater inflater;

        protected ArrayList<BasicEvent> items;

        public ResultListAdapter(Context context, ArrayList<BasicEvent> items) {
            this.items = items;

            inflater = LayoutInflater.from(context);

            this.context = context;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the row position. After a re-sort, the same id points to a different
            // event.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so the views and
            // listeners below are always set on a fresh row.
            convertView = inflater.inflate(R.layout.movie_item_row, parent, false);

            TextView title = (TextView) convertView.findViewById(R.id.title);
            TextView category = (TextView) convertView.findViewById(R.id.category);
            TextView imdbScore = (TextView) convertView.findViewById(R.id.imdb_score);
            TextView metacriticScore = (TextView) convertView.findViewById(R.id.metacritic_score);
            RelativeLayout moreButton = (RelativeLayout) convertView.findViewById(R.id.movie_more_button);
            RelativeLayout nearMeButton = (RelativeLayout) convertView.findViewById(R.id.movie_near_me_button);

            ImageView image = (ImageView) convertView.findViewById(R.id.image);

            // Only the first row makes its divider visible; the other rows keep the layout's
            // default.
            if (position == 0) {
                View divider = convertView.findViewById(R.id.divider);
                divider.setVisibility(View.VISIBLE);
            }

            // Declared final so the click listeners below can capture this row's event.
            final BasicEvent item = items.get(position);

            if (item.getTitle() != null) {
                title.setText(item.getTitle());
            }

            if (item.getCategory() != null && item.getCategory().getName() != null) {
                category.setText(item.getCategory().getName());
            }

            // The score string is parsed as a double, and a value of zero shows "-". For example
            // "7.5" shows as "7.5/10" and "0" as "-". A null score leaves the layout's text.
            if (item.getImdbScore() != null) {
                if (Double.parseDouble(item.getImdbScore()) != 0) {
                    imdbScore.setText(item.getImdbScore() + "/10");
                } else {
                    imdbScore.setText("-");
                }
            }

            if (item.getMetacriticsScore() != null) {
                if (Double.parseDouble(item.getMetacriticsScore()) != 0) {
                    metacriticScore.setText(item.getMetacriticsScore() + "%");
                } else {
                    metacriticScore.setText("-");
                }
            }

            // Only the first media entry's URL is used. Without one, the bundled placeholder image
            // is loaded.
            if (item.getMedia().length > 0 && item.getMedia()[0].getUrl() != null) {
                Glide
                        .with(this.context)
                        .load(item.getMedia()[0].getUrl())
                        .into(image);
            } else {
                Glide
                        .with(this.context)
                        .load(R.drawable.no_image)
                        .into(image);
            }

            // The near-me button and the detail links both pass the encoded title and the region.
            // The more button and the title both open the detail screen.
            nearMeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UsefulCinemaActivity.this, UsefulCinemaNearMe.class);
                    intent.putExtra("title", item.getEncodedTitle());
                    intent.putExtra("region", region);
                    startActivity(intent);
                }
            });

            moreButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UsefulCinemaActivity.this, UsefulCinemaDetail.class);
                    intent.putExtra("title", item.getEncodedTitle());
                    intent.putExtra("region", region);
                    startActivity(intent);
                }
            });

            title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(UsefulCinemaActivity.this, UsefulCinemaDetail.class);
                    intent.putExtra("title", item.getEncodedTitle());
                    intent.putExtra("region", region);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }

    /**
     * Orders by IMDb score, highest first: Double.compareTo's result is negated. For 8.1 against
     * 6.0, compareTo gives 1, and negated that is -1, so 8.1 comes first. Scored events come
     * before unscored ones, and two unscored events compare as equal. Collections.sort is stable,
     * so equal events keep their previous order.
     */
    public class ImdbComparator implements Comparator<BasicEvent> {
        @Override
        public int compare(BasicEvent event1, BasicEvent event2) {
            if (event1.isHasImdbScore() && event2.isHasImdbScore()) {
                return Double.valueOf(Double.parseDouble(event1.getImdbScore()))
                        .compareTo(Double.valueOf(Double.parseDouble(event2.getImdbScore()))) * (-1);
            } else if (event1.isHasImdbScore() && !event2.isHasImdbScore()) {
                return -1;
            } else if (!event1.isHasImdbScore() && event2.isHasImdbScore()) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Uses String.compareTo, which compares by UTF-16 code units. The order is case-sensitive, so
     * every uppercase Latin title comes before any lowercase one. Events without a title go last.
     */
    public class AtoZComparator implements Comparator<BasicEvent> {
        @Override
        public int compare(BasicEvent event1, BasicEvent event2) {
            if (event1.getTitle() == null || event2.getTitle() == null) {
                // If event1 has no title and event2 is "Alpha", this returns 1 and event1 sorts
                // after. Two missing titles return 0.
                return event1.getTitle() == null ? (event2.getTitle() == null ? 0 : 1) : -1;
            }
            return event1.getTitle().compareTo(event2.getTitle());
        }
    }

    /**
     * Same scheme as the IMDb comparator, using Metacritic scores. For 85 against 70 the result is
     * -1, so 85 comes first, and unscored events go last.
     */
    public class MetacriticComparator implements Comparator<BasicEvent> {
        @Override
        public int compare(BasicEvent event1, BasicEvent event2) {
            if (event1.isHasMetacriticsScore() && event2.isHasMetacriticsScore()) {
                return Double.valueOf(Double.parseDouble(event1.getMetacriticsScore()))
                        .compareTo(Double.valueOf(Double.parseDouble(event2.getMetacriticsScore()))) * (-1);
            } else if (event1.isHasMetacriticsScore() && !event2.isHasMetacriticsScore()) {
                return -1;
            } else if (!event1.isHasMetacriticsScore() && event2.isHasMetacriticsScore()) {
                return 1;
            } else {
                return 0;
            }
        }
    }
}
