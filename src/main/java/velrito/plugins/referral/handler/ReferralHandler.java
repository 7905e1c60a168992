package velrito.plugins.referral.handler;

import velrito.plugins.referral.Referral;

/**
 * Created by both commands; it keeps the main class.
 */
public class ReferralHandler {
    //Get main class
    private Referral plugin;

    public ReferralHandler(Referral plugin) {
        this.plugin = plugin;
    }
}
