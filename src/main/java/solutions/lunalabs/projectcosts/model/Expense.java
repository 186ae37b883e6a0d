/*
 * A mutable local record of one expense. It holds a name and notes, the group's name, a quantity
 * and full value with a currency code, a time value, and the guid of its project. Every field is a
 * boxed type, so each one reads as null until set. The getters return the stored references
 * unchanged.
 */
package solutions.lunalabs.projectcosts.model;

/**
 * An expense of a project, linked to it by projectGuid; its group is stored by name.
 */
public class Expense extends BaseModel {

    /**
     * Boxed, so it can be null. ExpenseDto has no matching field.
     */
    private Long id;

    private String name;

    private String notes;

    /**
     * This is a plain string, not an ExpenseGroup reference, so nothing here ties it to a stored
     * group row.
     */
    private String group;

    private Double quantity;

    /**
     * A Long with no unit fixed in this class.
     */
    private Long time;

    private Double fullValue;

    private String currency;

    /**
     * Unlike ExpenseGroup, which uses a numeric projectId, the expense points at its project by a
     * string guid. This is the same field that ExpenseDto carries.
     */
    private String projectGuid;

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

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public Long getTime() {
        return time;
    }

    public void setTime(Long time) {
        this.time = time;
    }

    public Double getFullValue() {
        return fullValue;
    }

    public void setFullValue(Double fullValue) {
        this.fullValue = fullValue;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getProjectGuid() {
        return projectGuid;
    }

    public void setProjectGuid(String projectGuid) {
        this.projectGuid = projectGuid;
    }
}
