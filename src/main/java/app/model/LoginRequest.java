/*
 * Login credentials with a fixed code and password; the two constructors differ in whether a type
 * is given or a vrc is set.
 */
package app.model;

public class LoginRequest {
  public final String code;
  public final String password;
  public int type;
  public String name;
  public String vrc;

  public LoginRequest(String code, String password, int type) {
    this.code = code;
    this.password = password;
    this.type = type;
  }

  /**
   * This form stores vrc and always sets type to 4, leaving name null.
   */
  public LoginRequest(String code, String password, String vrc) {
    this.code = code;
    this.password = password;
    this.vrc = vrc;
    this.type = 4;
  }
}
