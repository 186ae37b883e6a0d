/*
 * Requests the user's payments with a GET on /all_payments and parses the reply into a PaymentsDto
 * holding a list.
 */
package solutions.lunalabs.projectcosts.database.sync;

import com.android.volley.Request;

import solutions.lunalabs.projectcosts.UserInfo;
import solutions.lunalabs.projectcosts.model.PaymentDto;
import solutions.lunalabs.projectcosts.model.PaymentsDto;

public class PaymentListSync extends ProjectCostsRequestHandler<PaymentDto, PaymentsDto> {

    public PaymentListSync(PaymentDto payment, RequestListener<PaymentsDto> requestListener) {
        super(payment, requestListener, "/all_payments");
    }

    /**
     * The path is appuser plus a lastSync query parameter, e.g. appuser u1 and lastSync 1500 give
     * /all_payments/u1?lastSync=1500 once getUrl adds the slash.
     */
    public void issueRequest(long lastSync) {
        issueRequest(Request.Method.GET, UserInfo.getInstance().appuser+"?lastSync="+lastSync);
    }

    @Override
    Class<PaymentsDto> getResponseClassTyp() {
        return PaymentsDto.class;
    }

}
