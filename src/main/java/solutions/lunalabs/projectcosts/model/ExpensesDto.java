/*
 * Wraps a list of ExpenseDto. The list is null until set, and the getter returns the same list
 * object it holds, not a copy.
 */
package solutions.lunalabs.projectcosts.model;

import java.util.List;

/**
 * The server's list of expenses.
 */
public class ExpensesDto {

    private List<ExpenseDto> expenseDtos;

    public List<ExpenseDto> getExpenseDtos() {
        return expenseDtos;
    }

    public void setExpenseDtos(List<ExpenseDto> expenseDtos) {
        this.expenseDtos = expenseDtos;
    }
}
