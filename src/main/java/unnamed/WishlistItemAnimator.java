package unnamed;

import android.support.annotation.NonNull;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;

/**
 * Item animator of the wishlists. A changed row keeps its view holder, so a row that is updated
 * in place (a removal undone, a refreshed price) does not cross-fade between two copies.
 */
public class WishlistItemAnimator extends DefaultItemAnimator {

    @Override
    public boolean canReuseUpdatedViewHolder(@NonNull RecyclerView.ViewHolder viewHolder) {
        return true;
    }
}
