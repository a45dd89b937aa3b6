/*
 * Sends a purchase's product id, order id, signed message and signature to the payment endpoint
 * with the session attached; any non-null response counts as verified, and its body is never read.
 */
package unnamed;

public class PaymentRestCalls extends RestCalls {

  public static boolean verifyGooglePurchase(String productId, String orderId,
                                             String signedMessage, String signature) {
    String res = postRequest("payments/google?v=1", true, "product_id", productId, "order_id", orderId,
      "signed_message", signedMessage, "signature", signature);
    return res != null;
  }

}
