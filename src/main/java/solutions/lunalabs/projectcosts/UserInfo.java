/*
 * One process-wide holder for the appuser string, created eagerly.
 */
package solutions.lunalabs.projectcosts;

public class UserInfo {
    private static final UserInfo ourInstance = new UserInfo();

    public static UserInfo getInstance() {
        return ourInstance;
    }

    private UserInfo() {
    }

    public String appuser;
}
