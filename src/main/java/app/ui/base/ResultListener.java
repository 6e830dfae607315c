/*
 * Callback for results passed up from child fragments and dialogs.
 */
package app.ui.base;

public interface ResultListener
{
	void onResult(int requestCode, int resultCode, Object args);
}
