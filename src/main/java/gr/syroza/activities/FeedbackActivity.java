package gr.syroza.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import gr.syroza.R;
import gr.syroza.models.Container;
import gr.syroza.models.other.SearchItem;
import gr.syroza.utils.SimpleDialog;
import gr.syroza.vriskotasks.Handler;
import gr.syroza.vriskotasks.SyrozaApi;

/**
 * General feedback form, opened from the drawer. The comment is required, the email optional,
 * and the terms must be accepted before anything is sent.
 */
public class FeedbackActivity extends BaseActivity implements Handler<SearchItem> {

    private EditText feedbackView;
    private EditText emailView;

    private Button send;
    private Button cancel;
    private CheckBox gdprCheckbox;
    private TextView gdprError;
    private TextView termsDescription;

    /**
     * Rejects only null or empty text, as the error report form does.
     */
    private boolean validateFeedback(String feedback) {
        return feedback != null && feedback.length() > 0;
    }

    private void sendFeedback() {
        String email = emailView.getText().toString();
        String feedback = feedbackView.getText().toString();

        if (validateFeedback(feedback)) {
            // The answer arrives in onSuccess or onFail.
            SyrozaApi.sendFeedback(FeedbackActivity.this, feedback, email, gdprCheckbox.isChecked());
        } else {
            feedbackView.setError(getString(R.string.feedback_error_empty));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.feedback_activity);
        super.sendScreenView(getString(R.string.ga_feedback_screen_name));

        feedbackView = (EditText) findViewById(R.id.feedback);
        emailView = (EditText) findViewById(R.id.email);
        send = (Button) findViewById(R.id.send);
        cancel = (Button) findViewById(R.id.cancel);
        gdprCheckbox = (CheckBox) findViewById(R.id.gdpr_checkbox);
        gdprError = (TextView) findViewById(R.id.gdpr_error);
        termsDescription = (TextView) findViewById(R.id.terms_description);

        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sending requires the terms box to be ticked. Otherwise only the error is shown
                // and nothing is sent.
                if (!gdprCheckbox.isChecked()) {
                    gdprError.setVisibility(View.VISIBLE);
                } else {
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

        gdprCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                // Ticking clears the error. Unticking does not show it again; only a send attempt
                // does that.
                if (checked) {
                    gdprError.setVisibility(View.GONE);
                }
            }
        });

        // The terms being accepted can be read from here.
        termsDescription.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(FeedbackActivity.this, TermsAndConditionsActivity.class));
            }
        });
    }

    @Override
    public void onSuccess(Container<SearchItem> container) {
        // No dialog once the activity is closing. Confirming the dialog closes the screen.
        if (!isFinishing()) {
            SimpleDialog dialog = new SimpleDialog();
            dialog.setMessage(getString(R.string.feedback_success));
            dialog.setDialogListener(new SimpleDialog.DialogListener() {
                @Override
                public void onPositiveButtonClicked() {
                    finish();
                }
            });
            dialog.show(getFragmentManager(), "success_send_feedback");
        }
    }

    @Override
    public void onFail(String errorMessage) {
        // showFailDialog's OK leaves the screen, as everywhere else.
        super.showFailDialog(errorMessage);
    }

    @Override
    public void onCancel() {

    }
}
