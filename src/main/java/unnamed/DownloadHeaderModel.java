/*
 * Epoxy model for the during-trip header card: the chained setters fill public fields, and bind
 * copies them into a Holder whose views were looked up once in bindView. The download status
 * decides which one of the download button, progress bar and saved note is shown, if any.
 */
package unnamed;

import android.view.View;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.dallezo.traveller.R;
import com.dallezo.traveller.ui.duringtrip.CurrentTripFragment.DownloadStatus;

/**
 * Head card of the during-trip screen: the trip's title and dates, and the button that saves the
 * vouchers for offline use. The button gives way to a progress bar while a download runs, and to
 * a saved note once every voucher is saved.
 */
public class DownloadHeaderModel extends EpoxyModelWithHolder<DownloadHeaderModel.Holder> {

    public String title;
    public String subtitle;
    /**
     * Starts as NONE, which bind treats like any status other than the three it tests: all three
     * status views are hidden.
     */
    public DownloadStatus status = DownloadStatus.NONE;
    public View.OnClickListener downloadClickListener;

    public DownloadHeaderModel title(String title) {
        this.title = title;
        return this;
    }

    public DownloadHeaderModel subtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public DownloadHeaderModel status(DownloadStatus status) {
        this.status = status;
        return this;
    }

    public DownloadHeaderModel downloadClickListener(View.OnClickListener downloadClickListener) {
        this.downloadClickListener = downloadClickListener;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_download_header;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        holder.titleView.setText(title);
        holder.subtitleView.setText(subtitle);
        // Every visibility is set on each bind, because Epoxy reuses holders and a recycled card
        // would otherwise keep another state's views; for example IN_PROGRESS shows only the
        // progress bar.
        holder.downloadButton.setVisibility(status == DownloadStatus.NOT_DOWNLOADED ? View.VISIBLE : View.GONE);
        // A null listener clears any click handler left from an earlier bind.
        holder.downloadButton.setOnClickListener(downloadClickListener);
        holder.progressView.setVisibility(status == DownloadStatus.IN_PROGRESS ? View.VISIBLE : View.GONE);
        holder.savedView.setVisibility(status == DownloadStatus.ALL_DOWNLOADED ? View.VISIBLE : View.GONE);
    }

    static class Holder extends EpoxyHolder {
        TextView titleView;
        TextView subtitleView;
        View downloadButton;
        View progressView;
        View savedView;

        /**
         * Runs once per inflated view; bind then only writes to these cached views.
         */
        @Override
        protected void bindView(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.title_text);
            subtitleView = (TextView) itemView.findViewById(R.id.subtitle_text);
            downloadButton = itemView.findViewById(R.id.download_button);
            progressView = itemView.findViewById(R.id.download_progress);
            savedView = itemView.findViewById(R.id.saved_offline_text);
        }
    }
}
