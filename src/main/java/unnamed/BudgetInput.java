package unnamed;

import android.support.v4.util.Pair;

/**
 * A request-form step that yields a budget: the currency first, then the range as "min..max".
 */
public interface BudgetInput {

    /** Null when nothing usable was entered; isInputValid then tells an error from no input. */
    Pair<String, String> getBudgetRange();

    boolean isInputValid();
}
