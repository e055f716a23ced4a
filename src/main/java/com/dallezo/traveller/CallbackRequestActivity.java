/*
 * Lets the user call a help line or request a callback at one of four fixed hours of the current
 * day. A time button builds the time, and scheduleCallback wraps it with the logged-in user's
 * details into a CallbackRequest. It then sends the request through the request manager while a
 * progress dialog shows. callbackRequest stays set while a request is outstanding: onStop
 * unsubscribes from it, onStart sends it again, and either outcome in requestCallback clears it.
 * Back returns to the home screen.
 */
package com.dallezo.traveller;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.dallezo.traveller.model.APIResponse;
import com.dallezo.traveller.model.RequestCallback;
import com.dallezo.traveller.model.User;
import com.dallezo.traveller.utils.DateTimeUtils;
import com.dallezo.traveller.utils.NetworkUtils;
import com.dallezo.traveller.utils.UtilFunctions;

import java.util.Calendar;

import unnamed.ApiCallback;
import unnamed.ApiError;
import unnamed.ApiRequest;
import unnamed.CallbackRequest;
import rx.Subscription;

public class CallbackRequestActivity extends BaseActivity implements View.OnClickListener {

	private ApiRequest callbackRequest;
	/**
	 * Subscription of the latest send, unsubscribed before each new send and in onStop.
	 */
	private Subscription pendingCall;
	private ProgressDialog progressDialog;
	/**
	 * Phone number from the launching intent; when it is empty or missing, the configured help
	 * line is dialled instead.
	 */
	private String phoneNumber;

	private ApiCallback<APIResponse> requestCallback = new ApiCallback<APIResponse>() {
		@Override
		protected void onSuccess(APIResponse response) {
			handleResponse(response);
		}

		@Override
		protected void onError(ApiError error) {
			// Both outcomes dismiss the dialog and clear callbackRequest, so onStart will not send
			// the request again.
			CallbackRequestActivity.this.progressDialog.dismiss();
			CallbackRequestActivity.this.callbackRequest = null;
			// The error is converted into a response so its error text can be shown in the
			// snackbar.
			APIResponse response = NetworkUtils.buildErrorResponse(CallbackRequestActivity.this.getActivityContext(), error, true);
			Snackbar.make(CallbackRequestActivity.this.findViewById(R.id.root_layout), "" + response.error, Snackbar.LENGTH_SHORT).show();
		}

		protected void handleResponse(APIResponse response) {
			CallbackRequestActivity.this.progressDialog.dismiss();
			CallbackRequestActivity.this.callbackRequest = null;
			// On success the activity goes back, which here means returning home.
			if (response.success) {
				Toast.makeText(CallbackRequestActivity.this.getActivityContext(), "Your Request submitted successfully!", Toast.LENGTH_SHORT).show();
				CallbackRequestActivity.this.onBackPressed();
			}
			else {
				Snackbar.make(CallbackRequestActivity.this.findViewById(R.id.root_layout), response.error, Snackbar.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_callback_request);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(R.string.title_callback_request);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
		toolbar.setTitleTextColor(getResources().getColor(R.color.primary_text));
		toolbar.setBackgroundResource(R.drawable.bg_home_header);
		getSupportActionBar().setTitle(R.string.title_callback_request);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		bindClickListeners();
		handleIntent(getIntent(), true);
	}

	private void bindClickListeners() {
		findViewById(R.id.continue_help_line).setOnClickListener(this);
		findViewById(R.id.call_morning).setOnClickListener(this);
		findViewById(R.id.call_noon).setOnClickListener(this);
		findViewById(R.id.call_evening).setOnClickListener(this);
		findViewById(R.id.call_night).setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent, false);
	}

	private void handleIntent(Intent intent, boolean firstStart) {
		// Records on the intent whether it came from onCreate (true) or onNewIntent (false); a new
		// intent also replaces phoneNumber.
		intent.putExtra("firstIntent", firstStart);
		phoneNumber = intent.getStringExtra("arg_phone_number");
	}

	@Override
	public void onClick(View view) {
		// Each time button keeps today's date and sets the hour, minute and second, so
		// call_evening asks for 16:00:00 today.
		Calendar calendar = Calendar.getInstance();
		switch (view.getId()) {
			case R.id.continue_help_line:
				UtilFunctions.openDialer(this, String.format("tel://%s", TextUtils.isEmpty(phoneNumber) ?
						appConfig.helpLineNumber : phoneNumber));
				break;
			case R.id.call_evening:
				calendar.set(Calendar.HOUR_OF_DAY, 16);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				scheduleCallback(calendar.getTimeInMillis());
				break;
			case R.id.call_night:
				calendar.set(Calendar.HOUR_OF_DAY, 19);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				scheduleCallback(calendar.getTimeInMillis());
				break;
			case R.id.call_morning:
				calendar.set(Calendar.HOUR_OF_DAY, 9);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				scheduleCallback(calendar.getTimeInMillis());
				break;
			case R.id.call_noon:
				calendar.set(Calendar.HOUR_OF_DAY, 12);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				scheduleCallback(calendar.getTimeInMillis());
				break;
		}
	}

	private void scheduleCallback(long requestedMillis) {
		RequestCallback request = new RequestCallback();
		// The requested time is sent as an ISO-formatted string.
		request.time = DateTimeUtils.formatIsoDate(requestedMillis);
		User user = getLoggedInUser();
		String userId = "";
		// Without a logged-in user the request has no name or email, and userId stays empty.
		if (user != null) {
			request.name = user.firstName;
			request.email = user.email;
			userId = user.email;
			if (!TextUtils.isEmpty(user.phoneNumber))
				request.body = "ph no - " + user.phoneNumber;
		}
		// The dialog can be cancelled with back but not by touching outside it.
		progressDialog = ProgressDialog.show(this, null, "Requesting Callback", true, true);
		progressDialog.setCanceledOnTouchOutside(false);
		// The request path is the user's email followed by post, or just post when there is no
		// user.
		callbackRequest = new CallbackRequest(userId + "post", request);
		if (pendingCall != null)
			pendingCall.unsubscribe();
		pendingCall = getRequestManager().send(callbackRequest, requestCallback);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Resends a request that was still outstanding when the activity was stopped.
		if (callbackRequest != null)
			pendingCall = getRequestManager().send(callbackRequest, requestCallback);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (pendingCall != null)
			pendingCall.unsubscribe();
	}

	@Override
	protected void onDestroy() {
		// Dismissed so its window is not left attached to the destroyed activity.
		if (progressDialog != null) progressDialog.dismiss();
		super.onDestroy();
	}

	public void navigateHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		// CLEAR_TOP removes any activities above an existing home screen; show_splash is passed as
		// false, and this activity finishes.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("show_splash", false);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		navigateHome();
	}

}
