/*
 * Binds an ExpenseDto to /expenses with an ExpenseDto reply; callers pick the HTTP method and path
 * through the inherited issueRequest(method, path).
 */
package solutions.lunalabs.projectcosts.database.sync;

import solutions.lunalabs.projectcosts.model.ExpenseDto;

public class ExpenseSync extends ProjectCostsRequestHandler<ExpenseDto, ExpenseDto> {

    public ExpenseSync(ExpenseDto expense, RequestListener<ExpenseDto> requestListener) {
        super(expense, requestListener, "/expenses");
    }

    @Override
    Class<ExpenseDto> getResponseClassTyp() {
        return ExpenseDto.class;
    }

}
