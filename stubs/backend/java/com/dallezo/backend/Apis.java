package com.dallezo.backend;

import java.util.Arrays;
import java.util.List;

/** Part of the stand-in for the app's web API (see Backend): every area of the API that it serves. */
final class Apis {
    static final List<Backend.Api> ALL = Arrays.<Backend.Api>asList(new ChatApi(), new UsersApi(),
            new ConfigApi(), new CatalogApi(), new TripsApi(), new PaymentsApi(),
            new CommentsApi(), new UploadsApi());

    private Apis() {
    }
}
