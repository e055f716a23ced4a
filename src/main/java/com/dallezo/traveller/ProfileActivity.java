/*
 * Shows the user's profile and swaps in the edit fragment on request. The edit fragment reports
 * changes through `onProfileUpdated`. That flag survives recreation through saved state and
 * chooses the result code when the activity finishes.
 */
package com.dallezo.traveller;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dallezo.traveller.ui.EditUserProfileFragment;
import com.dallezo.traveller.ui.UserProfile;

public class ProfileActivity extends BaseActivity implements EditUserProfileFragment.ProfileUpdateListener,
        UserProfile.OnProfileActionListener {
    private boolean profileUpdated;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Only on first creation; afterwards the fragment manager restores whichever fragment was
        // showing.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, UserProfile.newInstance()).commit();

        }

        if (savedInstanceState != null) {
            profileUpdated = savedInstanceState.getBoolean("profile_updated");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("profile_updated", profileUpdated);
    }

    @Override
    public void onProfileUpdated() {
        profileUpdated = true;
    }

    @Override
    public void onEditRequested() {
        // The same tag and back-stack name let `onBackPressed` find this fragment later.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, EditUserProfileFragment.newInstance
                (), "EditUserProfile").addToBackStack("EditUserProfile").commit();
    }

    @Override
    public void onLogoutRequested() {
        startActivity(new Intent(this, ChangePasswordActivity.class));
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("EditUserProfile");
        // The edit fragment gets Back first; when it is absent or returns false, default handling
        // runs.
        if (fragment == null || !((EditUserProfileFragment) fragment).handleBackPress()) {

            super.onBackPressed();
        }

    }

    @Override
    public void finish() {
        // `RESULT_OK` once any update has been reported, even if it happened before a recreation.
        setResult(profileUpdated ? RESULT_OK : RESULT_CANCELED);
        super.finish();
    }
}
