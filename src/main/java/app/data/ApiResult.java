/*
 * Holds only an integer code and a message string.
 */
package app.data;

/**
 * API返回数据的entity
 */

public class ApiResult {
  public int code;
  public String msg;
}
