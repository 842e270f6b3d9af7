/*
 * Shows the details of one cinema event. The event is identified by the title and region extras
 * together with today's date, and is fetched asynchronously. onSuccess stores the event, shows the
 * content, fills the views and attaches the share, trailer and near-me actions. Those actions read
 * the stored event, so they exist only after it arrives. On failure only the spinner is hidden and
 * an error dialog is shown.
 */
package gr.syroza.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.useful.DetailedEvent;
import gr.syroza.vriskotasks.CinemaTheaterObjectHandler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UsefulCinemaDetail extends BaseActivity implements CinemaTheaterObjectHandler<DetailedEvent> {
    private RelativeLayout movieTrailerButton;
    private RelativeLayout movieNearMeButton;

    private CircularProgressView progressView;

    private ScrollView content;
    private TextView title;
    private TextView category;
    private TextView description;
    private ImageView image;
    private TextView imdbScore;
    private TextView metacriticScore;

    private ImageView share;

    /**
     * Null until onSuccess. Everything that reads it is set up inside onSuccess.
     */
    private DetailedEvent event;

    /**
     * The encoded title received from the list screen. It is sent to the API and passed on
     * unchanged to the near-me screen.
     */
    private String movieTitle;
    private String region;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_cinema_detail);

        super.sendScreenView(getString(R.string.ga_useful_cinema_detail_screen_name));

        Bundle b = getIntent().getExtras();
        if (b != null) {
            this.movieTitle = b.getString("title");
            this.region = b.getString("region");
        }

        this.progressView = (CircularProgressView) findViewById(R.id.progress_view);

        this.title = (TextView) findViewById(R.id.title);
        this.category = (TextView) findViewById(R.id.category);
        this.image = (ImageView) findViewById(R.id.image);
        this.imdbScore = (TextView) findViewById(R.id.imdb_score);
        this.metacriticScore = (TextView) findViewById(R.id.metacritic_score);
        this.movieNearMeButton = (RelativeLayout) findViewById(R.id.movie_near_me_button);
        this.movieTrailerButton = (RelativeLayout) findViewById(R.id.movie_trailer_button);
        this.description = (TextView) findViewById(R.id.description);
        this.content = (ScrollView) findViewById(R.id.content);
        this.share = (ImageView) findViewById(R.id.share);

        // Formats the current date as a four-digit year, then a two-digit month and day, with no
        // separators, using the device's default time zone.
        String todayDate = new SimpleDateFormat("yyyyMMdd").format(new Date());

        SyrozaApi.getEventDetails(this, this.region, this.movieTitle, todayDate);
    }

    private String generateShareUrl() {
        // Builds the base URL, then "/", the event's encoded title, "/" and the region. It needs
        // event to be set, so only the share button added in onSuccess calls it.
        return getString(R.string.share_base_url_cinema) + "/" + this.event.getEncodedTitle() + "/" + this.region;
    }

    @Override
    public void onSuccess(DetailedEvent detailedEventExtended) {
        this.progressView.setVisibility(View.GONE);
        // The content stays hidden until data arrives and stays hidden on failure.
        this.content.setVisibility(View.VISIBLE);

        this.event = detailedEventExtended;

        this.share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                String link = generateShareUrl();
                // The text is the intro string, the title, the outro string, a blank line and then
                // the link.
                shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_intro_cinema) + " " + event.getTitle() + " " + getString(R.string.share_outro_cinema) + "\n\n" + link);
                shareIntent.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());
                // The chooser asks the user to pick the target app on each share.
                startActivity(Intent.createChooser(shareIntent,"Share"));
            }
        });

        if (this.event.getTitle() != null) {
            this.title.setText(this.event.getTitle());
        }

        if (this.event.getCategory() != null && this.event.getCategory().getName() != null) {
            this.category.setText(this.event.getCategory().getName());
        }

        if (this.event.getImdbScore() != null) {
            // A score that parses to zero shows "-" instead of "0/10"; a null score leaves the
            // layout's text.
            if (Double.parseDouble(this.event.getImdbScore()) != 0) {
                this.imdbScore.setText(this.event.getImdbScore() + "/10");
            } else {
                this.imdbScore.setText("-");
            }
        }

        if (this.event.getMetacriticsScore() != null) {
            if (Double.parseDouble(this.event.getMetacriticsScore()) != 0) {
                this.metacriticScore.setText(this.event.getMetacriticsScore() + "%");
            } else {
                this.metacriticScore.setText("-");
            }
        }

        if (this.event.getSummary() != null) {
            // The summary is rendered as HTML, so its markup is turned into styled text.
            this.description.setText(Html.fromHtml(this.event.getSummary()));
        }

        // Glide ties image loading to this activity, so no load starts while the activity is
        // finishing.
        if(!this.isFinishing()) {
            // Here media is a list, and only its first entry's URL is used; without one the
            // placeholder image is shown.
            if (this.event.getMedia().size() > 0 && this.event.getMedia().get(0).getUrl() != null) {
                Glide
                        .with(this)
                        .load(this.event.getMedia().get(0).getUrl())
                        .into(this.image);
            } else {
                Glide
                        .with(this)
                        .load(R.drawable.no_image)
                        .into(this.image);
            }
        }

        this.movieTrailerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a trailer URL the button does nothing; with one, an ACTION_VIEW intent
                // opens the URL.
                if (event.getTrailer() != null && event.getTrailer().getUrl() != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(event.getTrailer().getUrl())));
                }
            }
        });

        this.movieNearMeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(UsefulCinemaDetail.this, UsefulCinemaNearMe.class);
                // Passes on the title from the intent rather than the loaded event's title,
                // together with the region.
                intent.putExtra("title", movieTitle);
                intent.putExtra("region", region);
                startActivity(intent);
            }
        });
    }

    @Override
    public void onFail(String error) {
        // Only the spinner is hidden here; the content view stays hidden behind the dialog.
        this.progressView.setVisibility(View.GONE);

        super.showFailDialog(error);
    }

    @Override
    public void onCancel() {

    }
}
