/*
 * Runs one SQLite operation, chosen by variant, against the activity's database and hands the
 * outcome to the UI thread. Variant 0 inserts a row, 1 updates a row by id, and any other value
 * runs a query and returns its rows as JSON. Arguments come from the request payload, a JSON
 * object whose "values" and "keylist" fields are themselves JSON array strings. When the activity
 * has no database the operation is skipped, but a result runnable is still posted, so the request
 * gets an answer unless an exception is thrown first.
 */
package app.core;

import util.NativeUtils;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Base64;

import bridge.NativeRequest;
import app.common.RegexMatch;
import app.ranges.IndexRange;
import app.render.CallbackRunnable;
import app.render.PayloadRunnable;

import edu.mit.octostudio.MainActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DatabaseQueryTask extends Lambda<Unit> implements Function0<Unit> {
    public final int variant;
    public final NativeRequest request;
    public final MainActivity activity;

    public DatabaseQueryTask(NativeRequest request, MainActivity activity, int variant) {
        super(0);
        this.variant = variant;
        this.request = request;
        this.activity = activity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        try {
            switch (this.variant) {
                case 0:
                    NativeRequest insertRequest = this.request;
                    // The payload must parse as a JSON object holding table, values and keylist.
                    // Otherwise a JSONException is thrown and nothing is posted.
                    JSONObject insertArgs = new JSONObject(insertRequest.payload);
                    String table = insertArgs.getString("table");
                    // Keys and values are paired by index. A keylist longer than values makes
                    // getString throw JSONException, and any extra values are ignored.
                    JSONArray valuelist = new JSONArray(insertArgs.getString("values"));
                    JSONArray keylist = new JSONArray(insertArgs.getString("keylist"));
                    MainActivity insertActivity = this.activity;
                    SQLiteOpenHelper dbHelper = insertActivity.database;
                    Integer rowId = null;
                    if (dbHelper != null) {
                        Intrinsics.checkNotNullExpressionValue(table, "table");
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues contentValues = new ContentValues();
                        int length = keylist.length();
                        for (int i = 0; i < length; i++) {
                            // Every value is stored as a string, and SQLite's column affinity is
                            // left to convert it.
                            contentValues.put(keylist.getString(i), valuelist.getString(i));
                        }
                        long insertedId = db.insert(table, null, contentValues);
                        // insert returns -1 on failure. The failure is logged but still reported,
                        // so the caller receives -1 as the row id.
                        if (insertedId == -1L) {
                            NativeUtils.log("DatabaseHandler: Error writing to DB");
                        }
                        // The long row id is cast to int, so an id above Integer.MAX_VALUE wraps
                        // around.
                        rowId = Integer.valueOf((int) insertedId);
                    }
                    // rowId stays null when there is no database.
                    insertActivity.runOnUiThread(new PayloadRunnable(insertRequest, 17, rowId));
                    return Unit.INSTANCE;
                case 1:
                    NativeRequest updateRequest = this.request;
                    JSONObject updateArgs = new JSONObject(updateRequest.payload);
                    String updateTable = updateArgs.getString("table");
                    JSONArray updateValues = new JSONArray(updateArgs.getString("values"));
                    JSONArray updateKeys = new JSONArray(updateArgs.getString("keylist"));
                    String primaryKeyValue = updateArgs.getString("id");
                    MainActivity updateActivity = this.activity;
                    SQLiteOpenHelper updateHelper = updateActivity.database;
                    if (updateHelper != null) {
                        Intrinsics.checkNotNullExpressionValue(updateTable, "table");
                        Intrinsics.checkNotNullExpressionValue(primaryKeyValue, "id");
                        SQLiteDatabase updateDb = updateHelper.getWritableDatabase();
                        ContentValues updateContentValues = new ContentValues();
                        int keyCount = updateKeys.length();
                        for (int k = 0; k < keyCount; k++) {
                            String key = updateKeys.getString(k);
                            Intrinsics.checkNotNullExpressionValue(key, "keylist.getString(i)");
                            // Keys may come in "column = ?" form. The suffix is stripped, so "name
                            // = ?" becomes "name".
                            if (key.endsWith(" = ?")) {
                                key = key.substring(0, key.length() - " = ?".length());
                                Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String…ing(startIndex, endIndex)");
                            }
                            updateContentValues.put(key, updateValues.getString(k));
                        }
                        // Only rows whose id column equals the payload's id are changed. The
                        // number of affected rows is not reported.
                        updateDb.update(updateTable, updateContentValues, "id=?", new String[]{primaryKeyValue});
                    }
                    // The completion callback is posted even when no database exists or no row
                    // matched.
                    updateActivity.runOnUiThread(new CallbackRunnable(28, updateRequest));
                    return Unit.INSTANCE;
                default:
                    NativeRequest queryRequest = this.request;
                    JSONObject queryArgs = new JSONObject(queryRequest.payload);
                    String stmt = queryArgs.getString("stmt");
                    JSONArray queryValues = new JSONArray(queryArgs.getString("values"));
                    MainActivity queryActivity = this.activity;
                    SQLiteOpenHelper queryHelper = queryActivity.database;
                    String queryResultString = "[]";
                    if (queryHelper != null) {
                        Intrinsics.checkNotNullExpressionValue(stmt, "stmt");
                        // Each "?" in the statement is replaced by the next value as a quoted literal.
                        Pattern pattern = Pattern.compile("\\?");
                        Intrinsics.checkNotNullExpressionValue(pattern, "compile(pattern)");
                        Matcher matcher = pattern.matcher(stmt);
                        Intrinsics.checkNotNullExpressionValue(matcher, "nativePattern.matcher(input)");
                        // Values fill the placeholders in order. With stmt "SELECT * FROM t WHERE
                        // a = ? AND b = ?" and values ["x", "it's"], the result is "SELECT * FROM
                        // t WHERE a = 'x' AND b = 'it''s'". Every question mark is replaced,
                        // including one inside a quoted literal in stmt. Numbers are quoted too,
                        // so 5 becomes '5'.
                        RegexMatch match = !matcher.find(0) ? null : new RegexMatch(matcher, stmt, 1, false);
                        if (match != null) {
                            int stmtLength = stmt.length();
                            int valueIndex = 0;
                            int copiedUpTo = 0;
                            StringBuilder sb = new StringBuilder(stmtLength);
                            while (true) {
                                Matcher current = match.matcher;
                                int matchStart = current.start();
                                int matchEnd = current.end();
                                IndexRange matchRange = matchEnd <= Integer.MIN_VALUE ? IndexRange.EMPTY : new IndexRange(matchStart, matchEnd - 1, 1);
                                // Copies the text between the previous placeholder and this one
                                // unchanged.
                                sb.append(stmt, copiedUpTo, matchRange.first);
                                // If there are more placeholders than values, queryValues.get
                                // throws JSONException. Surplus values are never read.
                                int nextValueIndex = valueIndex + 1;
                                // Single quotes are doubled so the value stays one string literal.
                                sb.append("'" + String.valueOf(queryValues.get(valueIndex)).replace("'", "''") + "'");
                                int rangeStart = current.start();
                                int rangeEnd = current.end();
                                IndexRange endRange = rangeEnd <= Integer.MIN_VALUE ? IndexRange.EMPTY : new IndexRange(rangeStart, rangeEnd - 1, 1);
                                // copiedUpTo moves just past this '?', which is where the next
                                // copy starts.
                                copiedUpTo = endRange.last + 1;
                                // The one-step advance matters only for empty matches, which "\\?"
                                // never produces, so the next search starts right after this '?'.
                                int end = current.end() + (current.end() == current.start() ? 1 : 0);
                                String input = (String) match.input;
                                if (end <= input.length()) {
                                    Matcher nextMatcher = current.pattern().matcher(input);
                                    Intrinsics.checkNotNullExpressionValue(nextMatcher, "matcher.pattern().matcher(input)");
                                    match = !nextMatcher.find(end) ? null : new RegexMatch(nextMatcher, input, 1, false);
                                } else {
                                    match = null;
                                }
                                // The loop ends when no '?' remains or when the last one ends the
                                // statement. Any text after the final '?' is appended below.
                                if (copiedUpTo >= stmtLength || match == null) {
                                    break;
                                }
                                valueIndex = nextValueIndex;
                            }
                            if (copiedUpTo < stmtLength) {
                                sb.append(stmt, copiedUpTo, stmtLength);
                            }
                            String replaced = sb.toString();
                            Intrinsics.checkNotNullExpressionValue(replaced, "sb.toString()");
                            stmt = replaced;
                        } else {
                            // A statement with no '?' runs unchanged.
                            stmt = stmt.toString();
                        }
                        SQLiteDatabase queryDb = queryHelper.getReadableDatabase();
                        // The values are already inlined, so no bind arguments are passed.
                        Cursor rs = queryDb.rawQuery(stmt, null);
                        if (rs.getCount() != 0) {
                            rs.moveToFirst();
                            JSONArray rows = new JSONArray();
                            // Each row becomes a JSON object keyed by column name. If a column
                            // name repeats, only the last column's value is kept.
                            do {
                                JSONObject row = new JSONObject();
                                int columnCount = rs.getColumnCount();
                                for (int column = 0; column < columnCount; column++) {
                                    String columnName = rs.getColumnName(column);
                                    int type = rs.getType(column);
                                    // SQLite storage types map to JSON as follows: NULL to JSON
                                    // null, INTEGER to long, FLOAT to double, TEXT to string and
                                    // BLOB to Base64 text. Any other type falls back to getString.
                                    if (type == Cursor.FIELD_TYPE_NULL) {
                                        row.put(columnName, (Object) null);
                                    } else if (type == Cursor.FIELD_TYPE_INTEGER) {
                                        row.put(columnName, rs.getLong(column));
                                    } else if (type != Cursor.FIELD_TYPE_FLOAT) {
                                        if (type != Cursor.FIELD_TYPE_STRING) {
                                            if (type != Cursor.FIELD_TYPE_BLOB) {
                                                row.put(columnName, rs.getString(column));
                                            } else {
                                                // Base64.DEFAULT inserts line breaks into long
                                                // output, so large blobs arrive as multi-line
                                                // strings.
                                                row.put(columnName, Base64.encodeToString(rs.getBlob(column), Base64.DEFAULT));
                                            }
                                        } else {
                                            row.put(columnName, rs.getString(column));
                                        }
                                    } else {
                                        row.put(columnName, rs.getDouble(column));
                                    }
                                }
                                rows.put(row);
                            } while (rs.moveToNext());
                            queryResultString = rows.toString();
                            Intrinsics.checkNotNullExpressionValue(queryResultString, "array.toString()");
                        } else {
                            // A query that returns no rows reports an empty string, not the "[]"
                            // reported when no database exists.
                            queryResultString = "";
                        }
                        // The cursor is closed only after all rows have been read.
                        rs.close();
                    }
                    // PayloadRunnable carries the request and the result string to the UI thread.
                    queryActivity.runOnUiThread(new PayloadRunnable(queryRequest, 18, queryResultString));
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            // Any exception, including a checked JSON exception, leaves invoke unwrapped, and no
            // result runnable is posted in that case.
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
