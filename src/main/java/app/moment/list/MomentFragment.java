/*
 * Hosts the moment feed with paged loading, pull to refresh, publishing and deleting. Network
 * calls and the bus listener are kept in taskQueue slots: 0 holds the bus listener, 1 the page
 * load, 2 the publish call and 3 the delete call. Each callback updates the adapter and the empty
 * view when it completes. The adapter outlives the view, but every onViewCreated starts a fresh
 * load from the first page.
 */
package app.moment.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.moment.PermNoteActivity;
import com.brivanix.kuaibao.wangke.WangkeActivity;

import app.dialog.EditDialog;
import app.im.session.SessionManager;
import app.menu.MenuDialogs;
import app.ui.base.DisposableHolder;
import app.ui.base.ListFragment;

import app.recycler.ItemClickListener;
import app.data.Moment;
import app.data.MomentPage;
import app.data.UserInfo;
import app.event.BusEvent;
import app.event.EventListener;
import d.c.a.http.ApiClient;
import d.c.a.http.AuthFailedObserver;

import io.reactivex.Observable;

import java.util.List;

public class MomentFragment extends ListFragment
{
	public static final int
		START_PAGE = 0;

	/**
	 * Setting a slot holds the task so that disposeAll in onDestroyView can cancel it. isFree(1)
	 * is the test that keeps page loads from overlapping.
	 */
	public final DisposableHolder taskQueue = new DisposableHolder(4);
	public MomentAdapter adapter;
	public SwipeRefreshLayout refreshLayout;
	public View emptyView;
	/**
	 * This is the number of the next page to request. A refresh resets it to 0, and each load that
	 * returns at least one item increments it.
	 */
	public int page;
	/**
	 * This is set when a "more" load returns no items. It stops scroll-triggered loads until the
	 * next refresh clears it.
	 */
	public boolean noMoreData;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_moment, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The view references are dropped and every task is disposed, including the bus listener.
		// The adapter is kept.
		refreshLayout = null;
		emptyView = null;
		taskQueue.disposeAll();
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);

		View publish = v.findViewById(R.id.publish);
		publish.setOnClickListener(this);

		emptyView = v.findViewById(R.id.moment_empty);

		recyclerView = v.findViewById(R.id.list);
		recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
		if(adapter == null) {
			adapter = new MomentAdapter(this);
		}
		recyclerView.setAdapter(adapter);
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView r, int i, int i1) {
				// i1 > 0 means the list is scrolling down. More is requested only when the last
				// row is fully visible and no load is pending.
				if(i1 > 0) {
					if(!noMoreData && taskQueue.isFree(1)) {
						LinearLayoutManager lm=(LinearLayoutManager)r.getLayoutManager();
						if(lm.findLastCompletelyVisibleItemPosition() == adapter.getItemCount()-1) {
							loadMoments(true);
						}
					}
				}
			}
			@Override
			public void onScrollStateChanged(RecyclerView r, int i) {
			}
		});

		refreshLayout = v.findViewById(R.id.refresh_layout);
		refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				loadMoments(false);
			}
		});
		// This shows the spinner for the first load as well. The load callback hides it again.
		refreshLayout.setRefreshing(true);

		loadMoments(false);

		taskQueue.set(0, new EventListener(true) {
			@Override
			public void onEvent(BusEvent e) {
				switch(e.what)
				{
				// A moment that came back from the service (my own after publishing, or another
				// member's) goes on top; the empty check below then hides the empty view.
				case 620:
					adapter.insert(0, (Moment)e.arg2);
					recyclerView.scrollToPosition(0);
				case 420:
				case 421:
				case 422:
				case 430:
				case 431:
				case 432:
					updateEmptyView();
					break;
				// When a user's profile changes, each row posted by that user is refreshed in
				// place through payload header 100 rather than rebound.
				case 302:
				case 303:
					final UserInfo user = (UserInfo)e.arg1;
					int i, n = adapter.getItemCount();
					for(i = 0; i < n; i++) {
						if(user.uid.equals(((Moment)adapter.getItem(i)).poster))
							adapter.dispatchPayload(100, i, user);
					}
					break;
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch(view.getId())
		{
		case R.id.publish:
			EditDialog dlg=new EditDialog(getActivity());
			dlg.inputType = 1;
			dlg.maxLength = 200;
			dlg.titleRes = R.string.publish_moment;
			dlg.layoutRes = R.layout.dialog_editor;
			dlg.onEditListener = new EditDialog.EditListener() {
				@Override
				public boolean onEdit(String text) {
					// Empty input publishes nothing and keeps the dialog open; text that is only
					// spaces is not empty here and is sent trimmed.
					if(TextUtils.isEmpty(text))
						return false;
					Moment moment=new Moment();
					moment.poster=UserInfo.currentUid;
					app.data.AppEventData data=moment.data;
					data.type= 1;
					data.text=text.trim();

					Observable apiCall=ApiClient.applySchedulers(ApiClient.api.publishMoment(data));
					MomentPublishCallback callback=new MomentPublishCallback(MomentFragment.this, moment);
					apiCall.subscribe(callback);
					taskQueue.set(2, callback);
					return true;
				}
			};
			dlg.show();
			return;
		}
	}

	@Override
	public void onItemClick(int code, int menuId, Object data) {
		switch(code)
		{
		// For type 2 this opens WangkeActivity with the poster's uid. For types 30 to 33 it opens
		// the permission notes, but only when the current user posted the moment.
		case 1:
			final Moment moment0=(Moment)data;
			switch(moment0.data.type)
			{
			case 2:
				Intent intent=new Intent(getContext(), WangkeActivity.class);
				intent.putExtra("extra_key_sel_uid", moment0.poster);
				startActivity(intent);
				break;
			case 30:
			case 31:
			case 32:
			case 33:
				if(UserInfo.currentUid.equals(moment0.poster)) {
					startActivity(new Intent(getContext(), PermNoteActivity.class));
				}
				break;
			}
			break;
		// Code 2 comes from a long press. The delete menu is offered only for the user's own
		// plain-text moments (type 1) that already have a server id.
		case 2:
			final Moment moment1=(Moment)data;
			if(moment1.poster.equals(UserInfo.currentUid) && !TextUtils.isEmpty(moment1.id)) {
				switch(moment1.data.type)
				{
				case 1:
					MenuDialogs.show(getActivity(), MenuDialogs.deleteItems, new ItemClickListener() {
						@Override
						public void onItemClick(int code, int menuId, Object data) {
							// Only the first delete menu item starts the request. The callback is
							// stored in slot 3 so it is disposed with the view.
							if(data == MenuDialogs.deleteItems[0]) {
								Observable apiCall=ApiClient.applySchedulers(ApiClient.api.deleteMoment(moment1.id));
								MomentDeleteCallback callback=new MomentDeleteCallback(MomentFragment.this, moment1);
								apiCall.subscribe(callback);
								taskQueue.set(3, callback);
							}
						}
					});
					break;
				}
			}
			break;
		}
	}

	/** Loads a page of moments: more appends the next page, otherwise the list is reloaded from the start. */
	public final void loadMoments(final boolean more) {
		// Paging uses both the page number and the since value of the last shown row. For example,
		// after a first load of 10 items, page is 1 and "more" sends page 1, size 10, and the last
		// row's since. A refresh sends page 0 and since 0.
		int itemCount = adapter.getItemCount();
		long since = 0;
		if(more) {
			if(itemCount > 0)
				since = ((Moment)adapter.getItem(itemCount-1)).since;
		} else {
			page = 0;
		}
		Observable apiCall=ApiClient.applySchedulers(ApiClient.api.getMoments(page, 10, since));
		AuthFailedObserver callback=new AuthFailedObserver() {
			@Override
			public void onResult(int resultCode, Object result) {
				MomentPage moments = (MomentPage)result;
				// The load slot is released first, so scrolling can start another load.
				taskQueue.dispose2(1);
				if(moments != null) {
					if(more) {
						if(moments.data.size() > 0) {
							page++;
							appendItems(MomentFragment.this, moments.data);
						} else {
							noMoreData = true;
						}
					} else {
						// A refresh clears the old rows only after a non-null reply arrives. A
						// failed refresh therefore keeps the current list.
						adapter.clear();
						noMoreData = false;
						if(moments.data.size() > 0) {
							appendItems(MomentFragment.this, moments.data);
							recyclerView.scrollToPosition(0);
							page++;
						}
					}
				}
				// The spinner belongs to the refresh only. The null check covers a reply that
				// arrives after the view was destroyed.
				if(refreshLayout != null && !more) {
					refreshLayout.setRefreshing(false);
				}
				updateEmptyView();
			}
		};
		apiCall.subscribe(callback);
		taskQueue.set(1, callback);
	}

	public static void appendItems(MomentFragment fragment, List<Moment> data) {
		// Only types 1, 2, 20 and 30 to 33 are added, so items of any other type are dropped. Each
		// added item is inserted at the end and reported one position at a time.
		for(Moment item:data) {
			switch(item.data.type)
			{
			case 1:
			case 2:
			case 20:
			case 30:
			case 31:
			case 32:
			case 33:
				MomentAdapter adapter = fragment.adapter;
				int size = adapter.items.size();
				adapter.items.add(item);
				adapter.notifyItemInserted(size);
				break;
			}
		}
	}

	public void updateEmptyView() {
		// The list counts as empty only when there are no rows and the session has no session or
		// pending uids. Visibility is changed only when that state differs from what is shown, and
		// INVISIBLE keeps the view's layout space.
		boolean isEmpty=SessionManager.sessionUids.isEmpty() &&
			SessionManager.pendingUids.isEmpty() && adapter.getItemCount() == 0;
		if(emptyView.getVisibility() == View.VISIBLE) {
			if(!isEmpty) emptyView.setVisibility(View.INVISIBLE);
		} else {
			if(isEmpty) emptyView.setVisibility(View.VISIBLE);
		}
	}
}
