package app.qrscan;

/**
 * Found on the parent fragment first, then on the activity.
 */
public interface QrScanListener {

    /**
     * 扫描到QR码后通过此方法通知外部接口，可以用来对扫描内容作合规性检查，合规则返回true，否则false，表示继续扫描
     *
     * @param text 扫描到的内容
     * @return 是否接收此结果，如果不接受则继续扫描
     */
    boolean acceptResult(String text);


    /**
     * 扫描过程中报出一些消息，类型分为
     * <p>
     * 1 一般提示信息，
     * 2 异常信息，
     * 111 权限问题
     *
     * @param type    消息类型
     * @param message 消息
     */
    void onScanMessage(int type, String message);
}
