/*
 * Screen for joining a group by invite code: the confirm button is enabled only for a
 * six-character code, and the confirm click sends the code to the join API with a
 * CareJoinCallback. The subscription lives in slot 0 of loader, so it is released either by the
 * callback or when the view is destroyed. A help button opens a web page in WebViewActivity.
 */
package app.group.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.brivanix.kuaibao.R;
import com.brivanix.kuaibao.web.WebViewActivity;

import d.c.a.http.ApiClient;
import app.ui.base.BaseFragment;
import app.ui.base.DisposableHolder;
import app.ui.base.UrlTokens;
import app.util.sys.AppUtils;
import io.reactivex.Observable;

public class GroupJoinFragment extends BaseFragment {
    public static final int SOURCE_TYPE = 0;
    public final DisposableHolder loader = new DisposableHolder(1);
    public EditText codeInput;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.more:
                startActivity(new Intent(getContext(), WebViewActivity.class).putExtra(UrlTokens.urlToken, c.q.a.joinHelpUrl()));
                break;
            case R.id.ok:
                String code = codeInput.getText().toString();
                // Rejects shorter codes even though the button is normally disabled below six
                // characters; longer codes are not rejected here.
                if (code.length() < 6) {
                    AppUtils.showToast(R.string.tips_invite_code_incorrect);
                    return;
                }
                Observable call = ApiClient.applySchedulers(ApiClient.api.joinGroup(code));
                CareJoinCallback observer = new CareJoinCallback(this);
                // The subscription is stored after subscribing so onDestroyView can dispose it if
                // the reply has not arrived yet.
                call.subscribe(observer);
                loader.set(0, observer);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_group_join, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping the field and disposing pending calls keeps a late reply from reaching a
        // destroyed view.
        codeInput = null;
        loader.disposeAll();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        boolean finish = args == null  ? false : args.getBoolean("data");

        // Pushes the content below the title bar; the cast expects the parent to supply margin
        // layout params.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        Resources res = view.getContext().getResources();
        lp.topMargin = res.getDimensionPixelOffset(R.dimen.title_bar_height);

        final View okButton = view.findViewById(R.id.ok);
        okButton.setOnClickListener(this);

        codeInput = (EditText) view.findViewById(R.id.editor);
        codeInput.addTextChangedListener(new CodeInputWatcher(view) {
            @Override
            public void afterTextChanged(Editable s) {
                showCode(s);
                // Exactly six characters enable the button; five or seven leave it disabled.
                okButton.setEnabled(s.length() == 6);
            }
        });
    }
}
