package app.core.base.pin;

/**
 * Told the PIN once all its digits are keyed in.
 */
public interface PinLockListener {

    void onPinComplete(String pin);
}
