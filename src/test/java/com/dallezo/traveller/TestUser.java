package com.dallezo.traveller;

import com.dallezo.traveller.api.retrofit2.NetworkService;
import com.dallezo.traveller.model.LoginAPIResponse;
import com.dallezo.traveller.model.LoginInfo;
import com.dallezo.traveller.utils.PrefUtils;

import org.robolectric.RuntimeEnvironment;

/** Signs the seeded traveller in as the login screen does: the app's own sign-in call, then the user saved. */
final class TestUser {

    private TestUser() {
    }

    static void signIn() {
        LoginInfo info = new LoginInfo();
        info.user = new LoginInfo.User();
        info.user.email = "asha@example.com";
        info.user.password = "secret123";
        LoginAPIResponse response = NetworkService.getInstance().signIn(info).toBlocking().single();
        PrefUtils.saveUser(RuntimeEnvironment.getApplication(), response.user);
    }
}
