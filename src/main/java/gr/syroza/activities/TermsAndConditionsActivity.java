package gr.syroza.activities;

import android.os.Bundle;

import gr.syroza.R;

/**
 * Shows the terms of use, opened from the drawer and from the feedback form. The text is in the
 * layout, in the current language.
 */
public class TermsAndConditionsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_activity);

        super.sendScreenView(getString(R.string.ga_terms_screen_name));
    }
}
