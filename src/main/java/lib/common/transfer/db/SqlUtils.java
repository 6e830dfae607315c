package lib.common.transfer.db;

/**
 * SQL text helpers of the transfer database.
 */
public class SqlUtils {

    /** The batlog rows of a transfer: its row key cid equals the transfer id, e.g. "cid=old._id". */
    public static String buildWhereClause(String transferId) {
        return "cid=" + transferId;
    }
}
