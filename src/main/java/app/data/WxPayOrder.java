/*
 * Payment order fields read by Gson, from app and partner ids through nonce, timestamp, signature
 * type and signature.
 */
package app.data;

import com.google.gson.annotations.SerializedName;

public class WxPayOrder {
  /* 应用id */
  public String appId;
  /* 商家号id */
  public String partnerId;
  /* 预付款id */
  public String prepayId;
  /* 随机数 */
  public String nonceStr;
  /* 时间戳 */
  public String timeStamp;
  /* package数据 */
  @SerializedName("package")
  public String details;
  /* 签名算法 */
  public String signType;
  /* 签名 */
  public String paySign;
}
