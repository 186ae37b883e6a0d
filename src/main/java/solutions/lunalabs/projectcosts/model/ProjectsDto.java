/*
 * Wraps a list of ProjectDto. The list is null until set, and the getter returns the same list
 * object it holds, not a copy.
 */
package solutions.lunalabs.projectcosts.model;

import java.util.List;

/**
 * The server's list of projects.
 */
public class ProjectsDto {

    private List<ProjectDto> projectDtos;

    public List<ProjectDto> getProjectDtos() {
        return projectDtos;
    }

    public void setProjectDtos(List<ProjectDto> projectDtos) {
        this.projectDtos = projectDtos;
    }
}
