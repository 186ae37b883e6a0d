/*
 * Binds a PaymentDto to /payments with a PaymentDto reply; callers pick the HTTP method and path
 * through the inherited issueRequest(method, path).
 */
package solutions.lunalabs.projectcosts.database.sync;

import solutions.lunalabs.projectcosts.model.PaymentDto;

public class PaymentSync extends ProjectCostsRequestHandler<PaymentDto, PaymentDto> {

    public PaymentSync(PaymentDto payment, RequestListener<PaymentDto> requestListener) {
        super(payment, requestListener, "/payments");
    }

    @Override
    Class<PaymentDto> getResponseClassTyp() {
        return PaymentDto.class;
    }

}
