package base.common.app.limit;

import android.content.Context;

/** The pictures of the guide to the phone's auto start (open) settings: shown as the battery guide's pictures are. */
public class OpenItemBinder extends PowerItemBinder {

    public OpenItemBinder(Context context) {
        super(context);
    }
}
