/*
 * An Epoxy section for the agent behind a quote, showing destination names, the agent's name,
 * company, photo and online status, with buttons to call, message, select the quote, get support,
 * open the trip or open the profile. Callers set the public fields before the section is bound.
 * bind fills the holder from quote.user and gives the card's clickable views one shared handler,
 * which dispatches by view id to OnAgentInfoClickListener. The model remembers the holder it is
 * bound to, so updateAgentStatus and refresh can redraw the card in place, and unbind forgets it.
 */
package com.dallezo.traveller.ui.quoteDetail;

import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.epoxy.EpoxyHolder;
import com.bumptech.glide.Glide;
import com.dallezo.traveller.R;
import com.dallezo.traveller.model.Quote;
import com.dallezo.traveller.model.RequestedTrip;
import com.dallezo.traveller.model.User;

import unnamed.TaggedSection;

/**
 * First section of a quote: the agent who sent it, with their company, online status and the
 * actions that reach them.
 */
public class AgentInfoModel extends TaggedSection<AgentInfoModel.Holder> {

    /**
     * Gets the agent card's actions. Screens showing the card implement it.
     */
    public interface OnAgentInfoClickListener {
        void onPhoneCallRequested(String phoneNumber);

        void onAgentProfileClicked(User user);

        void onQuoteSelected(Quote quote, RequestedTrip requestedTrip);

        void onSupportClicked();

        void onAgentMessageRequested(int quoteId);

        void onTripClicked(int requestId);
    }

    /**
     * Receives every action from the card; set it before the card is shown.
     */
    public OnAgentInfoClickListener listener;
    public String destinationNames;
    /**
     * Set it before bind: the agent is read from quote.user, and the message action sends
     * quote.id.
     */
    public Quote quote;
    public RequestedTrip requestedTrip;

    private boolean agentOnline;
    /** Time the agent was last seen, in milliseconds; 0 when unknown. */
    private long agentLastSeen;
    /**
     * The holder now showing this model, or null when unbound; it lets refresh redraw the card
     * without the adapter.
     */
    private Holder boundHolder;

    @Override
    protected int getDefaultLayout() {
        return R.layout.section_agent_info;
    }

    @Override
    protected Holder createNewHolder() {
        return new Holder();
    }

    @Override
    public void bind(Holder holder) {
        boundHolder = holder;
        final User agent = quote.user;
        holder.destinationsView.setText(destinationNames);
        // A missing last name is left out, so the name is just the first name with no trailing
        // space.
        holder.nameView.setText(agent == null ? "" : agent.firstName + (agent.lastName != null ? " " + agent.lastName : ""));
        holder.companyView.setText(agent != null && agent.companyProfile != null ? agent.companyProfile.name : "");
        if (agent != null) Glide.with(holder.photoView.getContext()).load(agent.picFileName).into(holder.photoView);
        // Online comes first; otherwise a known last-seen time becomes relative text after "Last
        // seen ", and with neither the status is blank.
        holder.statusView.setText(agentOnline ? "Online" : agentLastSeen > 0
                ? "Last seen " + DateUtils.getRelativeTimeSpanString(agentLastSeen) : "");
        // The call button shows only when the agent has a phone number, so the call branch below
        // is reached only with a non-null agent.
        holder.callButton.setVisibility(agent != null && agent.agentPhoneNum != null ? View.VISIBLE : View.GONE);
        // One handler serves all seven views; any id not matched below, which here means the photo
        // and the name, opens the agent's profile.
        View.OnClickListener actions = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (view.getId() == R.id.agent_call) {
                    listener.onPhoneCallRequested(agent.agentPhoneNum);
                } else if (view.getId() == R.id.agent_message) {
                    listener.onAgentMessageRequested(quote.id);
                } else if (view.getId() == R.id.select_quote) {
                    listener.onQuoteSelected(quote, requestedTrip);
                } else if (view.getId() == R.id.agent_support) {
                    listener.onSupportClicked();
                } else if (view.getId() == R.id.trip_link) {
                    listener.onTripClicked(requestedTrip.id);
                } else {
                    listener.onAgentProfileClicked(agent);
                }
            }
        };
        // The listeners are set on every bind, so a recycled holder gets handlers for this model's
        // quote and agent.
        for (View view : new View[]{holder.photoView, holder.nameView, holder.callButton, holder.messageButton,
                holder.selectButton, holder.supportButton, holder.tripLink}) {
            view.setOnClickListener(actions);
        }
    }

    @Override
    public void unbind(Holder holder) {
        boundHolder = null;
    }

    /**
     * Binds the shown card again, so that it picks up changes in the quote or the agent.
     */
    public void refresh() {
        // Does nothing while the card is unbound; the values stay in the fields, so the next bind
        // shows them.
        if (boundHolder != null) bind(boundHolder);
    }

    /**
     * Stores the agent's presence and redraws the bound card; lastSeen is in milliseconds, with 0
     * meaning unknown.
     */
    public void updateAgentStatus(boolean online, long lastSeen) {
        agentOnline = online;
        agentLastSeen = lastSeen;
        refresh();
    }

    /**
     * Finds the card's views once, when Epoxy creates the holder, so bind only sets their content.
     */
    static class Holder extends EpoxyHolder {
        ImageView photoView;
        TextView nameView;
        TextView companyView;
        TextView statusView;
        TextView destinationsView;
        View callButton;
        View messageButton;
        View selectButton;
        View supportButton;
        View tripLink;

        @Override
        protected void bindView(View itemView) {
            photoView = (ImageView) itemView.findViewById(R.id.agent_photo);
            nameView = (TextView) itemView.findViewById(R.id.agent_name);
            companyView = (TextView) itemView.findViewById(R.id.agent_company);
            statusView = (TextView) itemView.findViewById(R.id.agent_status);
            destinationsView = (TextView) itemView.findViewById(R.id.destination_names);
            callButton = itemView.findViewById(R.id.agent_call);
            messageButton = itemView.findViewById(R.id.agent_message);
            selectButton = itemView.findViewById(R.id.select_quote);
            supportButton = itemView.findViewById(R.id.agent_support);
            tripLink = itemView.findViewById(R.id.trip_link);
        }
    }
}
