/*
 * Wraps a single auto_care flag that is set at construction.
 */
package app.data;

public class AutoCareSetting {

    public boolean auto_care;

    public AutoCareSetting(boolean auto_care){
        this.auto_care = auto_care;
    }
}
