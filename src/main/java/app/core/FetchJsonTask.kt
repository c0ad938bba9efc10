package app.core

import android.database.Cursor
import edu.mit.octostudio.MainActivity
import org.json.JSONArray
import org.json.JSONObject

/** The rows of the projects table as a JSON array, one object per row keyed by column name. */
fun FetchJsonTask(activity: MainActivity): JSONArray {
    val projects = JSONArray()
    // The cursor closes even if a row fails; a table with no rows gives an empty array.
    activity.database.readableDatabase.rawQuery("SELECT * FROM projects", null).use { rows ->
        while (rows.moveToNext()) {
            val row = JSONObject()
            for (i in 0 until rows.columnCount) {
                // Each value keeps its SQLite type: NULL as JSONObject.NULL so the key stays
                // present, INTEGER as Long, FLOAT as Double, anything else through getString.
                row.put(rows.getColumnName(i), when (rows.getType(i)) {
                    Cursor.FIELD_TYPE_NULL -> JSONObject.NULL
                    Cursor.FIELD_TYPE_INTEGER -> rows.getLong(i)
                    Cursor.FIELD_TYPE_FLOAT -> rows.getDouble(i)
                    else -> rows.getString(i)
                })
            }
            projects.put(row)
        }
    }
    return projects
}
