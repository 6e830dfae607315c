package app.model;

/**
 * A code the server made for a group: an invite code, a group code or a care code.
 */
public class CodeResult {

    public String code;
}
