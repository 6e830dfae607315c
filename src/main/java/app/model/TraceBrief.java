package app.model;

/**
 * One shared trace as the trace-share list shows it: its date range and the place it names.
 */
public class TraceBrief {

    public String start;
    public String end;
    public String site;
}
