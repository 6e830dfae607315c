/*
 * Dialog that lets the user pick a role and reports the choice when it closes. onViewCreated gives
 * the parent, child and older options a title plus an 11sp subtitle in the hint color, and makes
 * this fragment their click handler. The other option is set up only when the "CouldRecover"
 * argument is true. Clicking an option stores its code in selectedRole and dismisses the dialog;
 * onDismiss then sends that value with result code 111, so a close without a choice reports the
 * default of 2.
 */
package app.group.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brivanix.kuaibao.R;

import app.ui.base.BaseDialogFragment;
import app.util.sys.AppUtils;

public class RolePickerDialog extends BaseDialogFragment {

    /**
     * The role reported when the dialog closes without a choice. It equals the code of the other
     * option.
     */
    public int selectedRole = 2;

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Taps outside the dialog do not close it. Other ways of dismissing it are left unchanged
        // here.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /**
     * Option codes are parent 0, child 1, other 2 and older 3. Any other clicked view just
     * dismisses, which still reports the current selectedRole.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.parent) {
            selectRole(0);
        } else if (id == R.id.child) {
            selectRole(1);
        } else if (id == R.id.older) {
            selectRole(3);
        } else if (id == R.id.other) {
            selectRole(2);
        } else {
            dismiss();
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_role_picker, container, false);
    }

    /**
     * Runs on every dismissal, so result 111 is sent both after a choice and after a plain close.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        dispatchResult(111, selectedRole, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Resources res = getResources();
        Resources.Theme theme = getActivity().getTheme();
        // getColor with a theme argument needs API 23 (M), so older versions use the
        // single-argument form.
        int color = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                res.getColor(R.color.textHint, theme) :
                res.getColor(R.color.textHint);
        // scaledDensity includes the user's font scale, so this turns 11sp into pixels: 33 px at a
        // scaledDensity of 3.
        int size = (int) (11 * res.getDisplayMetrics().scaledDensity);

        TextView textView = view.findViewById(R.id.parent);
        Resources res2 = textView.getResources();
        AppUtils.setTitleAndSubtitle(textView, res2.getString(R.string.role_parent),
                res2.getString(R.string.tips_role_parent), color, size);
        textView.setOnClickListener(this);

        AppUtils.setTitleAndSubtitle((TextView) view.findViewById(R.id.child), res2.getString(R.string.role_child),
                res2.getString(R.string.tips_role_child), color, size);
        view.findViewById(R.id.child).setOnClickListener(this);

        AppUtils.setTitleAndSubtitle((TextView) view.findViewById(R.id.older), res2.getString(R.string.role_older),
                res2.getString(R.string.tips_role_older), color, size);
        view.findViewById(R.id.older).setOnClickListener(this);

        // Without arguments, or with CouldRecover false, the other option keeps the visibility set
        // in the layout and gets no click handler.
        if (getArguments() != null && getArguments().getBoolean("CouldRecover", false)) {
            textView = view.findViewById(R.id.other);
            textView.setVisibility(View.VISIBLE);
            AppUtils.setTitleAndSubtitle(textView, res2.getString(R.string.role_other),
                    res2.getString(R.string.tips_role_other), color, size);
            textView.setOnClickListener(this);
        }
    }

    /**
     * Sets the role and closes the dialog, which makes onDismiss report the new value.
     */
    public void selectRole(int role) {
        this.selectedRole = role;
        dismiss();
    }

}
