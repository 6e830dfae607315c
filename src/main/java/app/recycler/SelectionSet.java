/*
 * Holds row positions in ascending order, without duplicates.
 */
package app.recycler;

import java.util.ArrayList;
import java.util.List;

public class SelectionSet {

    public final List<Integer> positions = new ArrayList<>();

    /**
     * Inserts before the first larger value, e.g. [1,4] plus 3 gives [1,3,4]; returns false and
     * changes nothing when pos is already present.
     */
    public boolean insertSorted(Integer pos){
        final int size = positions.size();
        for(int i=0; i<size; i++){
            final int value = positions.get(i);
            if(pos==value){
                return false;
            }else if(pos<value){
                positions.add(i, pos);
                return true;
            }
        }
        positions.add(pos);
        return true;
    }
}
