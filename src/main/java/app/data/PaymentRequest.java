/*
 * Payment request body; only uid, duration and fee are passed in, and the other fields keep fixed
 * defaults.
 */
package app.data;

public class PaymentRequest {
  public String uid;
  /**
   * Product defaults to standard, currency to CNY and trade type to APP unless changed after
   * construction.
   */
  public String product = "standard";
  public String currency = "CNY";
  public String tradeType = "APP";
  public int duration;
  public double fee;

  public PaymentRequest(String uid, int duration, double fee) {
    this.uid = uid;
    this.duration = duration;
    this.fee = fee;
  }
}
