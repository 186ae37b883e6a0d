/*
 * Wraps a list of PaymentDto. The list is null until set, and the getter returns the same list
 * object it holds, not a copy.
 */
package solutions.lunalabs.projectcosts.model;

import java.util.List;

/**
 * The server's list of payments.
 */
public class PaymentsDto {

    private List<PaymentDto> paymentDtos;

    public List<PaymentDto> getPaymentDtos() {
        return paymentDtos;
    }

    public void setPaymentDtos(List<PaymentDto> paymentDtos) {
        this.paymentDtos = paymentDtos;
    }
}
