/*
 * Response with code, urls and msg fields, of which only urls has a getter.
 */
package app.data;

import java.util.List;

public class ApiResponse {

    private Integer code;

    private List<String> urls;

    private Object msg;

    public List<String> getData() {
        return urls;
    }
}
