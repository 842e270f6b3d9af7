/*
 * Fetches the showings of one movie in one region for today's date and lists each cinema that
 * screens it as an expandable row. onSuccess groups the showings by location id into Content rows,
 * builds each row's HTML schedule with scheduleToString, and measures its distance from the cached
 * device location with calculateDistance. Rows are sorted on the raw meter values before those
 * values are rewritten as display text, so that order of steps must be kept. Each row expands to a
 * single child with address, schedule and phone, plus buttons to open a map, start navigation or
 * open the dialer. The share button relies on the event stored by onSuccess.
 */
package gr.syroza.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UsefulCinemaNearMe extends BaseActivity implements CinemaTheaterObjectHandler<DetailedEvent> {
	private ExpandableListView expandableListView;
	private CircularProgressView progressView;
	private ImageView share;

	private String movieTitle;
	private String region;

	private DetailedEvent event;
	/**
	 * Distance in meters above which the row shows ">9 km" instead of a number; exactly 9000 still
	 * shows "9 km".
	 */
	private static final double DISTANCE_THRESHOLD = 9000.0;

	/**
	 * Rows handed to the adapter, filled from map and sorted by distance in onSuccess.
	 */
	ArrayList<Content> items = new ArrayList<Content>();
	/**
	 * One Content per location id, so a cinema with many showings appears once; its keys are what
	 * onSuccess checks to skip ids it has already built.
	 */
	private HashMap<Long, Content> map = new HashMap<Long, Content>();

	/**
	 * Display data for one cinema. distance first holds whole meters as text, or "-" with no
	 * location, and onSuccess later replaces it with "850 m", "2.34 km", ">9 km" or "".
	 */
	public class Content {
		public String title;
		public String address;
		public String phone;
		public String schedule;
		public String distance;
		public String multiplex;
		public String lat;
		public String lon;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.useful_cinema_near_me);
		sendScreenView(getString(R.string.ga_useful_cinema_near_me_screen_name));

		expandableListView = (ExpandableListView) findViewById(R.id.expandable_list);
		progressView = (CircularProgressView) findViewById(R.id.progress_view);
		share = (ImageView) findViewById(R.id.share);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			movieTitle = extras.getString("title");
			region = extras.getString("region");
		}

		// A pattern with no explicit locale, giving eight digits with no separators as the date
		// argument of the request.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String today = formatter.format(new Date());

		// This activity is passed as the handler, so the result comes back through onSuccess or
		// onFail below.
		SyrozaApi.getEventDetails(this, region, movieTitle, today);
	}

	private String generateShareUrl() {
		// Reads the event field, which is set only in onSuccess; the share listener that calls
		// this is also attached only there.
		return getString(R.string.share_base_url_cinema) + "/" + event.getEncodedTitle() + "/" + region;
	}

	@Override
	public void onSuccess(final DetailedEvent event) {
		progressView.setVisibility(View.GONE);
		// Kept for generateShareUrl, which the share button calls later.
		this.event = event;

		share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				String shareUrl = generateShareUrl();
				share.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_intro_cinema) + " " + event.getTitle() + " " + getString(R.string.share_outro_cinema) + "\n\n" + shareUrl);
				share.putExtra(Intent.EXTRA_SUBJECT, event.getTitle());
				startActivity(Intent.createChooser(share, "Share"));
			}
		});

		ArrayList<DetailedEvent.TimeTableLocation> timeTableLocations = event.getTimeTableLocations();
		for (DetailedEvent.TimeTableLocation showing : timeTableLocations) {
			long id = showing.getLocation().getId();
			Content content = new Content();

			// Holds only the start dates of the current location.
			ArrayList<String> startDates = new ArrayList<String>();

			// On the first showing of a location, the inner scan collects start dates from every
			// showing with the same id; later showings of that id are skipped here, so each
			// location is built once.
			if (!map.containsKey(id)) {
				for (DetailedEvent.TimeTableLocation filterItem : timeTableLocations) {
					if (id == filterItem.getLocation().getId()) {
						startDates.add(filterItem.getTimeTable().getStartDate());
					}
				}

				double lon = showing.getLocation().getLongitude();
				double lat = showing.getLocation().getLatitude();

				content.title = showing.getLocation().getName();
				content.multiplex = showing.getLocation().getMultiPlex();
				content.schedule = scheduleToString(startDates);
				// Stores raw meters for now; the sort below parses this text, so it must stay
				// numeric until sorting is done.
				content.distance = calculateDistance(lat, lon);
				content.address = showing.getLocation().getStreet();
				content.lat = "" + lat;
				content.lon = "" + lon;

				// Takes the description of the first phone entry as is; getTokenizedPhone later
				// reduces it to a dialable number.
				content.phone = showing.getLocation().getPhones().get(0).getDescription();

				map.put(id, content);
			}
		}

		// HashMap iteration order is unspecified, which is why the list is sorted right after.
		for (Map.Entry<Long, Content> entry : map.entrySet()) {
			items.add(entry.getValue());
		}

		DistanceComparator comparator = new DistanceComparator();
		// Sorts on the raw meter strings; a "-" entry compares equal to every other row, so rows
		// without a distance do not get a fixed place.
		Collections.sort(items, comparator);

		for (Content content : items) {
			// Stays -1 when parsing fails, which makes the branch below skip the row and leave its
			// distance empty.
			Double distance = Double.valueOf(-1);
			try {
				distance = Double.parseDouble(content.distance);
			}
			catch (NumberFormatException e) {
				content.distance = "";
			}

			if (distance >= 0) {
				if (distance < 1000.0) {
					// display in meters
					String roundedDistance = "" + Math.round(distance);
					content.distance = roundedDistance + " m";
				}
				else if (distance > DISTANCE_THRESHOLD) {
					content.distance = ">9 km";
				}
				else {
					// display in km
					distance = distance / 1000.0;
					// At most two decimals with no trailing zeros, so 2340 m becomes 2.34 and then
					// "2.34 km", and 5000 m becomes "5 km".
					DecimalFormat decimalFormat = new DecimalFormat("#0.##");
					content.distance = decimalFormat.format(distance) + " km";
				}
			}
		}

		Log.d("UsefulCinemaNearMe", "Items: " + items.size());

		ExpandableListAdapter expandableListAdapter = new ExpandableListAdapter(this, items);

		expandableListView.setAdapter(expandableListAdapter);

		// A single cinema is opened right away, so its details are visible without a tap.
		if (items.size() == 1) {
			expandableListView.expandGroup(0);
		}
	}

	@Override
	public void onFail(String message) {
		progressView.setVisibility(View.GONE);
		showFailDialog(message);
	}

	@Override
	public void onCancel() {
	}

	/**
	 * Returns whole meters as text, or "-" when no device location is cached.
	 */
	private String calculateDistance(double lat, double lon) {
		Location myLocation = Cache.getLocation();
		if (myLocation == null) {
			return "-";
		}
		// The cached location is copied, keeping its provider, and the copy is moved to the
		// cinema's coordinates so distanceTo can compare the two points.
		Location location = new Location(myLocation);
		location.setLatitude(lat);
		location.setLongitude(lon);
		// The cast truncates, so 1234.7 m is stored as "1234".
		return "" + ((int) myLocation.distanceTo(location));
	}

	/**
	 * Each group is one Content and has exactly one child, which is the same Content shown in
	 * detail.
	 */
	public class ExpandableListAdapter extends BaseExpandableListAdapter {

		private Context context;
		private List<Content> content;

		public ExpandableListAdapter(Context context, List<Content> content) {
			this.content = content;
			this.context = context;
		}

		@Override
		public int getGroupCount() {
			return this.content.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return this.content.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return this.content.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds returns false, so ids change if the list is
			// reordered.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			View view = convertView;

			// Group views are recycled, so the arrow and divider are set on every call, not only
			// when inflating.
			if (view == null) {
				LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(R.layout.cinema_expandable_list_group, null);
			}

			ImageView arrow = (ImageView) view.findViewById(R.id.arrow);
			View topDivider = view.findViewById(R.id.divider);
			if (isExpanded) {
				arrow.setImageResource(R.drawable.arrow_up);
				topDivider.setVisibility(View.GONE);
			}
			else {
				arrow.setImageResource(R.drawable.arrow_down);
				topDivider.setVisibility(View.VISIBLE);
			}

			TextView title = (TextView) view.findViewById(R.id.title);
			title.setText(content.get(groupPosition).title);
			TextView distance = (TextView) view.findViewById(R.id.distance);
			distance.setText(content.get(groupPosition).distance);

			return view;
		}

		/**
		 * Picks the first non-empty comma-separated number, keeps only digits and dots, and cuts
		 * the result to 10 characters. For example "210 1234567, 210 7654321" gives "210 1234567"
		 * and then "2101234567". Null is returned unchanged.
		 */
		private String getTokenizedPhone(String phone) {
			if (phone != null) {
				if (phone.contains(",")) {
					if (phone.split(",")[0].length() > 0) {
						phone = phone.split(",")[0];
					}
					else {
						// Reached when the text starts with a comma, as in ",2101234567", whose
						// first piece is empty.
						phone = phone.split(",")[1];
					}
				}

				phone = phone.replaceAll("[^\\d.]", "");
				if (phone.length() >= 10) {
					phone = phone.substring(0, 10);
				}
			}
			return phone;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = convertView;

			// Ignores convertView and inflates a fresh child view on each call, so the click
			// listeners below are always bound to the current row.
			LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.cinema_expandable_list_item, null);

			final Content c = content.get(groupPosition);

			ImageView mapButton = (ImageView) view.findViewById(R.id.map_button);
			ImageView navigateButton = (ImageView) view.findViewById(R.id.navigate_button);

			LinearLayout callLayout = (LinearLayout) view.findViewById(R.id.callLayout);
			final String tokenizedPhone = getTokenizedPhone(content.get(groupPosition).phone);

			mapButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(UsefulCinemaNearMe.this, MapActivity.class);

					// MapActivity receives only coordinates and name wrapped in a DetailsItem,
					// marked with the FREELISTING type.
					DetailsItem detailsItem = new DetailsItem();
					BasicInfo basicInfo = new BasicInfo();
					basicInfo.setGisLat(c.lat);
					basicInfo.setGisLon(c.lon);
					basicInfo.setCompanyName(c.title);
					detailsItem.setBasicInfo(basicInfo);
					intent.putExtra("item", detailsItem);
					intent.putExtra("type", Constants.ItemType.FREELISTING.getType());
					startActivity(intent);
				}
			});
			navigateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Directions need both ends: the cached device location as origin and the
					// row's coordinates as destination.
					if (Cache.getLocation() != null && content.get(groupPosition).lat != null && content.get(groupPosition).lon != null) {
						// A Google Maps directions URL with saddr as start and daddr as end; the
						// system picks the app that opens it.
						Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?saddr="
								+ Cache.getLocation().getLatitude() + "," + Cache.getLocation().getLongitude() + "&daddr=" + content.get(groupPosition).lat + "," + content.get(groupPosition).lon);
						Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
						startActivity(mapIntent);
					} else {
						// The dialog fragment is shown only while the activity is not finishing.
						if (!UsefulCinemaNearMe.this.isFinishing()) {
							SimpleDialog noLocationDialog = new SimpleDialog();
							noLocationDialog.setMessage(getString(R.string.navigation_not_available_label));
							noLocationDialog.show(getFragmentManager(), "no_location_available");
						}
					}
				}
			});

			callLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// ACTION_DIAL only opens the dialer with the number filled in and places no
					// call.
					Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
					phoneIntent.setData(Uri.parse("tel:" + tokenizedPhone));
					startActivity(phoneIntent);
				}
			});

			TextView address = (TextView) view.findViewById(R.id.address);
			address.setText(this.context.getString(R.string.address_label) + " " + content.get(groupPosition).address);

			TextView schedule = (TextView) view.findViewById(R.id.schedule);
			Log.d("UsefulCinemaNearMe", "Item: " + content.get(groupPosition).title + "\n" + content.get(groupPosition).schedule);
			schedule.setText(Html.fromHtml(content.get(groupPosition).schedule));

			TextView phone1 = (TextView) view.findViewById(R.id.phone1);
			// phone1 shows the full text from the data, while phone2 below shows the reduced
			// number that the call button dials.
			phone1.setText(this.context.getString(R.string.phone_label) + " " + content.get(groupPosition).phone);

			TextView phone2 = (TextView) view.findViewById(R.id.phone2);
			phone2.setText(tokenizedPhone);

			// With no usable number, both the call button and the raw phone line are hidden.
			if (tokenizedPhone == null || tokenizedPhone.length() == 0) {
				callLayout.setVisibility(View.GONE);
				phone1.setVisibility(View.GONE);
			}

			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
	}

	public class DistanceComparator implements Comparator<Content> {

		public DistanceComparator() {
		}

		@Override
		public int compare(final Content first, final Content second) {
			// Both distances must parse; if either is not a number, such as "-", the pair counts
			// as equal.
			Double d1, d2;
			try {
				d1 = Double.valueOf(Double.parseDouble(first.distance));
				d2 = Double.valueOf(Double.parseDouble(second.distance));
				return d1.compareTo(d2);
			}
			catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	// Groups the show times by day and builds an HTML schedule
	private String scheduleToString(ArrayList<String> items) {
		ArrayList<Long> timestamps = new ArrayList<Long>();
		SharedPreferences preferences = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", MODE_PRIVATE);
		// The stored language picks the locale for parsing and for the day and time text; anything
		// other than "el" uses English.
		String locale = preferences.getString(getString(R.string.locale), "el");

		for (String item : items) {
			Date date = null;
			try {
				if (locale.equals("el")) {
					date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("el", "GR")).parse(item);
				}
				else {
					date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", new Locale("en")).parse(item);
				}
				timestamps.add(date.getTime());
			}
			catch (ParseException e) {
				// A start date that does not match the pattern is logged and left out of the
				// schedule.
				e.printStackTrace();
			}
		}

		String schedule = "";

		Collections.sort(timestamps);

		ArrayList<Date> dateItems = new ArrayList<Date>();
		for (Long timestamp : timestamps) {
			// Times are sorted as milliseconds and then turned back into Dates, so the later loop
			// sees them in chronological order.
			Date dateItem = new Date(new Timestamp(timestamp).getTime());
			dateItems.add(dateItem);
		}

		long prevDay = -1;
		String time;
		String dateTime = null;

		ArrayList<String> times = new ArrayList<String>();
		for (Date item : dateItems) {
			// Times are sorted, so a change in date between neighbours starts a new day block.
			long currentDay = (item.getYear() * 100L + item.getMonth()) * 100 + item.getDate();
			if (locale.equals("el")) {
				time = new SimpleDateFormat("HH:mm", new Locale("el", "GR")).format(item);
			}
			else {
				time = new SimpleDateFormat("HH:mm", new Locale("en")).format(item);
			}
			if (currentDay != prevDay && prevDay != -1) {
				// dateTime still holds the previous day's label here, so the finished block is
				// written under the right day before the label moves to the new day.
				schedule += generateDateTimeString(times, dateTime);
				times.clear();
				times.add(time);
				if (locale.equals("el")) {
					dateTime = new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("el", "GR")).format(item);
				}
				else {
					dateTime = new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("en")).format(item);
				}
			}
			else {
				times.add(time);
				if (locale.equals("el")) {
					dateTime = new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("el", "GR")).format(item);
				}
				else {
					dateTime = new SimpleDateFormat("EEEE dd MMMM yyyy", new Locale("en")).format(item);
				}
			}
			// prevDay starts at -1, so the first time never writes a block.
			prevDay = currentDay;
		}

		// The last day's block is only written here, after the loop; with no time parsed there is none.
		if (!times.isEmpty()) {
			schedule += generateDateTimeString(times, dateTime);
		}

		return schedule;
	}

	/**
	 * Callers always pass at least one time, so the trailing ", " is always there to cut. Repeated
	 * times are dropped. Zero-padded HH:mm strings sort in time order as text.
	 */
	private String generateDateTimeString(ArrayList<String> items, String dateStamp) {
		String timeStamp = "";

		HashSet<String> unique = new HashSet<String>(items);
		items = new ArrayList<String>(unique);

		Collections.sort(items);

		// times starting with 0 are listed after the others
		ArrayList<String> zeroedTimestamps = new ArrayList<String>();

		for (String item : items) {
			// For example 21:00, 00:30 and 18:00 are listed as "18:00, 21:00, 00:30".
			if (Integer.parseInt(item.substring(0, 1)) == 0) {
				zeroedTimestamps.add(item);
			}
			else {
				timeStamp += item + ", ";
			}
		}

		for (String item : zeroedTimestamps) {
			timeStamp += item + ", ";
		}

		timeStamp = timeStamp.substring(0, timeStamp.length() - 2);
		// The day label is colored and sits on its own line, and the blank line after it separates
		// one day's block from the next.
		timeStamp = "<font color=\"#B5B380\">" + dateStamp + "</font><br />" + getString(R.string.time_label) + " " + timeStamp + "<br /><br />";

		return timeStamp;
	}
}
