/*
 * Binds file messages by showing the name and formatted size, then switching the progress, retry,
 * download and expired views by the message's status and expiry. bind may request a download
 * itself, through click code 19, before refreshStatus draws the views, and payload 110 redraws
 * them later without rebinding. Download, retry and other clicks leave as codes 19, 18 and 1. The
 * progress, expired, download, name and size views are optional, but the retry view must exist.
 */
package app.chat.ui.message;

import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

import app.util.sys.AppUtils;
import app.progress.ProgressIndicator;
import app.support.FileLogger;
import app.data.UserInfo;
import app.image.AvatarLoader;
import app.chat.model.Message2;
import app.recycler.ItemClickListener;

public class FileViewHolder extends BaseChatViewHolder {
    public final TextView nameView;
    public final TextView sizeView;
    public final ProgressIndicator progressBar;
    public final View expiredView;
    public final View retryButton;
    public final View downloadButton;

    public FileViewHolder(View view, ItemClickListener listener) {
        super(view, listener);

        View p = view.findViewById(R.id.progress);
        // The progress view is optional: without it progressBar stays null, and every status
        // branch skips it.
        progressBar = p != null ? new ProgressIndicator(p) : null;
        expiredView = view.findViewById(R.id.expired);
        retryButton = view.findViewById(R.id.retry);
        // There is no null check here, so every layout used with this holder must contain the
        // retry view.
        retryButton.setOnClickListener(this);
        nameView = (TextView) view.findViewById(R.id.name);
        sizeView = (TextView) view.findViewById(R.id.size);
        downloadButton = view.findViewById(R.id.download);

        if (downloadButton != null) {
            downloadButton.setOnClickListener(this);
        }
    }

    @Override
    public void onPayload(int code, int extra, Object data) {
        switch (code) {
            // 110: the message status changed
            case 110:
                refreshStatus();
                break;
            default:
                super.onPayload(code, extra, data);
        }
    }

    /**
     * This reads item, so it must run only after bind has set it. Statuses other than 0, 1, 2 and
     * 4 leave the views as they are.
     */
    public void refreshStatus() {
        if (FileLogger.isEnabled()) {
            FileLogger.debug("FileViewHolder", "onMessageStatus uid=" + item.uid + "; status=" + item.status + "; progress=" + item.getInt("progress"));
        }

        switch (item.status) {
            case 2:
                if (progressBar != null) {
                    progressBar.view.setVisibility(View.VISIBLE);
                    progressBar.setProgress(item.getInt("progress"));
                }

                retryButton.setVisibility(View.GONE);

                if (expiredView != null) {
                    expiredView.setVisibility(View.GONE);

                }

                // INVISIBLE rather than GONE keeps the download button's space in the layout while
                // progress is shown.
                setDownloadVisibility(View.INVISIBLE);
                break;
            case 4:
            case 1:
                if (progressBar != null) {
                    progressBar.view.setVisibility(View.GONE);
                }

                if (expiredView != null) {
                    boolean expired = false;

                    // only messages of kind 2 carry an expiry time
                    if (item.kind == 2) {
                        long expire = item.getLong("expired");

                        // A stored value of 0 or less means no expiry. For example, an expire time
                        // one hour ago gives expired = true, and one hour ahead gives false.
                        expired = expire > 0 && expire < System.currentTimeMillis();
                    }

                    if (expired) {
                        retryButton.setVisibility(View.GONE);
                        setDownloadVisibility(View.INVISIBLE);
                        expiredView.setVisibility(View.VISIBLE);
                    } else {
                        // Status 4 offers retry, and status 1 offers download.
                        if (item.status == 4) {
                            retryButton.setVisibility(View.VISIBLE);
                            setDownloadVisibility(View.INVISIBLE);
                        } else {
                            retryButton.setVisibility(View.GONE);
                            setDownloadVisibility(View.VISIBLE);
                        }

                        expiredView.setVisibility(View.GONE);
                    }
                } else {
                    // Without an expired view no expiry is checked, and the download button is
                    // left as it was.
                    retryButton.setVisibility(item.status == 4 ? View.VISIBLE : View.GONE);
                }
                break;
            case 0:
                if (progressBar != null) {
                    progressBar.view.setVisibility(View.GONE);
                }

                retryButton.setVisibility(View.GONE);

                if (expiredView != null) {
                    expiredView.setVisibility(View.GONE);
                }

                // Status 0 shows none of the action views.
                setDownloadVisibility(View.INVISIBLE);
                break;
            default:
                break;
        }
    }

    public void setDownloadVisibility(int visibility) {
        if (downloadButton != null) {
            downloadButton.setVisibility(visibility);
        }
    }

    @Override
    public void bind(Message2 m) {
        item = m;
        AvatarLoader.loadAvatarById(avatarView, m.user);

        if (nameView != null) {
            nameView.setText(m.getString("name", ""));
        }

        if (sizeView != null) {
            sizeView.setText(AppUtils.formatSize(m.getLong("size")));
        }

        switch (m.status) {
            case 1:
            case 2:
                // Auto-download runs only for status 1 or 2 with a nonzero memo value. Own
                // messages check url and others check path, and an empty value triggers the
                // request.
                if (item.getLong("memo") != 0) {
                    boolean download = false;

                    if (item.user.equals(UserInfo.currentUid)) {
                        if (item.getString("url", "").isEmpty()) {
                            download = true;
                        }
                    } else {
                        if (item.getString("path", "").isEmpty()) {
                            download = true;
                        }
                    }

                    if (download) {
                        // 19: request download
                        dispatchClick(19);
                    }
                }
                break;
            default:
                break;
        }

        // Runs after a possible dispatchClick(19) so the views reflect any status it changed.
        refreshStatus();
    }

    @Override
    public void onClick(View v) {
        // The status is captured first so that the views are redrawn only when handling code 19
        // changed item.status right away.
        if (downloadButton == v) {
            int status = item.status;
            dispatchClick(19);
            if (status != item.status) {
                refreshStatus();
            }
        } else if (retryButton == v) {
            dispatchClick(18);
        } else {
            // Any other view that registered this holder as its listener, such as a subclass's
            // play button, reports code 1.
            dispatchClick(1);
        }
    }
}
