/*
 * Subclass of o that stores themeResId in a_4 and whose i always returns -1.
 */
package app.recycler;

import android.content.Context;

import c.q.c.o;

public class ThemedDialog extends o {

    public ThemedDialog(Context context, int themeResId){
        super(context);
        this.a_4 = themeResId;
    }

    @Override
    public int i(){
        return -1;
    }
}
