/*
 * A mutable group record. Unlike Expense, it has no base class and links to its project by the
 * numeric projectId, not by a guid.
 */
package solutions.lunalabs.projectcosts.model;

/**
 * A named group of expenses that belongs to one project through projectId.
 */
public class ExpenseGroup {

    private Long id;

    private String name;

    private String notes;

    /**
     * Holds Project.getId(), the same value that GroupsTest passes to
     * ExpenseGroupDao.findAllForProject.
     */
    private Long projectId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public Long getProjectId() {
        return projectId;
    }

    public void setProjectId(Long projectId) {
        this.projectId = projectId;
    }
}
