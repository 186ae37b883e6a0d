/*
 * Carries an app id and a count of added points; the count is a primitive int and starts at 0.
 */
package solutions.lunalabs.projectcosts.model;

public class RewardRequest {
    private String appId;

    private int countOfAddedPoints;

    public int getCountOfAddedPoints() {
        return countOfAddedPoints;
    }

    public void setCountOfAddedPoints(int countOfAddedPoints) {
        this.countOfAddedPoints = countOfAddedPoints;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
