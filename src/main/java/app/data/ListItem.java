/*
 * Text row plus static lookup tables for repeat codes and reminder minutes.
 */
package app.data;

public class ListItem {

    public static String[] repeatCodes = {"N", "D", "W", "M", "Y"};
    public static int[] reminderMinutes = {-1, 0, 15, 60, 24*60, 2*24*60, 7*24*60};

    public String content;

    /**
     * Unknown or null codes map to 0, e.g. "W" gives 2 but "X" gives 0.
     */
    public static int repeatIndex(String code){
        for(int i=0; i<repeatCodes.length; i++){
            if(repeatCodes[i].equals(code)){
                return i;
            }
        }
        return 0;
    }

    /**
     * e.g. 60 gives 3; a value not in the table, such as 30, also gives 0.
     */
    public static int minuteIndex(int minute){
        for(int i=0; i<reminderMinutes.length; i++){
            if(minute==reminderMinutes[i]){
                return i;
            }
        }
        return 0;
    }

    public ListItem(String text){
        content = text;
    }
}
