package solutions.lunalabs.projectcosts.model;

/**
 * The server's answer to a reward report.
 */
public class RewardResponse {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
