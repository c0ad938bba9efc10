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
    public final NativeRequest $this_runOnCompletion;
    public final MainActivity this$0;

    public DatabaseQueryTask(NativeRequest resultCallback, MainActivity mainActivity, int i) {
        super(0);
        this.variant = i;
        this.$this_runOnCompletion = resultCallback;
        this.this$0 = mainActivity;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Unit invoke() {
        try {
            switch (this.variant) {
                case 0:
                    NativeRequest resultCallback = this.$this_runOnCompletion;
                    JSONObject values = new JSONObject((String) resultCallback.payload);
                    String table = values.getString("table");
                    JSONArray valuelist = new JSONArray(values.getString("values"));
                    JSONArray keylist = new JSONArray(values.getString("keylist"));
                    MainActivity mainActivity = this.this$0;
                    SQLiteOpenHelper dbHelper = mainActivity.database;
                    Integer num = null;
                    if (dbHelper != null) {
                        Intrinsics.checkNotNullExpressionValue(table, "table");
                        SQLiteDatabase db = dbHelper.getWritableDatabase();
                        ContentValues contentValues = new ContentValues();
                        int length = keylist.length();
                        for (int i = 0; i < length; i++) {
                            contentValues.put(keylist.getString(i), valuelist.getString(i));
                        }
                        long i2 = db.insert(table, null, contentValues);
                        if (i2 == -1L) {
                            NativeUtils.log("DatabaseHandler: Error writing to DB");
                        }
                        num = Integer.valueOf((int) i2);
                    }
                    mainActivity.runOnUiThread(new PayloadRunnable(resultCallback, 17, num));
                    return Unit.INSTANCE;
                case 1:
                    NativeRequest resultCallback2 = this.$this_runOnCompletion;
                    JSONObject values2 = new JSONObject((String) resultCallback2.payload);
                    String table2 = values2.getString("table");
                    JSONArray valuelist2 = new JSONArray(values2.getString("values"));
                    JSONArray keylist2 = new JSONArray(values2.getString("keylist"));
                    String primaryKeyValue = values2.getString("id");
                    MainActivity mainActivity2 = this.this$0;
                    SQLiteOpenHelper dbHelper2 = mainActivity2.database;
                    if (dbHelper2 != null) {
                        Intrinsics.checkNotNullExpressionValue(table2, "table");
                        Intrinsics.checkNotNullExpressionValue(primaryKeyValue, "id");
                        SQLiteDatabase db2 = dbHelper2.getWritableDatabase();
                        ContentValues contentValues2 = new ContentValues();
                        int length2 = keylist2.length();
                        for (int i3 = 0; i3 < length2; i3++) {
                            String key = keylist2.getString(i3);
                            Intrinsics.checkNotNullExpressionValue(key, "keylist.getString(i)");
                            if (key.endsWith(" = ?")) {
                                key = key.substring(0, key.length() - " = ?".length());
                                Intrinsics.checkNotNullExpressionValue(key, "this as java.lang.String…ing(startIndex, endIndex)");
                            }
                            contentValues2.put(key, valuelist2.getString(i3));
                        }
                        db2.update(table2, contentValues2, "id=?", new String[]{primaryKeyValue});
                    }
                    mainActivity2.runOnUiThread(new CallbackRunnable(28, resultCallback2));
                    return Unit.INSTANCE;
                default:
                    NativeRequest resultCallback3 = this.$this_runOnCompletion;
                    JSONObject values3 = new JSONObject((String) resultCallback3.payload);
                    String stmt = values3.getString("stmt");
                    JSONArray valuelist3 = new JSONArray(values3.getString("values"));
                    MainActivity mainActivity3 = this.this$0;
                    SQLiteOpenHelper dbHelper3 = mainActivity3.database;
                    String queryResultString = "[]";
                    if (dbHelper3 != null) {
                        Intrinsics.checkNotNullExpressionValue(stmt, "stmt");
                        // Each "?" in the statement is replaced by the next value as a quoted literal.
                        Pattern compile = Pattern.compile("\\?");
                        Intrinsics.checkNotNullExpressionValue(compile, "compile(pattern)");
                        Matcher matcher = compile.matcher(stmt);
                        Intrinsics.checkNotNullExpressionValue(matcher, "nativePattern.matcher(input)");
                        RegexMatch match = !matcher.find(0) ? null : new RegexMatch(matcher, stmt, 1, false);
                        if (match != null) {
                            int length3 = stmt.length();
                            int i4 = 0;
                            int queryStringBuilderPosition = 0;
                            StringBuilder sb = new StringBuilder(length3);
                            while (true) {
                                Matcher matcher2 = (Matcher) match.matcher;
                                int m = matcher2.start();
                                int n = matcher2.end();
                                IndexRange range = n <= Integer.MIN_VALUE ? IndexRange.EMPTY : new IndexRange(m, n - 1, 1);
                                sb.append(stmt, queryStringBuilderPosition, range.first);
                                int position = i4 + 1;
                                // Single quotes are doubled so the value stays one string literal.
                                sb.append("'" + String.valueOf(valuelist3.get(i4)).replace("'", "''") + "'");
                                int m2 = matcher2.start();
                                int n2 = matcher2.end();
                                IndexRange range2 = n2 <= Integer.MIN_VALUE ? IndexRange.EMPTY : new IndexRange(m2, n2 - 1, 1);
                                queryStringBuilderPosition = range2.last + 1;
                                int end = matcher2.end() + (matcher2.end() == matcher2.start() ? 1 : 0);
                                String input = (String) match.input;
                                if (end <= input.length()) {
                                    Matcher matcher3 = matcher2.pattern().matcher(input);
                                    Intrinsics.checkNotNullExpressionValue(matcher3, "matcher.pattern().matcher(input)");
                                    match = !matcher3.find(end) ? null : new RegexMatch(matcher3, input, 1, false);
                                } else {
                                    match = null;
                                }
                                if (queryStringBuilderPosition >= length3 || match == null) {
                                    break;
                                }
                                i4 = position;
                            }
                            if (queryStringBuilderPosition < length3) {
                                sb.append(stmt, queryStringBuilderPosition, length3);
                            }
                            String sb2 = sb.toString();
                            Intrinsics.checkNotNullExpressionValue(sb2, "sb.toString()");
                            stmt = sb2;
                        } else {
                            stmt = stmt.toString();
                        }
                        SQLiteDatabase db3 = dbHelper3.getReadableDatabase();
                        Cursor rs = db3.rawQuery(stmt, null);
                        if (rs.getCount() != 0) {
                            rs.moveToFirst();
                            JSONArray array = new JSONArray();
                            do {
                                JSONObject row = new JSONObject();
                                int columnCount = rs.getColumnCount();
                                for (int i5 = 0; i5 < columnCount; i5++) {
                                    String columnName = rs.getColumnName(i5);
                                    int type = rs.getType(i5);
                                    if (type == 0) {
                                        row.put(columnName, (Object) null);
                                    } else if (type == 1) {
                                        row.put(columnName, rs.getLong(i5));
                                    } else if (type != 2) {
                                        if (type != 3) {
                                            if (type != 4) {
                                                row.put(columnName, rs.getString(i5));
                                            } else {
                                                row.put(columnName, Base64.encodeToString(rs.getBlob(i5), 0));
                                            }
                                        } else {
                                            row.put(columnName, rs.getString(i5));
                                        }
                                    } else {
                                        row.put(columnName, rs.getDouble(i5));
                                    }
                                }
                                array.put(row);
                            } while (rs.moveToNext());
                            queryResultString = array.toString();
                            Intrinsics.checkNotNullExpressionValue(queryResultString, "array.toString()");
                        } else {
                            queryResultString = "";
                        }
                        rs.close();
                    }
                    mainActivity3.runOnUiThread(new PayloadRunnable(resultCallback3, 18, queryResultString));
                    return Unit.INSTANCE;
            }
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
