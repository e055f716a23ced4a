package unnamed;

import android.os.Bundle;

/**
 * Lets a presenter keep its data when its screen is recreated.
 */
public interface PresenterCallbacks {

    void saveState(Bundle outState);
}
