/*
 * Sends one project to "/projects" and parses the reply as a ProjectDto; the caller picks the HTTP
 * method and path suffix.
 */
package solutions.lunalabs.projectcosts.database.sync;

import solutions.lunalabs.projectcosts.model.ProjectDto;

public class ProjectSync extends ProjectCostsRequestHandler<ProjectDto, ProjectDto> {

    public ProjectSync(ProjectDto client, RequestListener<ProjectDto> listener) {
        super(client, listener, "/projects");
    }

    @Override
    Class<ProjectDto> getResponseClassTyp() { return ProjectDto.class; }

}
