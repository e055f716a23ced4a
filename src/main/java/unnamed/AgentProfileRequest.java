/*
 * Request that fetches the company profile of one agent; the id, fixed at construction, goes to
 * the service unchanged.
 */
package unnamed;

import com.dallezo.traveller.model.User;

import rx.Observable;

/**
 * An agent's company profile.
 */
public class AgentProfileRequest extends ApiRequest<User.AgentCompanyProfile> {

    private final int agentId;

    public AgentProfileRequest(int agentId) {
        this.agentId = agentId;
    }

    @Override
    protected Observable<User.AgentCompanyProfile> createObservable() {
        return getService().getAgentProfile(agentId);
    }
}
