/*
 * Payment entity: an amount in a currency at a timestamp, with notes, tied to an expense by that
 * expense's guid. All fields are boxed and may be null.
 */
package solutions.lunalabs.projectcosts.model;

public class Payment extends BaseModel {

    /**
     * Neither ModelConverter.copy nor either convert method touches this id, so it never crosses
     * to a DTO or another Payment.
     */
    private Long id;

    private Long timeTs;

    private Double amount;

    private String currency;

    /**
     * The link to the parent expense is this guid, not a numeric id.
     */
    private String expenseGuid;

    private String notes;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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

    public String getExpenseGuid() {
        return expenseGuid;
    }

    public void setExpenseGuid(String expenseGuid) {
        this.expenseGuid = expenseGuid;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }
}
