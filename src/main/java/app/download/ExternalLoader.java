/*
 * Memberless type; TaskEngine only tests whether an instance is set.
 */
package app.download;

public interface ExternalLoader {
}
