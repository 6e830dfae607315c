/*
 * Immutable pair of an error code and message, fixed at construction.
 */
package app.data;

public class ErrorResult {
  public final int code;
  public final String error;

  public ErrorResult(int code, String error) {
    this.code = code;
    this.error = error;
  }
}
