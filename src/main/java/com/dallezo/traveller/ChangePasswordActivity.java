/*
 * Hosts the password change fragment and opens from links to the password edit path. Each incoming
 * intent goes through handleIntent: a view-action link that arrives while a user is logged in
 * shows a message and leaves. Any other intent is passed on to the fragment. Back from a link
 * launch returns to the home screen; otherwise it acts as a normal back.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Toast;

import com.airbnb.deeplinkdispatch.DeepLink;

@DeepLink({"http://tripplanner.example/users/password/edit", "https://tripplanner.example/users/password/edit", "tt://tripplanner.example/users/password/edit"})
public class ChangePasswordActivity extends BaseActivity {

	private ChangePasswordFragment passwordFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);
		// The fragment comes from the layout, so it exists before handleIntent forwards intents to
		// it.
		passwordFragment = (ChangePasswordFragment) getSupportFragmentManager().findFragmentById(R.id.password_fragment);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		toolbar.setTitle(R.string.title_profile);
		toolbar.setNavigationIcon(R.drawable.ic_arrow_back_white);
		toolbar.setTitleTextColor(getResources().getColor(R.color.primary_white));
		toolbar.setBackgroundResource(R.color.colorPrimary);
		getSupportActionBar().setTitle(R.string.title_profile);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		handleIntent(getIntent());
	}

	public void navigateHome() {
		Intent intent = new Intent(this, HomeActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("show_splash", false);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_VIEW.equals(intent.getAction()) && getLoggedInUser() != null) {
			Toast.makeText(this, "You are already logged in !", Toast.LENGTH_LONG).show();
			onBackPressed();
		}
		else {
			passwordFragment.handleIntent(intent);
		}
	}

	@Override
	public void onBackPressed() {
		// getIntent still returns the launch intent, because onNewIntent does not replace it.
		Intent intent = getIntent();
		if (Intent.ACTION_VIEW.equals(intent.getAction()))
			navigateHome();
		else
			super.onBackPressed();
	}
}
