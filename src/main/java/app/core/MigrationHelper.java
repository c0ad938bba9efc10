/*
 * SQLiteOpenHelper that builds and upgrades a database from SQL scripts bundled under
 * assets/migrations. loadMigrations reads every script into a TreeMap ordered by the version
 * number taken from its file name. onCreate runs all of them in ascending key order, while
 * onUpgrade runs only the scripts for versions oldVersion + 1 through newVersion.
 * executeStatements splits each script into statements and executes them one at a time.
 */
package app.core;

import kotlin.io.CloseableKt;
import util.NativeUtils;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import kotlin.collections.CollectionsKt;
import kotlin.Unit;
import java.util.Arrays;
import kotlin.collections.EmptyList;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.CharsKt;
import kotlin.text.StringsKt;

public final class MigrationHelper extends SQLiteOpenHelper {
    /**
     * loadMigrations reads assets through this field, and the constructor does not assign it, so
     * it has to be set before the database is first opened.
     */
    public Context context;

    public MigrationHelper(Context context, String name, SQLiteDatabase.CursorFactory cursorFactory, int version) {
        super(context, name, cursorFactory, version);
    }

    // Reads the scripts in assets/migrations, keyed by the number before the first '-' of the file name (-1 if there is none)
    public final TreeMap loadMigrations() {
        Context context = this.context;
        // Stays empty when the folder cannot be listed or holds no files, and the method then
        // returns an empty map.
        Iterable fileNames = EmptyList.INSTANCE;
        try {
            String[] names = context.getAssets().list("migrations");
            if (names != null) {
                int length = names.length;
                if (length != 0) {
                    if (length != 1) {
                        fileNames = new ArrayList<>(Arrays.asList(names));
                    } else {
                        Iterable single = Collections.singletonList(names[0]);
                        Intrinsics.checkNotNullExpressionValue(single, "singletonList(element)");
                        fileNames = single;
                    }
                }
            }
        } catch (IOException ignored) {
            // an unreadable folder leaves the list empty
        }
        // The map capacity is derived from the file count (10 when the count is unknown) and is
        // never below 16.
        int capacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(fileNames, 10));
        Map scripts = new LinkedHashMap<>(capacity < 16 ? 16 : capacity);
        for (String fileName : (Iterable<String>) fileNames) {
            Integer parsed = null;
            String script;
            read: {
                failed: {
                    Reader reader;
                    try {
                        // Each file is read completely as UTF-8 in chunks of 8192 characters.
                        InputStream stream = context.getAssets().open("migrations/" + fileName);
                        Intrinsics.checkNotNullExpressionValue(stream, "context.assets.open(\"migrations/$filename\")");
                        Charset charset = Charsets.UTF_8;
                        InputStreamReader inputStreamReader = new InputStreamReader(stream, charset);
                        reader = new BufferedReader(inputStreamReader, 8192);
                    } catch (IOException e) {
                        break failed;
                    }
                    try {
                        StringWriter stringWriter = new StringWriter();
                        char[] buffer = new char[8192];
                        // read returns -1 at the end of the stream, which ends the loop.
                        for (int read = reader.read(buffer); read >= 0; read = reader.read(buffer)) {
                            stringWriter.write(buffer, 0, read);
                        }
                        script = stringWriter.toString();
                        Intrinsics.checkNotNullExpressionValue(script, "buffer.toString()");
                    } catch (Throwable readError) {
                        // close the reader and rethrow; an IOException ends in a null script
                        try {
                            CloseableKt.closeFinally(reader, readError);
                            throw readError;
                        } catch (IOException e) {
                            break failed;
                        }
                    }
                    // After a normal read the reader is closed and the jump to the end of the read
                    // block keeps the script, skipping the null assignment below.
                    try {
                        CloseableKt.closeFinally(reader, null);
                        break read;
                    } catch (Exception e) {
                        // a failed close ends in a null script
                    }
                }
                // Reached when opening, reading or closing fails: the file is still recorded, but
                // with a null script, which executeStatements treats as nothing to run.
                script = null;
            }
            // The version key is the text before the first '-': for example, '3-add-index.sql'
            // gives '3'. A name with no '-' uses the whole name, so '7.sql' fails to parse and
            // gets -1.
            List parts = StringsKt.split(fileName, new String[]{"-"}, false, 0);
            if (parts.isEmpty()) {
                throw new NoSuchElementException("List is empty.");
            }
            String prefix = (String) parts.get(0);
            Intrinsics.checkNotNullParameter(prefix, "<this>");
            CharsKt.checkRadix(10);
            int length = prefix.length();
            int version = -1;
            // same result as String.toIntOrNull() on the prefix
            parse: {
                if (length != 0) {
                    char firstChar = prefix.charAt(0);
                    int limit = -Integer.MAX_VALUE;
                    int index;
                    int negative;
                    // A lone character below '0', or any such leading character other than '+' or
                    // '-', makes the prefix unparsable. Letters and other characters from '0'
                    // upward start at index 0 and are rejected by Character.digit.
                    if (firstChar < '0') {
                        if (length == 1) {
                            break parse;
                        }
                        if (firstChar != '-') {
                            if (firstChar != '+') {
                                break parse;
                            }
                            index = 1;
                            negative = 0;
                        } else {
                            limit = Integer.MIN_VALUE;
                            index = 1;
                            negative = index;
                        }
                    } else {
                        index = 0;
                        negative = index;
                    }
                    // Digits are accumulated as a negative number so that Integer.MIN_VALUE fits.
                    // For '42' the result goes 0, -4, -42 and is negated to 42 at the end.
                    int result = 0;
                    // This starts as a coarse bound. The first time result drops below it, the
                    // bound is replaced by limit / 10, and a result still below that would
                    // overflow when multiplied by 10, so the prefix is unparsable.
                    int limitBeforeMultiply = -59652323;
                    while (index < length) {
                        int digit = Character.digit((int) prefix.charAt(index), 10);
                        invalid: {
                            if (digit >= 0) {
                                if (result < limitBeforeMultiply) {
                                    if (limitBeforeMultiply != -59652323) {
                                        break invalid;
                                    }
                                    limitBeforeMultiply = limit / 10;
                                    if (result < limitBeforeMultiply) {
                                        break invalid;
                                    }
                                }
                                int multiplied = result * 10;
                                // Subtracting the digit must not go past limit; otherwise the
                                // value is outside the int range and parsing fails.
                                if (multiplied >= limit + digit) {
                                    result = multiplied - digit;
                                    index++;
                                    continue;
                                }
                            }
                        }
                        parsed = null;
                        break parse;
                    }
                    // negative is 0 for an unsigned or '+' prefix, so the negative accumulator is
                    // flipped back; a '-' prefix keeps it as it is.
                    if (negative == 0) {
                        result = -result;
                    }
                    parsed = result;
                }
            }
            if (parsed != null) {
                version = parsed;
            }
            // Files with equal keys overwrite each other in listing order. Every unparsable name
            // maps to -1, so only the last of those is kept.
            scripts.put(version, script);
        }
        // The TreeMap orders the scripts by ascending version, which is the order onCreate runs
        // them in.
        return new TreeMap<>(scripts);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Runs every loaded script, including any stored under -1 or 0, lowest key first.
        Iterable<String> values = loadMigrations().values();
        Intrinsics.checkNotNullExpressionValue(values, "migrationMap.values");
        ArrayList results = new ArrayList();
        for (String sql : values) {
            executeStatements(db, sql);
            results.add(Unit.INSTANCE);
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Equal versions or a downgrade run no script.
        if (oldVersion < newVersion) {
            TreeMap migrations = loadMigrations();
            // Steps one version at a time: going from 2 to 4 runs script 3 and then script 4. A
            // version with no file gives null from get, and executeStatements skips it.
            while (oldVersion != newVersion) {
                oldVersion++;
                executeStatements(db, (String) migrations.get(Integer.valueOf(oldVersion)));
            }
            NativeUtils.log("Migrated to version " + oldVersion);
        } else {
            NativeUtils.log("No migrations needed");
        }
    }

    public static void executeStatements(SQLiteDatabase database, String sql) {
        Iterable statements;
        if (sql != null) {
            // Statements are separated by ';' followed by an empty line, and the separator's ';'
            // is dropped. Each piece goes to execSQL as it is, so a script must end each statement
            // that way.
            statements = StringsKt.split(sql, new String[]{";\n\n"}, false, 0);
        } else {
            statements = null;
        }
        if (statements != null) {
            for (String statement : (Iterable<String>) statements) {
                // With a null database nothing is executed.
                if (database != null) {
                    database.execSQL(statement.toString());
                }
            }
        }
    }
}
