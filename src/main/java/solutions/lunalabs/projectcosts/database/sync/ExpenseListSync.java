/*
 * Requests the user's expenses with a GET on /all_expenses and parses the reply into an
 * ExpensesDto holding a list.
 */
package solutions.lunalabs.projectcosts.database.sync;

import com.android.volley.Request;

import solutions.lunalabs.projectcosts.UserInfo;
import solutions.lunalabs.projectcosts.model.ExpenseDto;
import solutions.lunalabs.projectcosts.model.ExpensesDto;

public class ExpenseListSync extends ProjectCostsRequestHandler<ExpenseDto, ExpensesDto> {

    public ExpenseListSync(ExpenseDto expense, RequestListener<ExpensesDto> requestListener) {
        super(expense, requestListener, "/all_expenses");
    }

    /**
     * The path is appuser plus a lastSync query parameter, e.g. appuser u1 and lastSync 1500 give
     * /all_expenses/u1?lastSync=1500 once getUrl adds the slash.
     */
    public void issueRequest(long lastSync) {
        issueRequest(Request.Method.GET, UserInfo.getInstance().appuser+"?lastSync="+lastSync);
    }

    @Override
    Class<ExpensesDto> getResponseClassTyp() {
        return ExpensesDto.class;
    }

}
