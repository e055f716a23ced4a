package unnamed;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a list scrolls to within getVisibleThreshold() items of its end.
 * After a request it waits until the list has grown before it asks again; reset() starts over for
 * a list that was cleared.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {

    private int page = 1;
    private int previousTotal;
    private boolean loading = true;

    /** How many items may still be below the last visible one when the next page is asked for. */
    public int getVisibleThreshold() {
        return 5;
    }

    /** page counts from 2: the first page is the one the list was opened with. */
    public abstract void onLoadMore(int page);

    public void reset() {
        page = 1;
        previousTotal = 0;
        loading = true;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int totalItemCount = manager.getItemCount();
        int lastVisible = manager.findLastVisibleItemPosition();
        if (totalItemCount < previousTotal) {
            // The list shrank without a reset: count from its new size.
            previousTotal = totalItemCount;
            loading = totalItemCount == 0;
        }
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && lastVisible + getVisibleThreshold() >= totalItemCount - 1) {
            page++;
            loading = true;
            onLoadMore(page);
        }
    }
}
