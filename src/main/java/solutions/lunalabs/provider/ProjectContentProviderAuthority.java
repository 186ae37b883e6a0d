package solutions.lunalabs.provider;

import solutions.lunalabs.projectcosts.OverviewActivity;

/**
 * The authority ProjectContract loads by reflection. It is the one the sync adapter is registered
 * under, so the provider and the sync adapter agree.
 */
public class ProjectContentProviderAuthority {
    public static final String CONTENT_AUTHORITY = OverviewActivity.AUTHORITY;
}
