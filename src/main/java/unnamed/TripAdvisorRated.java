package unnamed;

import com.dallezo.traveller.model.TripAdvisorData;

/**
 * An item that shows a TripAdvisor rating. A rating of -1 means no data is attached yet, and the
 * data is then fetched by getTripAdvisorId().
 */
public interface TripAdvisorRated {
    int getTripAdvisorId();

    float getRating();

    TripAdvisorData getTripAdvisorData();

    void setTripAdvisorData(TripAdvisorData data);
}
