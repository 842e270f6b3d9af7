/*
 * Shows the ferry routes found for a trip between two places on given dates, with one tab for the
 * outbound leg and one for the return. onCreate reads the places and yyyy-MM-dd dates from the
 * intent extras, shows a progress overlay and asks SyrozaApi for routes, passing the activity
 * itself as the Handler. onSuccess splits the answer into a departure list and a return list,
 * hides the overlay and fills the list through loadAdapter; onFail hides the overlay and shows an
 * error dialog. The previous-day and next-day buttons move the date of the visible tab by one day
 * and repeat the request. isDepartureView decides which list, date and route field the buttons,
 * loadAdapter and ResultListAdapter use.
 */
package gr.syroza.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.rahatarmanahmed.cpv.CircularProgressView;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.useful.Route;
import gr.syroza.models.useful.UsefulRouteItem;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

import java.text.DateFormat;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * Every request made here passes this activity as its Handler, and onSuccess and onFail are where
 * the overlay shown before each request is hidden again.
 */
public class UsefulFerryRoutesResults extends BaseActivity implements Handler<UsefulRouteItem>
{
    /**
     * Place values from the extras, sent unchanged with every request; they stay null when the
     * intent has no extras.
     */
    private String departure;
    private String arrival;
    /**
     * Search dates in yyyy-MM-dd form, the pattern the day buttons parse and format. Both dates go
     * with every request, while a day button changes only the one for the visible tab.
     */
    private String departureDate;
    /**
     * May stay null when the extras lack it, and it is still sent with each request in that case.
     */
    private String arrivalDate;
    /**
     * Covers the screen together with progressView while a request is pending.
     */
    private FrameLayout blackscreen;
    private CircularProgressView progressView;
    private ListView resultList;
    private TextView prevDay;
    private TextView nextDay;

    /**
     * Replaced by a new adapter each time loadAdapter shows a non-empty list.
     */
    private ResultListAdapter adapter;
    private TextView departureView;
    private TextView arrivalView;

    /**
     * True while the departure tab is active. It starts true, so the first results show outbound
     * routes.
     */
    private boolean isDepartureView = true;
    /**
     * Full item list of the latest successful response, kept only to be split by type in
     * onSuccess.
     */
    private ArrayList<UsefulRouteItem> items;
    /**
     * Route lists of the latest response, one per direction. Each is null when the response had no
     * group for that direction.
     */
    private ArrayList<Route> departureItems;
    private ArrayList<Route> arrivalItems;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.useful_ferry_routes_results);
        super.sendScreenView(getString(R.string.ga_useful_ferry_routes_screen_name));
        sendPageView(getString(R.string.ened_useful_ferry_routes_screen_name));
        
        // Without extras the four fields stay null, and the first request below is still made with
        // those nulls.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            departure = extras.getString("departure");
            arrival = extras.getString("arrival");
            departureDate = extras.getString("departureDate");
            arrivalDate = extras.getString("arrivalDate");
        }
        blackscreen = (FrameLayout) findViewById(R.id.blackscreen);
        progressView = (CircularProgressView) findViewById(R.id.progress_view);
        resultList = (ListView) findViewById(R.id.resultList);
        prevDay = (TextView) findViewById(R.id.prev_day);
        nextDay = (TextView) findViewById(R.id.next_day);
        departureView = (TextView) findViewById(R.id.departure);
        arrivalView = (TextView) findViewById(R.id.arrival);
        
        // Moves the visible tab's date back one day and reloads. The calendar handles month and
        // year borders, so the first of a month becomes the last day of the month before.
        prevDay.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // A new formatter is built on every click. A date string not in this pattern makes
                // parse throw ParseException.
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                if(isDepartureView) {
                    try
                    {
                        Date dt = sdf.parse(departureDate);
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(dt);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        departureDate = sdf.format(calendar.getTime());
                        // The overlay is shown only after the new date is formatted, so a date
                        // that fails to parse leaves the screen as it was and sends no request.
                        progressView.setVisibility(View.VISIBLE);
                        blackscreen.setVisibility(View.VISIBLE);
                        // Both dates are sent, the changed one and the other as it stands, and
                        // onSuccess then replaces both route lists.
                        SyrozaApi.getUsefulFerryRoutes(UsefulFerryRoutesResults.this, departure, arrival, departureDate, arrivalDate);
                    }
                    catch (ParseException e)
                    {
                        // A malformed date only prints the stack trace, and the date field keeps
                        // its old value.
                        e.printStackTrace();
                    }
                }
                else {
                    // Same steps on the return date when the return tab is visible.
                    try
                    {
                        Date dt = sdf.parse(arrivalDate);
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(dt);
                        calendar.add(Calendar.DAY_OF_MONTH, -1);
                        arrivalDate = sdf.format(calendar.getTime());
                        progressView.setVisibility(View.VISIBLE);
                        blackscreen.setVisibility(View.VISIBLE);
                        SyrozaApi.getUsefulFerryRoutes(UsefulFerryRoutesResults.this, departure, arrival, departureDate, arrivalDate);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
                
            }
            
        });
        
        // Mirrors prevDay but adds one day, so on the last day of a month the result is the first
        // of the next month.
        nextDay.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                if (isDepartureView)
                {
                    try
                    {
                        Date dt = sdf.parse(departureDate);
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(dt);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        departureDate = sdf.format(calendar.getTime());
                        progressView.setVisibility(View.VISIBLE);
                        blackscreen.setVisibility(View.VISIBLE);
                        SyrozaApi.getUsefulFerryRoutes(UsefulFerryRoutesResults.this, departure, arrival, departureDate, arrivalDate);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
                else
                {
                    try
                    {
                        Date dt = sdf.parse(arrivalDate);
                        GregorianCalendar calendar = new GregorianCalendar();
                        calendar.setTime(dt);
                        calendar.add(Calendar.DAY_OF_MONTH, 1);
                        arrivalDate = sdf.format(calendar.getTime());
                        progressView.setVisibility(View.VISIBLE);
                        blackscreen.setVisibility(View.VISIBLE);
                        SyrozaApi.getUsefulFerryRoutes(UsefulFerryRoutesResults.this, departure, arrival, departureDate, arrivalDate);
                    }
                    catch (ParseException e)
                    {
                        e.printStackTrace();
                    }
                }
                
            }
        });
        
        // First load: the overlay goes on, then the request runs with the extras' values, and the
        // outcome comes back through onSuccess or onFail.
        progressView.setVisibility(View.VISIBLE);
        blackscreen.setVisibility(View.VISIBLE);
        SyrozaApi.getUsefulFerryRoutes(this, departure, arrival, departureDate, arrivalDate);
    }


    /**
     * Puts the active tab's list on screen. A non-empty list gets a fresh ResultListAdapter; a
     * null or empty one hides the list and shows a no-results dialog instead. While the activity
     * is finishing, the empty case does nothing at all, so the list keeps its earlier visibility
     * and contents.
     */
    private void loadAdapter()
    {
        if(isDepartureView) {
            if(departureItems != null && departureItems.size() > 0)
            {
                adapter = new ResultListAdapter(this, departureItems);
                resultList.setAdapter(adapter);
                // The new adapter holds the list it was given and reads it on each call, so this
                // only asks it to redraw.
                adapter.notifyDataSetChanged();
                resultList.setVisibility(View.VISIBLE);
            }
            else if(!isFinishing())
            {
                SimpleDialog d = new SimpleDialog();
                d.setMessage(getString(R.string.useful_ferry_routes_no_results));
                d.show(getFragmentManager(), "no_results_found");
                resultList.setVisibility(View.GONE);
            }
        } else {
            if (arrivalItems != null && arrivalItems.size() > 0)
            {
                adapter = new ResultListAdapter(this, arrivalItems);
                resultList.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                resultList.setVisibility(View.VISIBLE);
            }
            else
            {
                if(!isFinishing()){
                    SimpleDialog d = new SimpleDialog();
                    d.setMessage(getString(R.string.useful_ferry_routes_no_results));
                    d.show(getFragmentManager(), "no_results_found");
                    resultList.setVisibility(View.GONE);
                }
            }
        }
        
    }

    /**
     * Draws a list of routes plus one extra footer row at the end. It reads isDepartureView and
     * the resources of the enclosing activity, so a tab switch shows only once loadAdapter builds
     * a new adapter.
     */
    public class ResultListAdapter extends BaseAdapter
    {
        private final String TAG = ResultListAdapter.class.getSimpleName();
        protected ArrayList<Route> items;
        LayoutInflater inflater;
        Context context;

        public ResultListAdapter(Context context, ArrayList<Route> items)
        {
            this.items = items;
            inflater = LayoutInflater.from(context);
            this.context = context;
        }

        @Override
        public int getCount()
        {
            // One more than the routes, for the footer row. Three routes give a count of 4, with
            // positions 0 to 2 for routes and 3 for the footer.
            return items.size() + 1;
        }

        @Override
        public Object getItem(int position)
        {
            // Takes a route position from 0 to items.size() - 1; the footer row has no item behind
            // it.
            return items.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // The footer is the last position, so it is checked before items.get(position), which
            // would run past the end of the list there.
            if (position == getCount() - 1)
                return inflater.inflate(R.layout.ferry_source_item_row, parent, false);
            else
            {
                Route item = items.get(position);
                // A new row is inflated on every call, so a row never carries texts or colors left
                // over from an earlier route.
                convertView = inflater.inflate(R.layout.ferry_item_row_type_1, parent, false);

                // Only the first row shows its divider.
                if (position == 0)
                    convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);

                // Item boxes.
                TextView dayOfMonth = (TextView) convertView.findViewById(R.id.dayOfMonth);
                TextView month = (TextView) convertView.findViewById(R.id.month);
                TextView departureTime = (TextView) convertView.findViewById(R.id.departure_time);
                TextView arrivalTime = (TextView) convertView.findViewById(R.id.arrival_time);
                TextView duration = (TextView) convertView.findViewById(R.id.duration);
                TextView departureArrival = (TextView) convertView.findViewById(R.id.departure_arrival);
                TextView shipName = (TextView) convertView.findViewById(R.id.ship_name);
                TextView company = (TextView) convertView.findViewById(R.id.company);

                RelativeLayout timeLayout = (RelativeLayout) convertView.findViewById(R.id.time_layout);
                RelativeLayout ferryInfoLayout = (RelativeLayout) convertView.findViewById(R.id.ferry_info);

                // Items background colors.
                if (position % 2 == 0)
                {
                    // Even positions take the cell color and odd ones black, so rows 0, 2 and 4
                    // share one shade and rows 1 and 3 the other.
                    timeLayout.setBackgroundColor(getResources().getColor(R.color.useful_ferry_routes_cell_bg));
                    ferryInfoLayout.setBackgroundColor(getResources().getColor(R.color.useful_ferry_routes_cell_bg));
                }
                else
                {
                    timeLayout.setBackgroundColor(getResources().getColor(R.color.black));
                    ferryInfoLayout.setBackgroundColor(getResources().getColor(R.color.black));
                }


                /** Set day, month, departure time, arrival time **/

                // Date info.
                if (isDepartureView)
                {
                    // On the departure tab the day and month come from the departure date; on the
                    // return tab they come from the arrival date.
                    if (item.getDepartureDate() != null)
                    {
                        // Characters 6 to 18 (13 characters) are read as a millisecond count since
                        // the epoch, so the string must hold those digits at that place. A null
                        // date leaves the day and month boxes as inflated.
                        long departureDateTimestamp = Long.parseLong(item.getDepartureDate().substring(6, 19));
                        Date dt = new Date(departureDateTimestamp);

                        // The calendar uses the device's default time zone, so the day shown is
                        // the local day of that instant.
                        GregorianCalendar cal = new GregorianCalendar();
                        cal.setTime(dt);

                        int monthAsInt = cal.get(Calendar.MONTH);
                        final int monthNumber = monthAsInt + 1;
                        String day = "" + cal.get(Calendar.DAY_OF_MONTH);
                        // Month names come in Greek whatever the device language.
                        DateFormatSymbols dfs = new DateFormatSymbols(new Locale("el"));
                        String[] months = dfs.getMonths();
                        String monthStr = months[monthAsInt];

                        dayOfMonth.setText(day);
                        // Month numbers 6 and 7 (Calendar.MONTH 5 and 6) keep four characters;
                        // every other month keeps three.
                        if (monthNumber != 6 && monthNumber != 7)
                            month.setText(monthStr.substring(0, 3));
                        else
                            month.setText(monthStr.substring(0, 4));
                    }
                }
                else
                {
                    // Same steps as above, on the arrival date.
                    if (item.getArrivalDate() != null)
                    {
                        long arrivalDateTimestamp = Long.parseLong(item.getArrivalDate().substring(6, 19));
                        Date dt = new Date(arrivalDateTimestamp);

                        GregorianCalendar cal = new GregorianCalendar();
                        cal.setTime(dt);

                        int monthAsInt = cal.get(Calendar.MONTH);
                        final int monthNumber = monthAsInt + 1;
                        String day = "" + cal.get(Calendar.DAY_OF_MONTH);
                        DateFormatSymbols dfs = new DateFormatSymbols(new Locale("el"));
                        String[] months = dfs.getMonths();
                        String monthStr = months[monthAsInt];

                        dayOfMonth.setText(day);
                        if (monthNumber != 6 && monthNumber != 7)
                            month.setText(monthStr.substring(0, 3));
                        else
                            month.setText(monthStr.substring(0, 4));
                    }
                }

                // Time info.
                if (item.getDepartureTime() != null)
                    departureTime.setText(item.getDepartureTime());
                // A null time leaves the layout's text in place, for this field and the ones
                // below.
                if (item.getArrivalTime() != null)
                    arrivalTime.setText(item.getArrivalTime());

                /** Set duration **/

                String hourLabel = getString(R.string.useful_ferry_routes_hour_label);
                String minuteLabel = getString(R.string.useful_ferry_routes_minute_label);

                // Any failure in this block is caught and leaves the duration text as inflated.
                // That includes a null time, a time without a colon, or digits that do not parse.
                try
                {
                    // Here the digits are taken from index 6 up to two characters before the end, so
                    // the suffix after the digits must be exactly two characters long. A route
                    // without a date shows no duration.
                    String timestampDep = item.getDepartureDate().substring(6, item.getDepartureDate().length() - 2);
                    String timestampArr = item.getArrivalDate().substring(6, item.getArrivalDate().length() - 2);

                    Date departureTimestamp = new Date(Long.parseLong(timestampDep));
                    Date arrivalTimestamp = new Date(Long.parseLong(timestampArr));

                    Calendar dep = Calendar.getInstance();
                    dep.setTime(departureTimestamp);
                    // Keeps the calendar day of the timestamp but sets the hour and minute from
                    // the HH:mm departure time; seconds and milliseconds stay as the timestamp had
                    // them.
                    dep.set(departureTimestamp.getYear() + 1900,departureTimestamp.getMonth(),departureTimestamp.getDate(),Integer.parseInt(item.getDepartureTime().split(":")[0]),Integer.parseInt(item.getDepartureTime().split(":")[1]));
                    long departureMillis = dep.getTimeInMillis();

                    Calendar ar = Calendar.getInstance();
                    ar.setTime(arrivalTimestamp);
                    ar.set(arrivalTimestamp.getYear() + 1900,arrivalTimestamp.getMonth(),arrivalTimestamp.getDate(),Integer.parseInt(item.getArrivalTime().split(":")[0]),Integer.parseInt(item.getArrivalTime().split(":")[1]));
                    long arrivalMillis = ar.getTimeInMillis();

                    // For example, a departure at 10:30 and an arrival at 14:15 on the same day
                    // give 13,500,000 ms, so hours = 3 and minutes = 225 % 60 = 45.
                    long diffTimestamp = arrivalMillis - departureMillis;

                    // Math.abs keeps the text positive if arrival comes before departure. A
                    // difference of -5,400,000 ms gives -1 hour and -90 % 60 = -30 minutes, shown
                    // as 1 and 30.
                    long hours = Math.abs((diffTimestamp / (1000 * 60 * 60)));
                    long minutes = Math.abs((diffTimestamp / (1000 * 60)) % 60);

                    duration.setText(hours + " " + hourLabel + ", " + minutes + " " + minuteLabel);
                }
                catch (Exception e)
                {
                    ;
                }

                // Set departure - arrival
                if (item.getDeparture() != null && item.getArrival() != null)
                {
                    departureArrival.setText(item.getDeparture() + " - " + item.getArrival());
                }

                // Set ship name
                if (item.getShipName() != null)
                    shipName.setText(item.getShipName());

                // Set company name
                if (item.getCompany() != null)
                    company.setText(item.getCompany());

                return convertView;
            }
        }
    }


    /**
     * Runs when a request is cancelled. Nothing is undone, so the overlay and list stay as they
     * are.
     */
    @Override
    public void onCancel()
    {
    }


    /**
     * Splits the response, shows the active tab's list and hides the overlay, then sets the tab
     * listeners. Because the listeners are set here, the tabs do nothing until the first response
     * arrives, and each later response replaces them.
     */
    @Override
    public void onSuccess(Container<UsefulRouteItem> container)
    {
        // Copies the response's items, so container.getItems() must not be null at this point.
        items = new ArrayList<UsefulRouteItem>(container.getItems());
        // The group whose type is 0 becomes the departure list and the other the return list,
        // whatever their order in the response; a direction the answer lacks has no list.
        departureItems = null;
        arrivalItems = null;
        for (UsefulRouteItem item : items) {
            if (item.getType() == 0) {
                // If several groups share a direction, the last one in the response wins.
                departureItems = new ArrayList<Route>(item.getRoutes());
            } else {
                arrivalItems = new ArrayList<Route>(item.getRoutes());
            }
        }
        // Uses whichever tab was active before the request, so a day change on the return tab
        // keeps showing return routes.
        loadAdapter();
        // Stop and close circular progress bar.
        progressView.setVisibility(View.GONE);
        blackscreen.setVisibility(View.GONE);
        // The tab handlers only flip isDepartureView, swap the two tab styles and redraw. They
        // make no request, since both directions are already held.
        departureView.setOnClickListener(new View.OnClickListener()
        {
            
            @Override
            public void onClick(View v)
            {
                isDepartureView = true;
                departureView.setBackgroundResource(R.drawable.ferry_results_tab1);
                departureView.setTextColor(getResources().getColor(R.color.white));
                arrivalView.setBackgroundResource(R.drawable.ferry_results_tab2);
                arrivalView.setTextColor(getResources().getColor(R.color.useful_ferry_routes_inactive_tab_text));
                loadAdapter();
                
            }
        });
        // Without a return date the return tab gets no listener here, so tapping it leaves the
        // departure list on screen.
        if (arrivalDate != null)
            arrivalView.setOnClickListener(new View.OnClickListener()
            {
                
                @Override
                public void onClick(View v)
                {
                    isDepartureView = false;
                    arrivalView.setBackgroundResource(R.drawable.ferry_results_tab1);
                    arrivalView.setTextColor(getResources().getColor(R.color.white));
                    departureView.setBackgroundResource(R.drawable.ferry_results_tab2);
                    departureView.setTextColor(getResources().getColor(R.color.useful_ferry_routes_inactive_tab_text));
                    loadAdapter();
                }
            });
    }


    @Override
    public void onFail(String message)
    {
        // Clears the overlay shown before the request. The list keeps the previous results, if
        // there were any.
        progressView.setVisibility(View.GONE);
        blackscreen.setVisibility(View.GONE);
        super.showFailDialog(message);
    }
}
