/*
 * Sends a ProjectDto as a DELETE to /projects followed by the caller's path. Unlike the other
 * delete requests, the reply is parsed as a ProjectsDto rather than as the request type.
 */
package solutions.lunalabs.projectcosts.database.sync;

import com.android.volley.Request;

import solutions.lunalabs.projectcosts.model.ProjectDto;
import solutions.lunalabs.projectcosts.model.ProjectsDto;

public class ProjectDeleteSync extends ProjectCostsRequestHandler<ProjectDto, ProjectsDto> {

    public ProjectDeleteSync(ProjectDto project, RequestListener<ProjectsDto> requestListener) {
        super(project, requestListener, "/projects");
    }

    /**
     * The path is placed after /projects, and getUrl adds a slash between them when needed.
     */
    public void issueRequest(String parametrizedUrl) {
        issueRequest(Request.Method.DELETE, parametrizedUrl);
    }

    @Override
    Class<ProjectsDto> getResponseClassTyp() {
        return ProjectsDto.class;
    }

}
