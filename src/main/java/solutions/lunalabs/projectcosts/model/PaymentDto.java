/*
 * A payment in the server form. It is tied to its expense by guid, and every field is boxed, so
 * each one starts as null.
 */
package solutions.lunalabs.projectcosts.model;

/**
 * A payment as the server sends and receives it.
 */
public class PaymentDto extends BasicModel {

    /**
     * Names the expense by guid, as ExpenseDto names its project.
     */
    private String expenseGuid;

    private Long timeTs;

    private Double amount;

    /**
     * Stored separately from amount. This class does no conversion.
     */
    private String currency;

    private String notes;

    public String getExpenseGuid() {
        return expenseGuid;
    }

    public void setExpenseGuid(String expenseGuid) {
        this.expenseGuid = expenseGuid;
    }

    public Long getTimeTs() {
        return timeTs;
    }

    public void setTimeTs(Long timeTs) {
        this.timeTs = timeTs;
    }

    public Double getAmount() {
        return amount;
    }

    public void setAmount(Double amount) {
        this.amount = amount;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
