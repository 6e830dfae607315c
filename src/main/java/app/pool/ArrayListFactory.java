/*
 * Gives every create call a new, empty ArrayList, typed as Object.
 */
package app.pool;

import java.util.ArrayList;

public class ArrayListFactory implements Pools.Factory<Object> {
    @Override
    public Object create() {
        return new ArrayList<>();
    }
}
