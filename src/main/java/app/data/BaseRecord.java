/*
 * Base of the app's record types (TimedRecord); it has no fields of its own.
 */
package app.data;

public class BaseRecord {
}
