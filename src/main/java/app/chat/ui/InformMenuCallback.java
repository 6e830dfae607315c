/*
 * Drives the report dialog for one session. Click id 3 records the chosen reason, id 41 submits it
 * and id 42 closes the dialog. Submitting sends an inform request that carries the session uid
 * without its first character and the text of the reason string. InformRequestCallback handles the
 * reply, and the subscription is stored in slot 1 of the fragment's eventQueue, which the fragment
 * disposes in onDestroy.
 */
package app.chat.ui;

import app.recycler.ItemClickListener;
import app.data.InformRequest;
import app.dialog.OptionsDialog;
import d.c.a.http.ApiClient;
import app.chat.model.Session;
import app.util.sys.AppUtils;
import app.ui.base.DisposableHolder;

import com.brivanix.kuaibao.R;
import io.reactivex.Observable;

public class InformMenuCallback implements ItemClickListener {

    public final SessionListFragment fragment;
    public final OptionsDialog dialog;
    public final Session session;
    public final InformAdapter menuAdapter;
    /**
     * Holds a string resource id. 0 means no reason is chosen yet, which is also the value of the
     * adapter's first entry as SessionListFragment fills it.
     */
    public Integer selectedReason = 0;

    public InformMenuCallback(SessionListFragment fragment, OptionsDialog dialog, Session session, InformAdapter menuAdapter) {
        this.fragment = fragment;
        this.dialog = dialog;
        this.session = session;
        this.menuAdapter = menuAdapter;
    }

    @Override
    public void onItemClick(int id, int group, Object item) {
        switch (id) {
            case 3:
                // Here group is the row position, so the reason becomes the resource id stored at
                // that row.
                selectedReason = menuAdapter.items.get(group);
                break;
            case 41:
                // Submitting with no reason chosen keeps the dialog open and only shows the hint
                // toast.
                if (selectedReason != 0) {
                    dialog.dismissDialog();
                    String targetId = session.uid.substring(1);
                    DisposableHolder holder = fragment.eventQueue;
                    Observable call = ApiClient.applySchedulers(ApiClient.api.inform(new InformRequest(targetId, fragment.getString(selectedReason))));
                    InformRequestCallback callback = new InformRequestCallback(fragment, session);
                    call.subscribe(callback);
                    holder.set(1, callback);
                } else {
                    AppUtils.showLongToast(R.string.inform_hint);
                }
                break;
            case 42:
                dialog.dismissDialog();
                break;
        }
    }
}
