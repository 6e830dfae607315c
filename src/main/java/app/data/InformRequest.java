/*
 * Request pairing a group id, gid, with a data string.
 */
package app.data;

public class InformRequest {

    public String gid;
    public String data;

    public InformRequest(String gid, String data){
        this.gid = gid;
        this.data = data;
    }

    public InformRequest(){

    }
}
