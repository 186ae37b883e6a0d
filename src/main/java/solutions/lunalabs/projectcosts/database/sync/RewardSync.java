/*
 * Sends a RewardRequest to the "reward_ad" endpoint and delivers the parsed RewardResponse to the
 * listener; only the endpoint and response type are set here.
 */
package solutions.lunalabs.projectcosts.database.sync;

import solutions.lunalabs.projectcosts.model.RewardRequest;
import solutions.lunalabs.projectcosts.model.RewardResponse;

public class RewardSync extends ProjectCostsRequestHandler<RewardRequest, RewardResponse> {

    public RewardSync(RewardRequest client, RequestListener<RewardResponse> listener) {
        super(client, listener, "reward_ad");
    }

    @Override
    Class<RewardResponse> getResponseClassTyp() { return RewardResponse.class; }

}
