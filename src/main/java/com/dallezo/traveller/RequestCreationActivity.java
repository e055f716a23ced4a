package com.dallezo.traveller;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.dallezo.traveller.model.Destination;
import com.dallezo.traveller.ui.GridDialog;
import com.dallezo.traveller.ui.ReqContactEditFragment;
import com.dallezo.traveller.ui.ReqDateInputFragment;
import com.dallezo.traveller.ui.ReqEditFragment;
import com.dallezo.traveller.ui.ReqPreferenceEditFragment;
import com.dallezo.traveller.ui.RequestForm1Fragment;
import com.dallezo.traveller.ui.RequestForm2Fragment;

import java.util.List;

import org.parceler.Parcels;

/**
 * The trip request as forms. The extra "mode" picks the form: none for a new request (form 1,
 * then form 2 for the created trip), 1 the trip details of trip_id, 2 its preferences, 3 its
 * contact details, 4 the preferences of a trip created elsewhere (trip_id, arg_email,
 * arg_destination). The forms read the rest of the extras themselves.
 */
public class RequestCreationActivity extends BaseRequestCreationActivity
        implements RequestForm1Fragment.Callback, GridDialog.ItemSelectListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_creation);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        int mode = getIntent().getIntExtra("mode", 0);
        setTitle(mode == 0 || mode == 4 ? R.string.title_request_trip : R.string.title_edit_request);

        // The fragment manager restores the current form after recreation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, createForm(mode), "RequestForm")
                    .commit();
        }
    }

    private Fragment createForm(int mode) {
        switch (mode) {
            case 1:
                return ReqEditFragment.submitTrip();
            case 2:
                return ReqPreferenceEditFragment.newInstance();
            case 3:
                return ReqContactEditFragment.submitTrip();
            case 4:
                List<Destination> destinations = Parcels.unwrap(getIntent().getParcelableExtra("arg_destination"));
                return RequestForm2Fragment.newEditInstance(getIntent().getIntExtra("trip_id", -1),
                        getIntent().getStringExtra("arg_email"), destinations);
            default:
                return RequestForm1Fragment.fetchCustomizeOptions();
        }
    }

    /**
     * Form 1 created the trip: form 2 asks for its preferences. Back then leaves the flow rather
     * than returning to the submitted form.
     */
    @Override
    public void onRequestCreated(Bundle args) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, RequestForm2Fragment.newInstance(args), "RequestForm")
                .commitAllowingStateLoss();
    }

    /**
     * Enables or disables the submit button of the form shown, so a request is not sent twice.
     */
    public void setSubmitEnabled(boolean enabled) {
        View submitButton = findViewById(R.id.submit_booking_btn);
        if (submitButton != null) {
            submitButton.setEnabled(enabled);
        }
    }

    /**
     * The month grid (1) and then the week grid (2) of the date step answer the host.
     */
    @Override
    public void onItemSelected(int requestCode, String selected) {
        Fragment form = getSupportFragmentManager().findFragmentByTag("RequestForm");
        ReqDateInputFragment dates = form == null ? null
                : (ReqDateInputFragment) form.getChildFragmentManager().findFragmentByTag("ReqDateInputFrag");
        if (dates != null) {
            dates.onDatePicked(requestCode, selected);
        }
    }
}
