/*
 * Shows the conversation list held in SessionManager.messageList and swaps to an empty view when
 * that list is empty. After the view is created, it listens to bus events through slot 0 of
 * eventQueue that insert, move, rebuild or rename rows, and onDestroy disposes the subscriptions.
 * A row click opens a chat, offers deletion through DeleteSessionCallback or starts a report whose
 * reasons go to InformMenuCallback. The informs set of reported uids is copied onto each Session's
 * informed flag before the adapter is refilled.
 */
package app.chat.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.msg.MessageActivity;

import app.data.GroupInfo;
import app.dialog.OptionsDialog;
import app.event.BusEvent;
import app.event.EventListener;
import app.im.IMManager;
import app.chat.model.Session;
import app.im.session.SessionManager;
import app.menu.MenuDialogs;
import app.util.sys.AppUtils;
import app.ui.base.DisposableHolder;
import app.ui.base.ListFragment;
import app.util.support.Constants;

import java.util.Set;

public class SessionListFragment extends ListFragment {
    public SessionAdapter sessionAdapter;
    /**
     * Two slots: 0 holds the bus listener and 1 holds the pending report request that
     * InformMenuCallback stores.
     */
    public final DisposableHolder eventQueue = new DisposableHolder(2);
    public LinearLayout emptyView;

    public static final int ZERO = 0x0;

    /**
     * Uids already reported. It stays null until it is read from preferences or created by
     * InformRequestCallback, and while it is null markInformed does nothing.
     */
    public Set<String> informs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_session, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        eventQueue.disposeAll();
    }

    /**
     * Sets the flag on every session and clears it for uids not in informs, so it must run before
     * replaceAll for rows to show the current state.
     */
    public final void markInformed() {
        if (informs != null) {
            for (Session s : SessionManager.messageList) {
                s.informed = informs.contains(s.uid);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(R.id.list);

        emptyView = view.findViewById(R.id.session_empty);

        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Preferences are read only when debugEnabled is set. Otherwise informs keeps its current
        // value, which is null on first creation.
        if (Constants.debugEnabled) {
            SharedPreferences pref = getContext().getSharedPreferences("pref_app", 0);
            informs = pref.getStringSet("informs", null);
        }

        // The adapter outlives view recreation, so it is built and filled only the first time.
        // Later views reuse it with its current rows.
        if (sessionAdapter == null) {
            sessionAdapter = new SessionAdapter(this);
            markInformed();
            sessionAdapter.replaceAll(SessionManager.messageList);
        }

        updateEmptyView();

        recyclerView.setAdapter(sessionAdapter);

        eventQueue.set(ZERO, new EventListener(true) {
            @Override
            public void onEvent(BusEvent event) {
                switch (event.what) {
                    // The event carries a Session. If update returns false, the session is
                    // inserted at the top.
                    case 800: {
                        updateEmptyView();
                        if (!sessionAdapter.update((Session) event.arg1)) sessionAdapter.insert(0, (Session) event.arg1);
                        break;
                    }
                    // Moves the session to the top. A row already at 0 is only redrawn, any other
                    // existing row is removed first, and a session with no row (pos -1) is simply
                    // inserted. For example, pos 3 becomes a removal at 3 followed by an insert at
                    // 0.
                    case 801: {
                        updateEmptyView();
                        Session session = (Session) event.arg1;
                        int pos = sessionAdapter.indexOf(session);
                        if (pos == 0) {
                            sessionAdapter.notifyItemChanged(pos);
                        } else {
                            if (pos != -1) {
                                sessionAdapter.removeAt(pos);
                            }
                            sessionAdapter.insert(0, session);
                        }
                        break;
                    }
                    case 802: {
                        updateEmptyView();
                        sessionAdapter.replaceAll(SessionManager.messageList);
                        break;
                    }
                    // These three events rebuild the whole list and refresh informed flags first,
                    // so report marks follow deletions and reloads.
                    case 810:
                    case 602:
                    case 603:
                    {
                        updateEmptyView();
                        markInformed();
                        sessionAdapter.replaceAll(SessionManager.messageList);
                        break;
                    }
                    // Renames a group session: the GroupInfo id gives the session key, and only a
                    // session that has a row gets the payload 13 redraw.
                    case 409: {
                        updateEmptyView();
                        GroupInfo group = (GroupInfo) event.arg1;
                        Session session = IMManager.findSession(Session.groupKey(group.id));
                        if (session != null) {
                            session.name = group.name;
                            int pos = sessionAdapter.items.indexOf(session);
                            if (pos != -1) {
                                sessionAdapter.dispatchPayload(13, pos, session);
                            }
                        }
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(int action, int position, Object id) {
        switch (action) {
            case 1:
                startActivity(new Intent(getContext(), MessageActivity.class).putExtra("uid", ((Session) id).uid));
                break;
            case 2:
                Session session = (Session) id;
                MenuDialogs.show(getActivity(), MenuDialogs.deleteItems, new DeleteSessionCallback(this, session, position));
                break;
            case 40:
                Session s = (Session) id;
                if (s.informed) {
                    AppUtils.showToast(R.string.informed);
                } else {
                    OptionsDialog optionsDialog = new OptionsDialog(getActivity());
                    InformAdapter adapter = new InformAdapter(optionsDialog);
                    // Entry 0 holds 0, the value InformMenuCallback treats as no reason chosen,
                    // ahead of the two reason strings.
                    adapter.addArray(new Integer[]{0, R.string.inform_illegal, R.string.inform_other});
                    optionsDialog.adapter = adapter;
                    optionsDialog.layoutRes = R.layout.menu_list;
                    optionsDialog.itemListener = new InformMenuCallback(this, optionsDialog, s, adapter);
                    optionsDialog.show();
                }
                break;
        }
    }

    public final void updateEmptyView() {
        // Visibility follows SessionManager.messageList, not the adapter's rows.
        if (SessionManager.messageList.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }



}
