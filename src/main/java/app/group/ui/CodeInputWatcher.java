/*
 * Mirrors the text of an input, up to six characters, into six separate boxes, one character per
 * box. Both constructors look up the same six view ids, either in an Activity or inside a
 * containing View, so those boxes must exist there. As a TextWatcher only afterTextChanged does
 * anything: it passes the whole edited text to showCode, which can also be called directly.
 */
package app.group.ui;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.brivanix.kuaibao.R;

public class CodeInputWatcher implements TextWatcher {

    public TextView codeView0;
    public TextView codeView1;
    public TextView codeView2;
    public TextView codeView3;
    public TextView codeView4;
    public TextView codeView5;

    /**
     * findViewById returns null for an id that is not in the layout, and showCode would then throw
     * on that box.
     */
    public CodeInputWatcher(Activity activity) {
        codeView0 = activity.findViewById(R.id.code0);
        codeView1 = activity.findViewById(R.id.code1);
        codeView2 = activity.findViewById(R.id.code2);
        codeView3 = activity.findViewById(R.id.code3);
        codeView4 = activity.findViewById(R.id.code4);
        codeView5 = activity.findViewById(R.id.code5);
    }

    public CodeInputWatcher(View view) {
        codeView0 = view.findViewById(R.id.code0);
        codeView1 = view.findViewById(R.id.code1);
        codeView2 = view.findViewById(R.id.code2);
        codeView3 = view.findViewById(R.id.code3);
        codeView4 = view.findViewById(R.id.code4);
        codeView5 = view.findViewById(R.id.code5);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        showCode(s);
    }

    /**
     * Blanks all six boxes, then fills them from the last present character backward. For "abc"
     * the length is 3, so case 3 puts "c" in box 2 and falls through to put "b" and "a" in boxes 1
     * and 0, while boxes 3 to 5 stay empty.
     */
    public void showCode(CharSequence char2) {
        codeView0.setText("");
        codeView1.setText("");
        codeView2.setText("");
        codeView3.setText("");
        codeView4.setText("");
        codeView5.setText("");

        // One character per box; cases fall through to fill the preceding boxes
        switch (char2.length()) {
            case 6:
                codeView5.setText(char2.subSequence(5, 6));
            case 5:
                codeView4.setText(char2.subSequence(4, 5));
            case 4:
                codeView3.setText(char2.subSequence(3, 4));
            case 3:
                codeView2.setText(char2.subSequence(2, 3));
            case 2:
                codeView1.setText(char2.subSequence(1, 2));
            case 1:
                codeView0.setText(char2.subSequence(0, 1));
                break;
            // Empty text, or text longer than six characters, leaves every box blank, since the
            // boxes were cleared above.
            default:
                break;
        }
    }
}
