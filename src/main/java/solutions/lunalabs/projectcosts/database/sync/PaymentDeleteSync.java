/*
 * Sends a PaymentDto as a DELETE to /payments followed by the caller's path, and parses the reply
 * as a PaymentDto for the RequestListener.
 */
package solutions.lunalabs.projectcosts.database.sync;

import com.android.volley.Request;

import solutions.lunalabs.projectcosts.model.PaymentDto;

public class PaymentDeleteSync extends ProjectCostsRequestHandler<PaymentDto, PaymentDto> {

    public PaymentDeleteSync(PaymentDto payment, RequestListener<PaymentDto> requestListener) {
        super(payment, requestListener, "/payments");
    }

    /**
     * The path is placed after /payments, and getUrl adds a slash between them when needed.
     */
    public void issueRequest(String parametrizedUrl) {
        issueRequest(Request.Method.DELETE, parametrizedUrl);
    }

    @Override
    Class<PaymentDto> getResponseClassTyp() {
        return PaymentDto.class;
    }

}
