/*
 * Issues a GET on /project_download followed by the caller's path and parses the reply as a
 * ProjectDto. The request DTO is still serialised as the JSON body.
 */
package solutions.lunalabs.projectcosts.database.sync;

import com.android.volley.Request;

import solutions.lunalabs.projectcosts.model.ProjectDto;

public class ProjectDownloadSync extends ProjectCostsRequestHandler<ProjectDto, ProjectDto> {

    public ProjectDownloadSync(ProjectDto request, RequestListener<ProjectDto> requestListener) {
        super(request, requestListener, "/project_download");
    }

    public void issueRequest(String requestUrl) {
        issueRequest(Request.Method.GET, requestUrl);
    }


    @Override
    Class<ProjectDto> getResponseClassTyp() {
        return ProjectDto.class;
    }

    
}
