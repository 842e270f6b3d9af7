/*
 * Menu screen of the useful-info section. Nine LinearLayout buttons share one click listener that
 * picks the target activity by the tapped view's id and starts it.
 */
package gr.syroza.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import gr.syroza.R;

public class UsefulMenuActivity extends BaseActivity {

    private String lang;

    /**
     * A single listener serves every button. The switch on v.getId() maps each button id to one
     * screen, and an id not listed starts nothing.
     */
    private View.OnClickListener usefulClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            Intent intent;

            switch (v.getId()) {
                case R.id.pharmacy_button:

                    intent = new Intent(UsefulMenuActivity.this, UsefulPharmaciesActivity.class);
                    UsefulMenuActivity.this.startActivity(intent);
                    break;

                case R.id.hospital_button:

                    // The hospital button opens a region selection screen first, not the hospital
                    // list itself.
                    intent = new Intent(UsefulMenuActivity.this, UsefulHospitalRegions.class);
                    UsefulMenuActivity.this.startActivity(intent);
                    break;

                case R.id.doctors_button:

                    intent = new Intent(UsefulMenuActivity.this, UsefulEoppyDoctors.class);
                    UsefulMenuActivity.this.startActivity(intent);
                    break;

                case R.id.cinema_button:

                    intent = new Intent(UsefulMenuActivity.this, UsefulCinemaRegions.class);
                    UsefulMenuActivity.this.startActivity(intent);
                    break;

                case R.id.theater_button:

                    intent = new Intent(UsefulMenuActivity.this, UsefulTheaterRegions.class);
                    UsefulMenuActivity.this.startActivity(intent);
                    break;

                case R.id.anazitisi_tk_button:

                    intent = new Intent(UsefulMenuActivity.this, UsefulSearchTk.class);
                    UsefulMenuActivity.this.startActivity(intent);
                    break;

                case R.id.afm_button:

                    intent = new Intent(UsefulMenuActivity.this, UsefulSearchAfm.class);
                    UsefulMenuActivity.this.startActivity(intent);
                    break;

                case R.id.fuels_button:

                    intent = new Intent(UsefulMenuActivity.this, UsefulFuelsActivity.class);
                    UsefulMenuActivity.this.startActivity(intent);
                    break;
                case R.id.ferries_button:
                    intent = new Intent(UsefulMenuActivity.this, UsefulFerryRoutesActivity.class);
                    UsefulMenuActivity.this.startActivity(intent);
                    break;
            }

        }

    };

    /**
     * Reports the screen view, reads the locale preference into lang ("el" when unset), then
     * attaches the shared listener to each button. Each button id must have a matching switch case
     * for a tap to open a screen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.useful_menu_activity);

        super.sendScreenView(getString(R.string.ga_useful_menu_screen_name));
        super.sendPageView(getString(R.string.ened_useful_menu_name));

        SharedPreferences prefs = getSharedPreferences("SETTINGS_SHARED_PREFERENCES", MODE_PRIVATE);
        lang = prefs.getString(getString(R.string.locale), "el");

        // The casts assume each of these ids is a LinearLayout in useful_menu_activity.
        LinearLayout pharmacyButton = (LinearLayout) findViewById(R.id.pharmacy_button);
        LinearLayout hospitalButton = (LinearLayout) findViewById(R.id.hospital_button);
        LinearLayout doctorsButton = (LinearLayout) findViewById(R.id.doctors_button);
        LinearLayout cinemaButton = (LinearLayout) findViewById(R.id.cinema_button);
        LinearLayout theaterButton = (LinearLayout) findViewById(R.id.theater_button);
        LinearLayout searchTkButton = (LinearLayout) findViewById(R.id.anazitisi_tk_button);
        LinearLayout afmButton = (LinearLayout) findViewById(R.id.afm_button);
        LinearLayout fuelsButton = (LinearLayout) findViewById(R.id.fuels_button);
        LinearLayout ferriesButton = (LinearLayout) findViewById(R.id.ferries_button);

        pharmacyButton.setOnClickListener(usefulClickListener);
        hospitalButton.setOnClickListener(usefulClickListener);
        doctorsButton.setOnClickListener(usefulClickListener);
        cinemaButton.setOnClickListener(usefulClickListener);
        theaterButton.setOnClickListener(usefulClickListener);
        searchTkButton.setOnClickListener(usefulClickListener);
        afmButton.setOnClickListener(usefulClickListener);
        fuelsButton.setOnClickListener(usefulClickListener);
        ferriesButton.setOnClickListener(usefulClickListener);
    }

}
