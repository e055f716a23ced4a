/*
 * Hosts the notifications layout under a styled toolbar whose back icon finishes the activity; any
 * notification content comes from the layout itself.
 */
package com.dallezo.traveller;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

/**
 * Notification Activity to show notifications
 */
public class NotificationsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_notification);
        setSupportActionBar(toolbar);
        toolbar.setNavigationIcon(R.drawable.ic_action_back);
        toolbar.setTitle(R.string.HM_NOTIFICATION);
        toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        toolbar.setBackgroundResource(R.drawable.nav_bar_bg);
        // The title is set on both the toolbar and the support action bar that now wraps it.
        getSupportActionBar().setTitle(R.string.HM_NOTIFICATION);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
