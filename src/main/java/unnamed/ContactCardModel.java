/*
 * Chained setters fill the agent, the operator and the shared click listener, and bind passes each
 * ContactRow its visibility, name, photo URL, row id and listener. Holder wraps the two row views
 * once per inflated card. A null agent or operator hides that row.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.airbnb.epoxy.EpoxyModelWithHolder;
import com.bumptech.glide.Glide;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.CurrentTrip;
import com.dallezo.traveller.model.User;

/**
 * Card with the trip's contacts: the agent and, when there is one, the local operator. Both call
 * buttons have the id R.id.call_action and go to clickListener; each carries the id of its row
 * (R.id.agent_row or R.id.operator_row) as an Integer tag, which tells who to call.
 */
public class ContactCardModel extends EpoxyModelWithHolder<ContactCardModel.Holder> {

    public User agent;
    public CurrentTrip.Op operator;
    public View.OnClickListener clickListener;

    public ContactCardModel agent(User agent) {
        this.agent = agent;
        return this;
    }

    public ContactCardModel operator(CurrentTrip.Op operator) {
        this.operator = operator;
        return this;
    }

    public ContactCardModel clickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
        return this;
    }

    @Override
    protected int getDefaultLayout() {
        return R.layout.card_contacts;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        // Each value is read only when its contact is present, so a missing contact hides its row
        // without a null dereference.
        holder.agentRow.bind(agent != null, agent != null ? agent.firstName : null, agent != null ? agent.picFileName : null,
                R.id.agent_row, clickListener);
        holder.operatorRow.bind(operator != null, operator != null ? operator.name : null, operator != null ? operator.img : null,
                R.id.operator_row, clickListener);
    }

    static class Holder extends EpoxyHolder {
        ContactRow agentRow;
        ContactRow operatorRow;

        @Override
        protected void bindView(View itemView) {
            // The rows' children share their ids, so each ContactRow must search from its own row
            // view; a search from itemView would find only the first match.
            agentRow = new ContactRow(itemView.findViewById(R.id.agent_row));
            operatorRow = new ContactRow(itemView.findViewById(R.id.operator_row));
        }
    }

    /** One contact's row; the rows share their child ids. */
    static class ContactRow {
        final View row;
        final ImageView photoView;
        final TextView nameView;
        final View callButton;

        ContactRow(View row) {
            this.row = row;
            photoView = (ImageView) row.findViewById(R.id.contact_photo);
            nameView = (TextView) row.findViewById(R.id.contact_name);
            callButton = row.findViewById(R.id.call_action);
        }

        /**
         * The early return leaves a hidden row's old name, photo and listener in place; they are
         * replaced the next time it is shown.
         */
        void bind(boolean shown, String name, String photoUrl, int rowId, View.OnClickListener clickListener) {
            row.setVisibility(shown ? View.VISIBLE : View.GONE);
            if (!shown) return;
            nameView.setText(name);
            // Loads agent.picFileName or operator.img into the photo, tied to the row's context.
            Glide.with(row.getContext()).load(photoUrl).into(photoView);
            // rowId is boxed to an Integer here, so listeners must compare the tag as an Integer.
            callButton.setTag(rowId);
            callButton.setOnClickListener(clickListener);
        }
    }
}
