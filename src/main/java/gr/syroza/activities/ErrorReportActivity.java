/*
 * Collects a free-text problem report about a listing and sends it with an optional email through
 * SyrozaApi; the listing's name, phone and coordinates arrive as extras. The user may pick a
 * corrected location in ChangeLocationActivity, and once one comes back the report carries those
 * coordinates. Sending requires the consent checkbox. A successful send shows a dialog that closes
 * the screen.
 */
package gr.syroza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.other.SearchItem;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

public class ErrorReportActivity extends BaseActivity implements Handler<SearchItem> {

    private String name;
    private String address;
    private String phone;
    private String lat;
    private String lon;

    private EditText feedbackView;
    private EditText emailView;

    private String feedback;
    private String email;

    private Button send;
    private Button cancel;
    private static final int REQUEST_CODE = 1337;
    private RelativeLayout changeLocationConfirmationLayout;
    private RelativeLayout changeLocationLayout;
    private RelativeLayout checkboxLayout;
    private ImageView checkboxImage;
    /**
     * Set only by a confirmed location pick. When both are non-null, the report includes a
     * corrected location.
     */
    private String newLat;
    private String newLon;
    private boolean gdprAccepted;
    private TextView gdprError;
    private TextView termsDescription;

    /**
     * Rejects only null or empty text, so text made only of spaces counts as valid.
     */
    private boolean validateFeedback(String feedback) {
        if (feedback == null || feedback.length() == 0)
            return false;
        return true;
    }

    private void sendFeedback() {

        email = emailView.getText().toString();
        final String feedbackText = feedbackView.getText().toString();

        if (validateFeedback(feedbackText)) {
            // Coordinates are sent only when both were returned; otherwise the overload without
            // them is used. The email is passed as typed, even when empty.
            if (newLat != null && newLon != null)
                SyrozaApi.sendErrorReport(ErrorReportActivity.this, feedbackText, email, name, phone, newLat, newLon, gdprAccepted);
            else SyrozaApi.sendErrorReport(ErrorReportActivity.this, feedbackText, email, name, phone, gdprAccepted);
        } else {
            feedbackView.setError(getString(R.string.error_empty_feedback));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.error_report_activity);
        super.sendScreenView(getString(R.string.ga_feedback_screen_name));

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            phone = extras.getString("phone");
            name = extras.getString("name");
            address = extras.getString("address");
            lat = extras.getString("lat");
            // The longitude is read under the "long" key, while the location picker uses "lon".
            lon = extras.getString("long");
        }

        feedbackView = (EditText) findViewById(R.id.feedback);
        emailView = (EditText) findViewById(R.id.email);
        send = (Button) findViewById(R.id.send);
        cancel = (Button) findViewById(R.id.cancel);
        changeLocationLayout = (RelativeLayout) findViewById(R.id.change_location_layout);
        changeLocationConfirmationLayout = (RelativeLayout) findViewById(R.id.change_location_confirmation_layout);
        checkboxLayout = (RelativeLayout) findViewById(R.id.checkbox_layout);
        checkboxImage = (ImageView) findViewById(R.id.checkbox_image);
        termsDescription = (TextView) findViewById(R.id.terms_description);
        gdprError = (TextView) findViewById(R.id.gdpr_error);

        // This layout is shown after a pick, so reopening the picker starts from the location
        // chosen before rather than from the listing's own.
        changeLocationConfirmationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent changeLocation = new Intent(ErrorReportActivity.this, ChangeLocationActivity.class);
                changeLocation.putExtra("lat", newLat);
                changeLocation.putExtra("lon", newLon);
                startActivityForResult(changeLocation, REQUEST_CODE);
            }
        });

        // The first pick starts from the listing's own coordinates.
        changeLocationLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent changeLocation = new Intent(ErrorReportActivity.this, ChangeLocationActivity.class);
                changeLocation.putExtra("lat", lat);
                changeLocation.putExtra("lon", lon);
                startActivityForResult(changeLocation, REQUEST_CODE);
            }
        });

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without consent nothing is sent, and the consent error becomes visible.
                if (!gdprAccepted){
                    gdprError.setVisibility(View.VISIBLE);
                }else{
                    sendFeedback();
                }
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        checkboxLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap flips consent and the tick's visibility. The error is hidden on accept
                // but is not shown again on un-accept until send is pressed.
                gdprAccepted = !gdprAccepted;
                if(gdprAccepted){
                    checkboxImage.setVisibility(View.VISIBLE);
                }else{
                    checkboxImage.setVisibility(View.INVISIBLE);
                }
                if(gdprAccepted){
                    gdprError.setVisibility(View.GONE);
                }
            }
        });

        // Makes links in the terms text respond to taps.
        termsDescription.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Coordinates are stored only for a RESULT_OK on this request code, so backing out of the
        // picker keeps any earlier choice. Swapping the two layouts routes later picks through the
        // confirmation layout.
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                newLon = data.getStringExtra("lon");
                newLat = data.getStringExtra("lat");
                changeLocationConfirmationLayout.setVisibility(View.VISIBLE);
                changeLocationLayout.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onCancel() {

    }

    @Override
    public void onSuccess(Container<SearchItem> container) {

        // Skips the dialog when the activity is already closing.
        if (!isFinishing()) {
            SimpleDialog dialog = new SimpleDialog();
            dialog.setMessage(getString(R.string.success_send_feedback));
            dialog.show(getFragmentManager(), "success_send_error_report");
            dialog.setDialogListener(new SimpleDialog.DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    // The screen closes only after the user acknowledges the success message.
                    finish();
                }
            });
        }
    }

    @Override
    public void onFail(String errorMessage) {
        // The form keeps its contents, so the user can press send again after the failure dialog.
        super.showFailDialog(errorMessage);
    }
}
