/*
 * Fetches the projects of the current app user from "/all_projects", limited by a last-sync time,
 * and hands the resulting ProjectsDto to the listener.
 */
package solutions.lunalabs.projectcosts.database.sync;

import com.android.volley.Request;

import solutions.lunalabs.projectcosts.UserInfo;
import solutions.lunalabs.projectcosts.model.ProjectDto;
import solutions.lunalabs.projectcosts.model.ProjectsDto;

public class ProjectListSync extends ProjectCostsRequestHandler<ProjectDto, ProjectsDto> {

    public ProjectListSync(ProjectDto client, RequestListener<ProjectsDto> listener) {
        super(client, listener, "/all_projects");
    }

    @Override
    Class<ProjectsDto> getResponseClassTyp() {
        return ProjectsDto.class;
    }

    /**
     * The suffix is built from the app user and the time, so user "u1" with lastSync 1500 gives
     * "u1?lastSync=1500", which is issued as a GET.
     */
    public void issueRequest(long lastSync){
        issueRequest(Request.Method.GET, UserInfo.getInstance().appuser + "?lastSync=" +lastSync);
    }
}
