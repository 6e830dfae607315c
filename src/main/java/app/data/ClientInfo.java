/*
 * Serializable client state: an id, an integer reason and an online flag.
 */
package app.data;

import java.io.Serializable;

public class ClientInfo implements Serializable {

    public String clientId;
    public int reason;
    public boolean online;
}
