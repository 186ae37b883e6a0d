/*
 * Shared string constants: path segments that begin with "/" and plain keys without one.
 */
package solutions.lunalabs.projectcosts;

public class Naming
{
    public static final String URL_BASE_VERSION = "version_18";
    public static final String VERSION = "X-Version";

    public static final String AUDIT = "audit";
    public static final String REWARD_AD = "reward_ad";
    public static final String PROJECTS = "/projects";

    public static final String EXPENSES = "/expenses";
    public static final String PAYMENTS = "/payments";
    public static final String ALL_EXPENSES = "/all_expenses";
    public static final String ALL_PAYMENTS = "/all_payments";

    public static final String ALL_PROJECTS = "/all_projects";

    public static final String PROJECT_SAVE = "project_save";
    public static final String PROJECT_DOWNLOAD = "/project_download";
    public static final String PROJECT_GET = "project_get";
    public static final String EXPENSES_DETAILED = "/expenses_detailed";
}
