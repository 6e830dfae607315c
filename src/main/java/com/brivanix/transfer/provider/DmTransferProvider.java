/*
 * Serves a SQLite store of transfer records, push messages, traffic counters, per-device detail
 * and batlog rows through URIs under the package's ".transfer" authority. initUriMatcher maps each
 * path to an integer code. query, insert, update and delete branch on that code, and
 * buildSelection adds the id and direction filters the code implies. A transfer row's logstatus
 * lets the transfer list and the log hide it separately, and the delete paths remove the row once
 * both have deleted it. Writes post notifications to the static URI arrays filled in onCreate,
 * which must run first because it also sets the matcher and dbHelper; TransferDatabaseHelper owns
 * the schema, triggers and upgrades.
 */
package com.brivanix.transfer.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;

import lib.common.transfer.api.TransferContract;
import lib.common.transfer.db.SqlUtils;
import app.support.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class DmTransferProvider extends ContentProvider {

    /**
     * Filled by initUriMatcher with collection paths and their "/#" item forms; for example,
     * download is 3 and download/42 is 4, while logs/# is 17, out of sequence. Every branch in
     * this class compares against these numbers, so changing a code here means changing every
     * comparison. Paths that were not added match as NO_MATCH, which is -1.
     */
    public UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Created in onCreate, and every data method goes through it. The database file is opened
     * lazily by the first getReadableDatabase or getWritableDatabase call.
     */
    public SQLiteOpenHelper dbHelper = null;

    /**
     * These arrays hold only Uri.EMPTY until onCreate replaces them with the contract URIs. They
     * are static, so every instance in the process shares them, and notifyUris posts a change to
     * each entry.
     */
    public static Uri[] downloadUris = new Uri[]{Uri.EMPTY};
    public static Uri[] uploadUris = new Uri[]{Uri.EMPTY};
    public static Uri[] pushUris = new Uri[]{Uri.EMPTY};
    public static Uri[] cloudUris = new Uri[]{Uri.EMPTY};

    /**
     * Guards initUriMatcher so the patterns are added only once, although both onCreate and
     * getType call it.
     */
    public boolean urisInitialized = false;

    public DmTransferProvider() {
    }

    /**
     * Runs the whole batch in one transaction, so the individual operations either all commit or
     * all roll back. A full disk while ending the transaction is reported as an
     * OperationApplicationException, and no results are returned.
     */
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // super.applyBatch calls this provider's insert, update and delete for each operation.
            // They fetch the same database object from the helper, so their statements join this
            // transaction. An exception from any of them skips setTransactionSuccessful, and
            // endTransaction then rolls the whole batch back.
            final ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } finally {
            try {
                db.endTransaction();
            } catch (SQLiteFullException e) {
                throw new OperationApplicationException(e.getMessage(), e);
            }
        }
    }

    /**
     * Returns the second path segment, which is the numeric id for item URIs; for example, "42"
     * from download/42. A URI with fewer than two segments throws IndexOutOfBoundsException, so it
     * is only called for item codes.
     */
    public final String getIdSegment(Uri uri) {
        final List<String> pathSegments = uri.getPathSegments();
        return pathSegments.get(1);
    }

    /**
     * Combines the caller's selection with the filters the code implies, always in the order
     * caller, id, direction, so placeholders and arguments line up. Example: download/42 with
     * "status=?" and ["8"] gives "(status=?) AND (_id = ?) AND (direction = ?)" with ["8", "42",
     * "0"].
     */
    public final SelectionBuilder buildSelection(Uri uri, String selection, String[] selectionArgs, int match) {
        final SelectionBuilder builder = new SelectionBuilder();
        builder.addSelection(selection, selectionArgs);
        // single-row uris: transfer, download, upload, detail, cloud_upload and logs
        if (match == 4 || match == 2 || match == 6 || match == 12 || match == 16 || match == 17) {
            builder.addSelection("_id = ?", new String[]{getIdSegment(uri)});
        } else if (match == 14) {
            // batlog/# is keyed by cid, the batlog primary key, not by _id.
            builder.addSelection("cid = ?", new String[]{getIdSegment(uri)});
        } else if (match == 9) {
            // push/# filters the msg table by its _id.
            builder.addSelection("_id = ?", new String[]{getIdSegment(uri)});
        }

        // restrict download, upload and cloud upload uris to their direction
        if (match == 4 || match == 3) {
            // Downloads are direction 0, uploads 1 and cloud uploads 3. The transfer, logs and
            // other codes get no direction filter, so they span every direction.
            builder.addSelection("direction = ?", new Integer[]{0});
        } else if (match == 6 || match == 5) {
            builder.addSelection("direction = ?", new Integer[]{1});
        } else if (match == 16 || match == 15) {
            builder.addSelection("direction = ?", new Integer[]{3});
        }
        return builder;
    }


    /**
     * Accumulates WHERE clauses joined by AND, each wrapped in parentheses so an OR inside a
     * caller's clause cannot bind to its neighbours. The argument list grows in step with the
     * clauses.
     */
    public static final class SelectionBuilder {
        public StringBuilder selection = new StringBuilder();
        public List<String> selectionArgs = new ArrayList<String>();

        /**
         * A null or empty clause is ignored together with its arguments. Each argument is stored
         * through toString, so Integer directions become "0", "1" or "3"; a null element throws
         * NullPointerException.
         */
        public <T> SelectionBuilder addSelection(String selection, T... selectionArgs) {
            if ((selection == null) || (selection.length() == 0)) {
                return this;
            }
            // The separator goes only between clauses, so the first clause added has no leading
            // AND.
            if (this.selection.length() != 0) {
                this.selection.append(" AND ");
            }
            this.selection.append("(");
            this.selection.append(selection);
            this.selection.append(")");
            if (selectionArgs != null) {
                for (T arg : selectionArgs) {
                    this.selectionArgs.add(arg.toString());
                }
            }
            return this;
        }

        /**
         * Copies the list into a new array; with no arguments the result is an empty array, not
         * null.
         */
        public String[] getSelectionArgs() {
            return (String[]) selectionArgs.toArray(new String[selectionArgs.size()]);
        }

        public String getSelection() {
            return selection.toString();
        }
    }

    /**
     * Adds the patterns once per instance, after TransferContract.init has run with the context.
     * The authority is the package name plus ".transfer"; for example, package a.b gives
     * a.b.transfer. A "#" segment matches digits only, so download/abc is NO_MATCH.
     */
    public final void initUriMatcher() {
        if (urisInitialized) {
            return;
        }
        TransferContract.init(getContext());
        String authority = getContext().getPackageName() + ".transfer";
        uriMatcher.addURI(authority, "transfer", 1);
        uriMatcher.addURI(authority, "transfer/#", 2);

        uriMatcher.addURI(authority, "download", 3);
        uriMatcher.addURI(authority, "download/#", 4);

        uriMatcher.addURI(authority, "upload", 5);
        uriMatcher.addURI(authority, "upload/#", 6);

        uriMatcher.addURI(authority, "traffic", 7);

        uriMatcher.addURI(authority, "push", 8);
        uriMatcher.addURI(authority, "push/#", 9);
        uriMatcher.addURI(authority, "logs", 10);
        // logs/# uses 17 rather than the next free number, and the other methods test this exact
        // value.
        uriMatcher.addURI(authority, "logs/#", 17);
        uriMatcher.addURI(authority, "detail", 11);
        uriMatcher.addURI(authority, "detail/#", 12);
        uriMatcher.addURI(authority, "batlog", 13);
        uriMatcher.addURI(authority, "batlog/#", 14);

        uriMatcher.addURI(authority, "cloud_upload", 15);
        uriMatcher.addURI(authority, "cloud_upload/#", 16);
        urisInitialized = true;
    }

    /**
     * Transfer-type codes use the logstatus soft delete, push deletes msg rows outright, traffic
     * resets the counters, and any other code throws. The returned count sums the rows removed and
     * the rows marked; the traffic branch leaves it at 0.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {

        int count = 0;
        final int match = uriMatcher.match(uri);
        // The combined transfer URIs refuse deletes, so removal has to go through a
        // direction-specific URI or the logs URI.
        if (match == 1 || match == 2) {
            throw new UnsupportedOperationException("used TRANSFERS URI to delete is forbidden!!! ");
        } else if (match == 7) {
            // Traffic reset ignores the selection. It empties detail, zeroes all six counters on
            // every traffic row, and stamps time with the current milliseconds.
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            db.delete("detail", null, null);

            ContentValues values = new ContentValues();
            values.put("m_tx", 0);
            values.put("m_rx", 0);
            values.put("w_tx", 0);
            values.put("w_rx", 0);
            values.put("h_tx", 0);
            values.put("h_rx", 0);
            values.put("time", System.currentTimeMillis());
            db.update("traffic", values, null, null);
            getContext().getContentResolver().notifyChange(TransferContract.TRAFFIC_URI, null);
        } else if (match == 3 || match == 5
                || match == 4 || match == 6
                || match == 15 || match == 16) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            // One transaction covers the delete and the update below, so removing fully hidden
            // rows and marking the rest commit or roll back together.
            db.beginTransaction();
            try {
                final SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);

                // rows already hidden from the log (logstatus=2) are removed, the rest are marked deleted
                StringBuilder where = new StringBuilder();
                List<String> whereArgs = new ArrayList<String>();
                where.append(builder.getSelection());
                for (String a : builder.getSelectionArgs()) {
                    whereArgs.add(a);
                }

                // where is copied from the builder before the builder gains its logstatus!=2
                // clause. In the other order, the delete would need logstatus both equal and
                // unequal to 2 and would remove nothing. Example: download/42 with logstatus 2 is
                // deleted, with logstatus 0 it becomes 1, and either way count is 1.
                Integer[] status = new Integer[]{2};

                if (where.length() != 0) {
                    where.append(" AND ");
                }
                where.append("(").append("logstatus").append("=?").append(")");
                for (int i = 0; i < status.length; i++) {
                    whereArgs.add(status[i].toString());
                }
                builder.addSelection("logstatus" + "!=?",
                        new Integer[]{2});

                count += db.delete("transfer", where.toString(),
                        whereArgs.toArray(new String[whereArgs.size()]));

                ContentValues values = new ContentValues();
                // Marking logstatus 1 hides the row from the transfer queries, which exclude 1,
                // while the logs query still shows it.
                values.put("logstatus", 1);
                count += db.update("transfer", values, builder.getSelection(),
                        builder.getSelectionArgs());
                db.setTransactionSuccessful();

                // Only download and upload codes notify here; cloud upload codes 15 and 16 post
                // nothing from this branch.
                if (match == 3 || match == 4) {
                    notifyTransferChange(uri, match, 0);
                } else if (match == 5 || match == 6) {
                    notifyTransferChange(uri, match, 1);
                }
            } catch (SQLiteFullException e) {
                // A full disk propagates unchanged. It arises before setTransactionSuccessful, so
                // endTransaction rolls back both statements.
                throw e;
            } finally {
                db.endTransaction();
            }
        } else if (match == 8 || match == 9) {
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
            // Push rows have no soft delete, and count is whatever db.delete removed.
            count = db.delete("msg", builder.getSelection(),
                    builder.getSelectionArgs());
            notifyMessageChange(uri, match);
        } else if (match == 10 || match == 17) {

            // Mirror of the transfer branch: rows already at logstatus 1 are removed and the
            // others are set to 2. No change notification is posted.
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            final SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);

            // rows already deleted from the transfer list (logstatus=1) are removed, the rest are hidden
            StringBuilder where = new StringBuilder();
            List<String> whereArgs = new ArrayList<String>();
            where.append(builder.getSelection());
            for (String a : builder.getSelectionArgs()) {
                whereArgs.add(a);
            }

            // Same ordering rule as above: where is copied before the builder gains logstatus!=1.
            Integer[] status = new Integer[]{1};

            if (where.length() != 0) {
                where.append(" AND ");
            }
            where.append("(").append("logstatus").append("=?").append(")");
            for (int i = 0; i < status.length; i++) {
                whereArgs.add(status[i].toString());
            }
            builder.addSelection("logstatus" + "!=?",
                    new Integer[]{1});

            count += db.delete("transfer", where.toString(),
                    whereArgs.toArray(new String[whereArgs.size()]));

            ContentValues values = new ContentValues();
            // Setting logstatus 2 fires trigger del_log_1 for isdir=1 rows, and the physical
            // delete above fires del_log_2 for isdir 1 or 2, so their batlog rows are removed too.
            values.put("logstatus", 2);
            count += db.update("transfer", values, builder.getSelection(),
                    builder.getSelectionArgs());
        } else {
            // Deletes are refused for detail, batlog and unmatched URIs.
            throw new UnsupportedOperationException("Cannot delete URI: " + uri);
        }
        return count;
    }

    /**
     * Posts a change for each URI, with the id appended when one is given; for example,
     * DOWNLOADS_URI with 42 gives DOWNLOADS_URI/42. A null array posts nothing.
     */
    public final void notifyUris(Uri[] uris, Long id) {
        if (uris == null) {
            return;
        }
        for (Uri uri : uris) {
            if (id != null) {
                uri = ContentUris.withAppendedId(uri, id);
            }
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }

    /**
     * push/# supplies its id. Push codes notify pushUris and code 15 notifies cloudUris, while any
     * other code leaves uris null, so nothing is posted.
     */
    public final void notifyMessageChange(Uri uri, int match) {
        Long id = null;
        if (match == 9 || match == 16) {
            id = Long.parseLong(getIdSegment(uri));
        }
        Uri[] uris = null;
        if (match == 9 || match == 8) {
            uris = pushUris;
        } else if (match == 15) {
            uris = cloudUris;
        }
        notifyUris(uris, id);
    }

    /**
     * Item codes supply their id and direction chooses the list. Example: updating upload/7
     * notifies UPLOADS_URI/7 and TRANSFERS_URI/7, while an insert through upload passes no id and
     * notifies the two collection URIs. Directions other than 0, 1 and 3 notify nothing.
     */
    public final void notifyTransferChange(Uri uri, int match, int direction) {
        Long id = null;
        if (match == 4 || match == 6
                || match == 2 || match == 16) {
            id = Long.parseLong(getIdSegment(uri));
        }
        Uri[] uris = null;
        if (direction == 0) {
            uris = downloadUris;
        } else if (direction == 1) {
            uris = uploadUris;
        } else if (direction == 3) {
            uris = cloudUris;
        }
        notifyUris(uris, id);
    }

    /**
     * Makes sure the matcher is set up, and reports no MIME type for any URI.
     */
    @Override
    public String getType(Uri uri) {
        initUriMatcher();
        return null;
    }

    /**
     * Shared update path for the non-traffic codes. Empty values return 0 without opening the
     * database, and the selection is narrowed by buildSelection. A full disk is reported as 0 rows
     * rather than an exception.
     */
    public final int updateTable(Uri uri, ContentValues values, String selection,
                                 String[] selectionArgs, int match, String table) {
        if (values.size() <= 0) {
            return 0;
        }
        final SQLiteDatabase db = dbHelper.getWritableDatabase();
        final SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
        try {
            return db.update(table, values, builder.getSelection(), builder.getSelectionArgs());
        } catch (SQLiteFullException e) {
            return 0;
        }
    }

    /**
     * Traffic values are added to the counters. The other accepted codes overwrite columns through
     * updateTable and then notify, except batlog, which posts nothing. The transfer, logs, detail
     * and unmatched URIs throw.
     */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = 0;
        final int match = uriMatcher.match(uri);
        if (match == 7) {
            // traffic counters are incremented by the given amounts
            final SQLiteDatabase db = dbHelper.getWritableDatabase();
            // Builds the SET list and the argument array side by side, one slot per counter, so
            // the order of the ? placeholders matches. Example: {m_rx=100, w_tx=5} gives "UPDATE
            // traffic SET m_rx=m_rx+?, w_tx=w_tx+?" with ["100", "5"]. A key that is absent or not
            // convertible to Long is skipped.
            String setvalue = "";
            String[] args = new String[6];
            int size = 0;
            if (values.getAsLong("m_rx") != null) {
                args[size++] = values.getAsLong("m_rx").toString();
                setvalue += "m_rx=m_rx+?";
            }
            if (values.getAsLong("m_tx") != null) {
                if (setvalue.length() > 0) {
                    setvalue += ", ";
                }
                setvalue += "m_tx=m_tx+?";
                args[size++] = values.getAsLong("m_tx").toString();
            }
            if (values.getAsLong("w_tx") != null) {
                if (setvalue.length() > 0) {
                    setvalue += ", ";
                }
                setvalue += "w_tx=w_tx+?";
                args[size++] = values.getAsLong("w_tx").toString();
            }
            if (values.getAsLong("w_rx") != null) {
                if (setvalue.length() > 0) {
                    setvalue += ", ";
                }
                setvalue += "w_rx=w_rx+?";
                args[size++] = values.getAsLong("w_rx").toString();
            }
            if (values.getAsLong("h_tx") != null) {
                if (setvalue.length() > 0) {
                    setvalue += ", ";
                }
                setvalue += "h_tx=h_tx+?";
                args[size++] = values.getAsLong("h_tx").toString();
            }
            if (values.getAsLong("h_rx") != null) {
                if (setvalue.length() > 0) {
                    setvalue += ", ";
                }
                setvalue += "h_rx=h_rx+?";
                args[size++] = values.getAsLong("h_rx").toString();
            }
            // With no counter given nothing runs, count stays 0 and no notification is sent. The
            // UPDATE has no WHERE clause, so it adds to every traffic row; createTables seeds
            // exactly one.
            if (setvalue.length() != 0) {
                setvalue = "UPDATE traffic SET " + setvalue;
                // bindAllArgsAsStrings binds every element it is given, so the six-slot array is
                // trimmed to the number of slots used.
                String[] arr = new String[size];
                for (int ii = 0; ii < size; ii++) {
                    arr[ii] = args[ii];
                }
                // The UPDATE is run as a compiled statement, and the count is the number of rows
                // it changed.
                SQLiteStatement stmt = db.compileStatement(setvalue);
                try {
                    stmt.bindAllArgsAsStrings(arr);
                    count = stmt.executeUpdateDelete();
                } finally {
                    stmt.close();
                }
                getContext().getContentResolver().notifyChange(TransferContract.TRAFFIC_URI, null);
            }
        } else if (match == 8 || match == 9) {
            // push/# narrows the msg update by _id, and the change goes to pushUris.
            count = updateTable(uri, values, selection, selectionArgs, match, "msg");
            notifyMessageChange(uri, match);
        } else if (match == 5 || match == 6) {
            // buildSelection adds direction=1 here, so upload URIs cannot touch download or cloud
            // rows even when the caller's selection matches them.
            count = updateTable(uri, values, selection, selectionArgs, match, "transfer");
            notifyTransferChange(uri, match, 1);
        } else if (match == 3 || match == 4) {
            count = updateTable(uri, values, selection, selectionArgs, match, "transfer");
            notifyTransferChange(uri, match, 0);
        } else if (match == 15 || match == 16) {
            count = updateTable(uri, values, selection, selectionArgs, match, "transfer");
            notifyTransferChange(uri, match, 3);
        } else if (match == 13 || match == 14) {
            // batlog/# matches by cid, and no notification is posted for batlog.
            count = updateTable(uri, values, selection, selectionArgs, match, "batlog");
        } else {
            throw new UnsupportedOperationException("Cannot update URI: " + uri);
        }
        return count;
    }

    public final void prepareInsert() {

    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only collection codes accept inserts: download, upload, cloud_upload, push and batlog.
        // Every other code, item URIs included, throws IllegalArgumentException.
        final int match = uriMatcher.match(uri);
        long id = 0;
        int direction = 0;
        if (match == 3) {
            SQLiteDatabase db = (SQLiteDatabase) dbHelper.getWritableDatabase();
            ContentValues filledValues = null;
            // Downloads need url, totalbytes and category, otherwise IllegalArgumentException is
            // thrown. The values are copied, so the caller's object is left as it was passed.
            if (values.containsKey("url")
                    && values.containsKey("totalbytes")
                    && values.containsKey("category")) {
                filledValues = new ContentValues(values);
            } else {
                throw new IllegalArgumentException("ContentValues loss ");
            }
            if (!values.containsKey("net")) {
                filledValues.put("net", 0);
            }
            if (!values.containsKey("category")) {
                filledValues.put("category", "");
            }

            // createtime, currentbytes -1, direction 0 and elapse 0 overwrite whatever the caller
            // sent. net, status 8, title and thumbcache are filled in only when absent.
            filledValues.put("createtime", System.currentTimeMillis());

            if (!values.containsKey("totalbytes")) {
                filledValues.put("totalbytes", -1);
            }
            filledValues.put("currentbytes", -1);
            if (!values.containsKey("status")) {
                filledValues.put("status", 8);
            }
            filledValues.put("direction", 0);
            if (!values.containsKey("title")) {
                filledValues.put("title", "");
            }
            filledValues.put("elapse", 0);
            if (!values.containsKey("thumbcache")) {
                filledValues.put("thumbcache", "");
            }
            id = db.insert("transfer", null, filledValues);
        } else if (match == 5) {
            SQLiteDatabase db = (SQLiteDatabase) dbHelper.getWritableDatabase();
            prepareInsert();
            // Uploads write direction 1, net 0 and the creation time into the caller's
            // ContentValues itself, so those keys remain there after the call.
            values.put("direction", 1);
            values.put("net", 0);
            values.put("createtime", System.currentTimeMillis());
            direction = 1;
            id = db.insert("transfer", null, values);
        } else if (match == 15) {
            SQLiteDatabase db = (SQLiteDatabase) dbHelper.getWritableDatabase();
            prepareInsert();
            // Cloud uploads are transfer rows with direction 3 and cloud=1.
            values.put("direction", 3);
            values.put("cloud", 1);
            values.put("createtime", System.currentTimeMillis());
            direction = 3;
            id = db.insert("transfer", null, values);
        } else if (match == 8) {
            id = dbHelper.getWritableDatabase().insert("msg", null, values);
        } else if (match == 13) {
            id = dbHelper.getWritableDatabase().insert("batlog", null, values);
        } else {
            throw new IllegalArgumentException("Unknown/Invalid URI " + uri);
        }
        // db.insert reports failure as -1; the caller then gets null and nothing is notified.
        if (id == -1) {
            return null;
        }
        // batlog inserts return their URI without any notification.
        if (match == 13) {
            return ContentUris.withAppendedId(uri, id);
        }
        // Only code 8 reaches the message branch here. The transfer branch passes a collection
        // code, so notifications go to collection URIs; download inserts keep direction 0 from its
        // initial value.
        if (match == 8 || match == 9) {
            notifyMessageChange(uri, match);
        } else {
            notifyTransferChange(uri, match, direction);
        }

        // The result is the request URI plus the new row id; for example, download/57.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public boolean onCreate() {
        // initUriMatcher runs first, so TransferContract.init has been called before its URI
        // constants are read below. The helper is only constructed here; schema creation or
        // upgrade waits for the first database access.
        initUriMatcher();
        downloadUris = new Uri[]{TransferContract.DOWNLOADS_URI, TransferContract.TRANSFERS_URI};
        uploadUris = new Uri[]{TransferContract.UPLOADS_URI, TransferContract.TRANSFERS_URI};
        pushUris = new Uri[]{TransferContract.PUSHES_URI};
        cloudUris = new Uri[]{TransferContract.CLOUDS_MSG_URI};
        dbHelper = new TransferDatabaseHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor c = null;
        // Every branch runs inside one try block. Any exception is logged and c is returned as it
        // stood, which is null if no cursor had been made.
        try {
            final int match = uriMatcher.match(uri);
            // Traffic ignores the selection and sort order and returns all rows. Its cursor
            // observes TRAFFIC_URI, the URI that traffic update and delete notify.
            if (match == 7) {
                SQLiteDatabase db = (SQLiteDatabase) dbHelper.getReadableDatabase();
                c = db.query("traffic", projection,
                        null, null, null, null, null);
                if (c != null) {
                    c = new CrossProcessCursorWrapper(c);
                }
                if (c != null) {
                    c.setNotificationUri(getContext().getContentResolver(), TransferContract.TRAFFIC_URI);
                }
                return c;
            }
            // batlog cursors get no notification URI, and nothing in this class notifies batlog
            // changes.
            if (match == 13 || match == 14) {
                SQLiteDatabase db = (SQLiteDatabase) dbHelper.getReadableDatabase();
                final SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
                c = db.query("batlog", projection,
                        builder.getSelection(), builder.getSelectionArgs(), null, null, sortOrder);
                if (c != null) {
                    c = new CrossProcessCursorWrapper(c);
                }
                return c;
            }
            if (match == -1) {
                return null;
            }
            if (match == 3
                    || match == 4
                    || match == 5
                    || match == 6
                    || match == 1
                    || match == 2
                    || match == 15
                    || match == 16) {
                SQLiteDatabase db = (SQLiteDatabase) dbHelper.getReadableDatabase();
                final SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
                // Transfer and direction views hide logstatus 1, the rows deleted from the list,
                // while the logs branch below hides 2. A row deleted from the download list
                // therefore still shows under logs until it is deleted there too, which removes
                // it.
                builder.addSelection("logstatus" + "!=?",
                        new Integer[]{1});
                c = db.query("transfer", projection,
                        builder.getSelection(), builder.getSelectionArgs(), null, null, sortOrder);
                if (c != null) {
                    c = new CrossProcessCursorWrapper(c);
                }
            } else if (match == 8 || match == 9) {
                SQLiteDatabase db = (SQLiteDatabase) dbHelper.getReadableDatabase();
                final SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
                c = db.query("msg", projection,
                        builder.getSelection(), builder.getSelectionArgs(), null, null, sortOrder);
                if (c != null) {
                    c = new CrossProcessCursorWrapper(c);
                }
            } else if (match == 10 || match == 17) {
                SQLiteDatabase db = (SQLiteDatabase) dbHelper.getReadableDatabase();
                final SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
                builder.addSelection("logstatus" + "!=?",
                        new Integer[]{2});
                c = db.query("transfer", projection,
                        builder.getSelection(), builder.getSelectionArgs(), null, null, sortOrder);
                if (c != null) {
                    c = new CrossProcessCursorWrapper(c);
                }
            } else if (match == 11 || match == 12) {
                // detail rows are the per-device counters maintained by the fk_* triggers.
                SQLiteDatabase db = (SQLiteDatabase) dbHelper.getReadableDatabase();
                final SelectionBuilder builder = buildSelection(uri, selection, selectionArgs, match);
                c = db.query("detail", projection,
                        builder.getSelection(), builder.getSelectionArgs(), null, null, sortOrder);
                if (c != null) {
                    c = new CrossProcessCursorWrapper(c);
                }
            }
            // Cursors from the remaining branches observe the request URI itself; for example,
            // download/42.
            if (c != null) {
                c.setNotificationUri(getContext().getContentResolver(), uri);
            }
        } catch (Exception e) {
            FileLogger.error("DmTransferProvider", "query error :", e);
        }
        return c;
    }

    /**
     * Casts the wrapped cursor to CrossProcessCursor in the constructor, so a cursor that is not
     * one throws ClassCastException there; cursors from SQLiteDatabase.query are. Forwarding the
     * three window methods lets code that checks for CrossProcessCursor, as the platform does when
     * passing a cursor to another process, reach the underlying window directly.
     */
    public class CrossProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {
        public CrossProcessCursor delegate;


        public CrossProcessCursorWrapper(Cursor cursor) {
            super(cursor);
            delegate = (CrossProcessCursor) cursor;
        }

        @Override
        public void fillWindow(int position, CursorWindow window) {
            delegate.fillWindow(position, window);
        }

        @Override
        public CursorWindow getWindow() {
            return delegate.getWindow();
        }

        @Override
        public boolean onMove(int oldPosition, int newPosition) {
            return delegate.onMove(oldPosition, newPosition);
        }
    }

    /**
     * At schema version 26, a new file gets onCreate and an older file gets onUpgrade through each
     * intermediate version.
     */
    public static final class TransferDatabaseHelper extends SQLiteOpenHelper {
        public TransferDatabaseHelper(Context context) {
            super(context, "transfer20.db", null, 26);
        }

        /**
         * Each trigger is dropped before it is created, so the method can run again on a database
         * that already has them. del_log_1 fires when logstatus becomes 2 on an isdir=1 row, and
         * del_log_2 fires when a row with isdir 1 or 2 is deleted. Both delete the batlog rows
         * chosen by SqlUtils.buildWhereClause for the old _id.
         */
        public final void createDeleteLogTriggers(SQLiteDatabase db) {
            // 触发器1
            db.execSQL("DROP TRIGGER IF EXISTS del_log_1");
            db.execSQL("CREATE TRIGGER del_log_1 AFTER UPDATE OF logstatus ON transfer WHEN new.logstatus=2 AND new.isdir=1 "
                    + " BEGIN   DELETE FROM batlog WHERE " + SqlUtils.buildWhereClause("old._id") + "; END");
            // 触发器2
            db.execSQL("DROP TRIGGER IF EXISTS del_log_2");
            db.execSQL("CREATE TRIGGER del_log_2 AFTER DELETE ON transfer WHEN old.isdir=1 OR old.isdir=2 "
                    + " BEGIN   DELETE FROM batlog WHERE " + SqlUtils.buildWhereClause("old._id") + "; END");
        }

        /**
         * update_lt sets lastmod only when status actually changes, to epoch milliseconds as text.
         * It joins the seconds from '%s' with the three fraction digits of '%f' (SS.SSS, hence
         * substr from 4 for 3). Example: '%s' 1700000000 and '%f' 07.123 give 1700000000123.
         */
        public final void createUpdateLtTrigger(SQLiteDatabase db) {
            // 触发器
            db.execSQL("DROP TRIGGER IF EXISTS update_lt");
            db.execSQL("CREATE TRIGGER update_lt"
                    + " AFTER UPDATE OF status ON "
                    + "transfer"
                    + " WHEN old.status!=new.status BEGIN "
                    + "  UPDATE "
                    + "transfer"
                    + " SET lastmod=(strftime('%s','now')||substr(strftime('%f','now'),4,3)) WHERE _id=old._id; END");
        }

        /**
         * Drops and recreates every table, so existing rows are lost; onCreate uses it, and so
         * does onUpgrade for versions below 6. Errors creating detail or batlog are swallowed,
         * while errors for the other tables propagate.
         */
        public final void createTables(SQLiteDatabase db) {
            try {
                db.execSQL("DROP TABLE IF EXISTS transfer");
                db.execSQL("CREATE TABLE transfer(_id INTEGER PRIMARY KEY autoincrement, device TEXT, name TEXT, direction INTEGER, createtime INTEGER, net INTEGER, _key TEXT, url TEXT, thumb TEXT, category TEXT, path TEXT, totalbytes INTEGER, etag TEXT, currentbytes INTEGER, status INTEGER, elapse INTEGER, title TEXT, md5 BLOB, thumbcache TEXT, userid TEXT, cloud INTEGER NOT NULL DEFAULT 0, priority INTEGER NOT NULL DEFAULT 0, thumbflag INTEGER NOT NULL DEFAULT 0, isdir INTEGER NOT NULL DEFAULT 0, fileseq_int INTEGER NOT NULL DEFAULT 0, fileseq_currentbytes INTEGER NOT NULL DEFAULT 0, apkinfo TEXT, logkey TEXT, logstatus  INTEGER NOT NULL DEFAULT 0, bat_total INTEGER NOT NULL DEFAULT 0, bat_cat TEXT,advert TEXT,owner_uid TEXT,rece_uid TEXT,rece_zid TEXT,rece_zv INTEGER,owner_zv INTEGER,owner_zid TEXT,exc_cat TEXT,imflag INTEGER NOT NULL DEFAULT 0,sec_key TEXT,crew INTEGER NOT NULL DEFAULT 0,zapya_ext_type INTEGER NOT NULL DEFAULT 0)");
            } catch (SQLException ex) {
                throw ex;
            }
            try {
                db.execSQL("DROP TABLE IF EXISTS traffic");
                db.execSQL("CREATE TABLE traffic(time INTEGER PRIMARY KEY, m_tx INTEGER, m_rx INTEGER, h_tx INTEGER, h_rx INTEGER, w_tx INTEGER, w_rx INTEGER)");
                // traffic gets one zeroed row because the traffic update only adds to existing
                // rows and never inserts.
                ContentValues values = new ContentValues();
                values.put("m_tx", 0);
                values.put("m_rx", 0);
                values.put("w_tx", 0);
                values.put("w_rx", 0);
                values.put("h_tx", 0);
                values.put("h_rx", 0);
                values.put("time", System.currentTimeMillis());
                db.insert("traffic", null, values);
            } catch (SQLException ex) {
                throw ex;
            }
            try {
                db.execSQL("DROP TABLE IF EXISTS msg");
                db.execSQL("CREATE TABLE msg(_id INTEGER PRIMARY KEY autoincrement, type INTEGER, status INTEGER, ctime INTEGER, stime LONG, etime LONG, path TEXT, body TEXT)");
            } catch (SQLException ex) {
                throw ex;
            }
            try {
                db.execSQL("DROP TABLE IF EXISTS detail");
                db.execSQL("CREATE TABLE detail(_id INTEGER PRIMARY KEY autoincrement, device TEXT UNIQUE, times INTEGER DEFAULT 1, stimes INTEGER DEFAULT 0)");
            } catch (Exception ex) {
            }

            try {
                db.execSQL("DROP TABLE IF EXISTS batlog");
                db.execSQL("CREATE TABLE batlog(cid INTEGER PRIMARY KEY ON CONFLICT REPLACE, path TEXT, title TEXT, msg TEXT, pos INTEGER DEFAULT 0, vdata BLOB, json TEXT, md5 TEXT)");
            } catch (Exception ex) {
            }

            // 触发器1
            db.execSQL("DROP TRIGGER IF EXISTS fk_update");
            // fk_update counts a status change to 0 into detail.stimes for the row's device.
            // fk_insert_a adds a detail row for a device not yet listed, and fk_insert_b raises
            // detail.times on each transfer insert.
            db.execSQL("CREATE TRIGGER fk_update AFTER UPDATE OF status ON transfer WHEN old.status!=0 AND new.status=0 BEGIN   UPDATE detail SET stimes=(stimes+1) WHERE device=old.device; END");
            // 触发器2
            db.execSQL("DROP TRIGGER IF EXISTS fk_insert_a");
            db.execSQL("CREATE TRIGGER fk_insert_a AFTER INSERT ON transfer WHEN new.device NOT IN (SELECT device FROM detail) BEGIN   INSERT INTO detail(device) VALUES (new.device); END");
            // 触发器3
            db.execSQL("DROP TRIGGER IF EXISTS fk_insert_b");
            db.execSQL("CREATE TRIGGER fk_insert_b AFTER INSERT ON transfer BEGIN   UPDATE detail SET times=(times+1) WHERE device=new.device; END");
            // batlog触发器
            createDeleteLogTriggers(db);

            try {
                db.execSQL("DROP TABLE IF EXISTS cloud_uploader");
                // key is bracket-quoted because it is an SQL keyword.
                db.execSQL("CREATE TABLE cloud_uploader(_id INTEGER PRIMARY KEY autoincrement, path TEXT, name TEXT, [key] TEXT, prog INTEGER, recorder TEXT, cloud_url TEXT, md5_h TEXT, status INTEGER, md5 TEXT, etag TEXT, fsize LONG, expire LONG, ctime LONG, ftime LONG)");
            } catch (SQLException ex) {
                throw ex;
            }
        }

        /**
         * Applies the change that brings the schema to newVersion from the version before it;
         * versions without a case, including every one below 8, need nothing. The ADD COLUMN steps
         * fail if the column already exists, and onUpgrade swallows that failure.
         */
        public final void upgradeStep(SQLiteDatabase db, int newVersion) {
            switch (newVersion) {
                case 8: {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS msg");
                        db.execSQL("CREATE TABLE msg(_id INTEGER PRIMARY KEY autoincrement, type INTEGER, status INTEGER, ctime INTEGER, stime LONG, etime LONG, path TEXT, body TEXT)");
                    } catch (SQLException ex) {
                        throw ex;
                    }
                    break;
                }
                case 9: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN bat_total INTEGER NOT NULL DEFAULT 0");
                    db.execSQL("ALTER TABLE transfer ADD COLUMN bat_cat TEXT");
                    db.execSQL("ALTER TABLE transfer ADD COLUMN fileseq_int INTEGER NOT NULL DEFAULT 0");
                    break;
                }
                case 10: {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS batlog");
                        db.execSQL("CREATE TABLE batlog(cid INTEGER PRIMARY KEY ON CONFLICT REPLACE, path TEXT, title TEXT, msg TEXT, pos INTEGER DEFAULT 0, vdata BLOB, json TEXT, md5 TEXT)");
                    } catch (Exception ex) {
                    }
                    // The triggers are created before the cleanup below, so del_log_2 also removes
                    // the batlog rows of the deleted upload entries.
                    createDeleteLogTriggers(db);
                    // 清理旧数据
                    db.execSQL("DELETE FROM transfer WHERE direction=1 AND ((isdir=1 AND status!=0) OR (isdir=2))");
                    break;
                }
                case 11: {
                    createUpdateLtTrigger(db);
                    break;
                }
                case 12: {
                    createUpdateLtTrigger(db);
                    break;
                }
                case 13: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN advert TEXT ");
                    break;
                }
                case 14: {
                    createUpdateLtTrigger(db);
                    break;
                }
                case 15: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN exc_cat TEXT");
                    break;
                }
                case 16: {
                    try {
                        db.execSQL("DROP TABLE IF EXISTS cloud_uploader");
                        db.execSQL("CREATE TABLE cloud_uploader(_id INTEGER PRIMARY KEY autoincrement, path TEXT, name TEXT, [key] TEXT, prog INTEGER, recorder TEXT, cloud_url TEXT, md5_h TEXT, status INTEGER, md5 TEXT, etag TEXT, fsize LONG, expire LONG, ctime LONG, ftime LONG)");
                    } catch (SQLException ex) {
                        throw ex;
                    }
                    break;
                }
                case 17: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN userid TEXT");
                    db.execSQL("ALTER TABLE transfer ADD COLUMN cloud INTEGER NOT NULL DEFAULT 0");
                    break;
                }
                case 18: {
                    // Step 18 removes update_lt, which steps 11, 12 and 14 create.
                    db.execSQL("DROP TRIGGER IF EXISTS update_lt");
                    break;
                }
                case 19: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN owner_uid TEXT");
                    db.execSQL("ALTER TABLE transfer ADD COLUMN rece_uid TEXT");
                    db.execSQL("ALTER TABLE transfer ADD COLUMN rece_zid TEXT");
                    db.execSQL("ALTER TABLE transfer ADD COLUMN rece_zv INTEGER");
                    db.execSQL("ALTER TABLE transfer ADD COLUMN owner_zv INTEGER");
                    break;
                }
                case 20: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN imflag INTEGER NOT NULL DEFAULT 0");
                    break;
                }
                case 21: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN owner_zid TEXT");
                    break;
                }
                case 22: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN crew INTEGER DEFAULT 0");
                    break;
                }
                case 23: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN sec_key TEXT");
                    break;
                }
                case 24: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN zapya_ext_type INTEGER DEFAULT 0");
                    break;
                }
                case 25: {
                    db.execSQL("ALTER TABLE transfer ADD COLUMN etag TEXT");
                    break;
                }
                case 26: {
                    db.execSQL("ALTER TABLE batlog ADD COLUMN vdata BLOB");
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTables(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Databases below version 6 are rebuilt from scratch, losing their rows, and skip the
            // per-version steps.
            if (oldVersion < 6) {
                createTables(db);
                return;
            }
            // Runs each step from oldVersion+1 to newVersion; for example, going from 20 to 26
            // runs steps 21 to 26. A failing step is swallowed so the later steps still run.
            for (int i = oldVersion + 1; i <= newVersion; i++) {
                try {
                    upgradeStep(db, i);
                } catch (Exception ex) {

                }
            }
        }
    }
}
