/*
 * Shows the details of one theater event (title, category, image, summary, venue, address, phone
 * and a day-by-day schedule of showtimes), with share, map, navigation and dial actions. onCreate
 * reads the encoded title and region passed by UsefulTheaterActivity and requests the event for
 * the current date; onSuccess fills the views and wires the buttons. Apart from the schedule,
 * which uses the start date of every timetable location, venue data comes from the first location
 * only. The event field is set in onSuccess before any listener that reads it can fire.
 * scheduleToString and generateDateTimeString turn the start dates into HTML grouped by day.
 */
package gr.syroza.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.other.BasicInfo;
import gr.syroza.models.other.DetailsItem;
import gr.syroza.models.useful.DetailedEvent;
import gr.syroza.utils.Cache;
import gr.syroza.utils.Constants;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.vriskotasks.CinemaTheaterObjectHandler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class UsefulTheaterDetail extends BaseActivity implements CinemaTheaterObjectHandler<DetailedEvent> {

	private TextView title;
	private TextView category;
	private ImageView image;
	private TextView description;
	private TextView theater;
	private LinearLayout callLayout;
	private TextView phone1;
	private TextView phone2;
	private TextView address;
	private ImageView navigateButton;
	private ImageView mapButton;
	private TextView schedule;
	private CircularProgressView progressView;
	private ScrollView content;
	private String region;
	/**
	 * Encoded title received from the list screen, passed unchanged to the details request.
	 */
	private String theaterTitle;
	private ImageView share;
	/**
	 * Kept so the share listener and generateShareUrl can read the loaded event after onSuccess
	 * returns.
	 */
	private DetailedEvent event;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useful_theater_detail);
		super.sendScreenView(getString(R.string.ga_useful_theater_detail_screen_name));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Get data via the key
			this.theaterTitle = (extras.getString("title") != null) ? extras.getString("title") : null;
			region = (extras.getString("region") != null) ? extras.getString("region") : null;
		}

		// Initialize views
		title = (TextView)findViewById(R.id.title);
		category = (TextView)findViewById(R.id.category);
		image = (ImageView)findViewById(R.id.image);
		description = (TextView)findViewById(R.id.description);
		theater = (TextView)findViewById(R.id.theater);
		address = (TextView)findViewById(R.id.address);
		phone1 = (TextView)findViewById(R.id.phone1);
		callLayout = (LinearLayout)findViewById(R.id.callLayout);
		phone2 = (TextView)findViewById(R.id.phone2);
		navigateButton = (ImageView)findViewById(R.id.navigate_button);
		mapButton = (ImageView)findViewById(R.id.map_button);
		schedule = (TextView)findViewById(R.id.schedule);
		progressView = (CircularProgressView)findViewById(R.id.progress_view);
		content = (ScrollView)findViewById(R.id.content);
		share = (ImageView)findViewById(R.id.share);

		// The request is made for the device's current date, formatted as an eight-digit year,
		// month and day.
		final String currentDate = new SimpleDateFormat("yyyyMMdd").format(new Date());
		SyrozaApi.getEventTheaterDetails(this, region, theaterTitle, currentDate);
	}

	/**
	 * Joins the share base address, the encoded title and the region with slashes; it is only
	 * reached from the share button wired in onSuccess, after event is set.
	 */
	private String generateShareUrl() {
		return getString(R.string.share_base_url_theater)
				+ "/"
				+ event.getEncodedTitle()
				+ "/"
				+ region;
	}

	/**
	 * Reduces a phone string to a dialable number. A null input returns null. With a comma, the
	 * first part is used, or the second if the first is empty. All characters except digits and
	 * dots are then removed, and anything past 10 characters is dropped. Example: "210 123 4567,
	 * 210 765 4321" gives "210 123 4567", then "2101234567".
	 */
	private String getTokenizedPhone(String phone) {

		// Some location objects contain 2 telephone numbers separated by a comma, in such
		// case we fetch only the first non-empty one.
		if(phone != null) {

			if(phone.contains(",")) {
				if(phone.split(",")[0].length() > 0) {
					phone = phone.split(",")[0];
				} else {
					phone = phone.split(",")[1];
				}
			}

			phone = phone.replaceAll("[^\\d.]", "");

			if(phone.length() >= 10) {
				phone = phone.substring(0, 10);
			}
		}
		return phone;
	}

	@Override
	public void onSuccess(final DetailedEvent event) {

		progressView.setVisibility(View.GONE);
		content.setVisibility(View.VISIBLE);

		// Stored before the share listener is set, since that listener reads the field rather than
		// the parameter.
		this.event = event;

		// Set the share button.
		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent.setType("text/plain");
				String shareUrl = generateShareUrl();
				sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_intro_theater)
						+ " " + UsefulTheaterDetail.this.event.getTitle() + " " + getString(R.string.share_outro_theater) + "\n\n" + shareUrl);
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, UsefulTheaterDetail.this.event.getTitle());
				startActivity(Intent.createChooser(sendIntent, "Share"));
			}
		});

		// Fill in the title
		if(this.event.getTitle() != null) {
			title.setText(this.event.getTitle());
		}

		// Fill in the category
		if(this.event.getCategory() != null && this.event.getCategory().getName() != null) {
			category.setText(this.event.getCategory().getName());
		}

		// Only the first media item is shown; with no media or no URL the bundled placeholder
		// image is loaded instead.
		if(this.event.getMedia().size() > 0 && this.event.getMedia().get(0).getUrl() != null) {
			Glide.with(this).load(this.event.getMedia().get(0).getUrl()).into(image);
		} else {
			Glide.with(this).load(R.drawable.no_image).into(image);
		}

		// Fill in the single description
		if(this.event.getSummary() != null) {
			// The summary is treated as HTML markup, not plain text.
			description.setText(Html.fromHtml(this.event.getSummary()));
		}

		// Fill in the single Theater name
		if(this.event.getTimeTableLocations().size() > 0
				&& this.event.getTimeTableLocations().get(0) != null
				&& this.event.getTimeTableLocations().get(0).getLocation() != null
				&& this.event.getTimeTableLocations().get(0).getLocation().getName() != null) {
			theater.setText(this.event.getTimeTableLocations().get(0).getLocation().getName());
		}

		// Collects the start date of every timetable location, not only the first, so the schedule
		// lists all performances.
		ArrayList<String> startDates = new ArrayList<>();
		for(DetailedEvent.TimeTableLocation ttLocation : this.event.getTimeTableLocations()) {
			startDates.add(ttLocation.getTimeTable().getStartDate());
		}

		// scheduleToString returns HTML with line breaks, hence the fromHtml conversion.
		schedule.setText(Html.fromHtml(scheduleToString(startDates)));

		// Fill in the single Theater address
		if(this.event.getTimeTableLocations().size() > 0
				&& this.event.getTimeTableLocations().get(0) != null
        		&& this.event.getTimeTableLocations().get(0).getLocation() != null
        		&& this.event.getTimeTableLocations().get(0).getLocation().getStreet() != null) {
			address.setText(getString(R.string.address_label) + " " + this.event.getTimeTableLocations().get(0).getLocation().getStreet());
		}

		// Populate the phone numbers
		String phone1num = "";
		if(this.event.getTimeTableLocations().size() > 0
				&& this.event.getTimeTableLocations().get(0) != null
				&& this.event.getTimeTableLocations().get(0).getLocation() != null) {
			for(DetailedEvent.Phone phone : this.event.getTimeTableLocations().get(0).getLocation().getPhones()) {
				if(phone != null && phone.getDescription() != null) {
					// Phone descriptions of the first location are joined with ", ", e.g. "A" and
					// "B" become "A, B", which getTokenizedPhone then splits back to keep only the
					// first.
					phone1num += (phone1num.length() > 0 ? ", " : "") + phone.getDescription();
				}
			}
		}

		phone1.setText(getString(R.string.phone_label) + " " + phone1num);
		// Computed once and captured by the dial listener below, so the dialed number matches the
		// one displayed.
		final String tokenizedPhone = getTokenizedPhone(phone1num);

		// The phone label is set even when empty, but with no phone the whole call area is hidden,
		// so its click listener cannot fire.
		if(phone1num != null && phone1num.length() > 0) {
			phone2.setText(tokenizedPhone);
		} else {
			// Hide the call button if there is no phone available.
			callLayout.setVisibility(View.GONE);
		}

		// Set the map button
		mapButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(UsefulTheaterDetail.this, MapActivity.class);
				// Pass the theater location to the map as a details item.
				DetailsItem singleProfile = new DetailsItem();
				BasicInfo basicInfo = new BasicInfo();
				// Coordinates are passed as strings inside a details item, typed as a free
				// listing; without a first location the tap does nothing.
				if(event.getTimeTableLocations().size() > 0 && event.getTimeTableLocations().get(0) != null
						&& event.getTimeTableLocations().get(0).getLocation() != null) {
					DetailedEvent.Location location = event.getTimeTableLocations().get(0).getLocation();
					basicInfo.setGisLat("" + location.getLatitude());
					basicInfo.setGisLon("" + location.getLongitude());
					basicInfo.setCompanyName(location.getName());
					singleProfile.setBasicInfo(basicInfo);
					intent.putExtra("item", singleProfile);
					intent.putExtra("type", Constants.ItemType.FREELISTING.getType());
					startActivity(intent);
				}
			}
		});

		// Set the navigation button
		navigateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(event.getTimeTableLocations().size() > 0 && event.getTimeTableLocations().get(0) != null
						&& event.getTimeTableLocations().get(0).getLocation() != null) {
					DetailedEvent.Location location = event.getTimeTableLocations().get(0).getLocation();
					String lat = "" + location.getLatitude();
					String lon = "" + location.getLongitude();
					// The start point is the cached device location; without it a message is shown
					// instead of opening a map route to the venue.
					if(Cache.getLocation() != null && lat != null && lon != null) {
						String uri = "http://maps.google.com/maps?saddr=" + Cache.getLocation().getLatitude() +  "," + Cache.getLocation().getLongitude()
								+ "&daddr=" + lat + "," + lon;
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
						startActivity(intent);
					} else if(!isFinishing()) {
						SimpleDialog dialog = new SimpleDialog();
						dialog.setMessage(getString(R.string.navigation_not_available_label));
						dialog.show(getFragmentManager(), "no_location_available");
					}
				}
			}
		});

		// Set the click listeners to launch the call
		callLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_DIAL);
				// Opens the dialer with the number filled in rather than placing the call.
				intent.setData(Uri.parse("tel:" + tokenizedPhone));
				startActivity(intent);
			}
		});
	}

	@Override
	public void onFail(String errorMessage) {
		progressView.setVisibility(View.GONE);
		showFailDialog(errorMessage);
	}

	@Override
	public void onCancel() {
	}

	private String scheduleToString(ArrayList<String> dateStrings) {

		ArrayList<Long> dateTimeStamps = new ArrayList<>();

		// Reads the app's language setting, defaulting to "el"; any other value selects the
		// English locale for parsing and formatting.
		String locale = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", Context.MODE_PRIVATE).getString(getString(R.string.locale), "el");

		for(String dateString : dateStrings) {
			if(dateString != null) {
				// Null or unparseable dates are skipped, so they never appear in the schedule.
				try {
					// Parse the date with the formatter of the selected language (greek or english).
					Date date = locale.equals("el") ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("el", "GR")).parse(dateString) :
							new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("en")).parse(dateString);
					dateTimeStamps.add(date.getTime());
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
		}

		// Sort the dates.
		Collections.sort(dateTimeStamps);

		// After sorting, all times of the same day are consecutive, which the grouping loop below
		// relies on.
		ArrayList<Date> simpleDateStamps = new ArrayList<>();
		for(long dateTS : dateTimeStamps) {
			simpleDateStamps.add(new Date(new Timestamp(dateTS).getTime()));
		}

		String scheduleStr = "";

		// -1 marks that no day has been seen yet, so the first date starts a group without
		// flushing an empty one.
		long prevDay = -1;

		String weekDay = null;
		String hourStr;

		ArrayList<String> dayTimes = new ArrayList<>();

		// Generate the string in two different forms for each case (el, en).
		for(Date date : simpleDateStamps) {
			// Builds a day key as year*10000 + month*100 + day from the Date fields; since month
			// and day are below 100, two dates share a key only when they fall on the same
			// calendar day.
			long currentDay = (date.getYear() * 100L + date.getMonth()) * 100 + date.getDate();
			if(locale.equals("el")) {
				hourStr = new SimpleDateFormat("HH:mm", new Locale("el", "GR")).format(date);
			} else {
				hourStr = new SimpleDateFormat("HH:mm", new Locale("en")).format(date);
			}

			// A group is flushed whenever the date differs from the previous entry's. The new group
			// then starts with the current time.
			if(currentDay != prevDay && prevDay != -1) {
				scheduleStr += generateDateTimeString(dayTimes, weekDay);
				dayTimes.clear();
				dayTimes.add(hourStr);
				weekDay = locale.equals("el") ? new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("el", "GR")).format(date) :
						new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("en")).format(date);
			} else {
				dayTimes.add(hourStr);
				weekDay = locale.equals("el") ? new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("el", "GR")).format(date) :
						new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("en")).format(date);
			}

			prevDay = currentDay;
		}

		// Flushes the last day's group; with no dates at all dayTimes is empty and this adds
		// nothing, so the schedule is an empty string.
		scheduleStr += generateDateTimeString(dayTimes, weekDay);

		return scheduleStr;
	}

	/**
	 * Builds one day's line: duplicate times are removed, the rest sorted and joined.
	 * Lexicographic order works because the times are zero-padded 24-hour HH:mm, e.g. "09:00"
	 * before "21:00". Example: ["21:00", "18:30", "21:00"] gives "weekDay, label 18:30, 21:00"
	 * followed by two line breaks.
	 */
	private String generateDateTimeString(ArrayList<String> times, String weekDay) {

		String scheduleString = "";
		// Remove duplicates first.
        Set<String> uniqueValues  = new HashSet<String>(times);

        ArrayList<String> result = new ArrayList<>(uniqueValues);

		Collections.sort(result);
		String timesStr = "";

		for(String time : result) {
			timesStr += time + ", ";
		}

		if(timesStr != null && timesStr.length() > 0) {
			// Drops the trailing ", " left after the last time; an empty time list skips this and
			// returns an empty string.
			timesStr = timesStr.substring(0, timesStr.length() - 2);
			scheduleString += weekDay + ", " + getString(R.string.time_label) + " " + timesStr + "<br /><br />";
		}

		return scheduleString;
	}
}
