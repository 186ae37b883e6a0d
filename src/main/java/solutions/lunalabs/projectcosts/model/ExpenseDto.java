/*
 * Holds the same expense fields as Expense, but without a local id. It extends BasicModel instead
 * of Expense's BaseModel. All fields are boxed and start as null, and each accessor only reads or
 * writes its field.
 */
package solutions.lunalabs.projectcosts.model;

/**
 * An expense as the server sends and receives it.
 */
public class ExpenseDto extends BasicModel {

    /**
     * The only link from the expense to its project. It is a guid, not a numeric id, since this
     * object has no local ids.
     */
    private String projectGuid;

    private String name;

    private String notes;

    /**
     * The group is sent by name, as in Expense, not as a reference to an ExpenseGroup.
     */
    private String group;

    private Double quantity;

    /**
     * A Long with no unit fixed here.
     */
    private Long time;

    private Double fullValue;

    /**
     * A free string. This class does not check or convert it against fullValue.
     */
    private String currency;

    public String getProjectGuid() {
        return projectGuid;
    }

    public void setProjectGuid(String projectGuid) {
        this.projectGuid = projectGuid;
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
}
