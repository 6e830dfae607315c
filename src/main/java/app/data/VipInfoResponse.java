/*
 * Serializable nested response whose only public path leads to the fee string ol.data.subfee; cc,
 * st and v are private and have no accessors.
 */
package app.data;

import java.io.Serializable;

public class VipInfoResponse implements Serializable {
    private String cc;
    public Detail ol;
    private long st;

    public static class Detail implements Serializable{
        private int v;
        public FeeInfo data;

        public static class FeeInfo implements Serializable{
            public String subfee;
        }
    }
}
