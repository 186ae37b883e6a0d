/*
 * Sends an ExpenseDto as a DELETE to /expenses followed by the caller's path, and parses the reply
 * as an ExpenseDto for the RequestListener.
 */
package solutions.lunalabs.projectcosts.database.sync;

import com.android.volley.Request;

import solutions.lunalabs.projectcosts.model.ExpenseDto;

public class ExpenseDeleteSync extends ProjectCostsRequestHandler<ExpenseDto, ExpenseDto> {

    public ExpenseDeleteSync(ExpenseDto expense, RequestListener<ExpenseDto> requestListener) {
        super(expense, requestListener, "/expenses");
    }

    /**
     * The path is placed after /expenses, and getUrl adds a slash between them when needed.
     */
    public void issueRequest(String parametrizedUrl) {
        issueRequest(Request.Method.DELETE, parametrizedUrl);
    }

    @Override
    Class<ExpenseDto> getResponseClassTyp() {
        return ExpenseDto.class;
    }

}
