/*
 * Receives the result callbacks of a QQ share request and only logs each one (completion info,
 * error, cancellation or warning code) under the "ShareManager" tag, changing no state.
 */
package app.share;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import app.support.FileLogger;

public class QqShareListener implements IUiListener {
    @Override
    public void onComplete(Object info) {
        FileLogger.debug("ShareManager", "QQ onComplete info=" + info);
    }

    @Override
    public void onError(UiError error) {
        FileLogger.debug("ShareManager", "QQ onError info=" + error);
    }

    @Override
    public void onCancel() {
        FileLogger.debug("ShareManager", "QQ onCancel");
    }
    
    @Override
	public void onWarning(int code) {
    	FileLogger.debug("ShareManager", "QQ onWarning info=" + code);
	}
}
