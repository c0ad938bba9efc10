package edu.mit.octostudio

import android.content.ContextWrapper
import android.content.Intent
import android.content.res.AssetManager
import android.database.sqlite.SQLiteDatabase
import android.graphics.Bitmap
import android.net.Uri
import android.os.Environment
import android.util.Base64
import app.core.MigrationHelper
import java.io.File
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import org.json.JSONArray
import org.json.JSONTokener
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [RecordingWebView::class])
class StorageTest {
    private val host = Host().also { it.start() }
    private val files get() = host.context.filesDir
    private val event = Regex("""CustomEvent\("(.+?)", \{ detail: \{ res: (.*) \} \}\)\)$""")

    /** Sends a step and waits for the event [name] (default: any request's answer); its value or null. */
    private fun await(line: String, name: String? = null): String? {
        val seen = host.step(line).toMutableList()
        repeat(150) {
            for (m in seen.mapNotNull { event.find(it) }) {
                if (if (name == null) m.groupValues[1].startsWith("cb") else m.groupValues[1] == name) {
                    return JSONTokener(m.groupValues[2]).nextValue() as String
                }
            }
            host.pass(20); seen += host.collect()
        }
        return null
    }

    @Test fun sqlInsertUpdateQuery() {
        val insert = """{"table":"projects","values":["O'Brien","d1"],"keylist":["name","data"]}"""
        assertEquals("1", host.request("insertSQL", insert))
        assertEquals("2", host.request("insertSQL", insert.replace("O'Brien", "other")))
        assertEquals("", host.request("updateSQL", """{"table":"projects","values":["d2"],"keylist":["data = ?"],"id":"1"}"""))
        // Each ? takes the next value as a literal with its quotes doubled: no injection, no broken statement.
        val rows = JSONArray(host.request("querySQL", """{"stmt":"SELECT id, name, data FROM projects WHERE name = ? AND id = ?","values":["O'Brien",1]}"""))
        assertEquals(1, rows.length())
        assertEquals("""{"id":1,"name":"O'Brien","data":"d2"}""", rows.getJSONObject(0).toString())
        assertEquals(2, JSONArray(host.request("querySQL", """{"stmt":"SELECT * FROM projects","values":[]}""")).length())
        assertEquals("", host.request("querySQL", """{"stmt":"SELECT * FROM projects WHERE name = ?","values":["x' OR '1'='1"]}"""))
    }

    @Test fun migrationsRunInNumberOrderSkippingMissing() {
        // An asset pack holding migrations 1, 2 and 10 (listed 1, 10, 2 by name), 3..9 missing.
        val apk = File(host.context.cacheDir, "m.apk")
        ZipOutputStream(apk.outputStream()).use { zip ->
            for ((name, sql) in listOf("1-a.sql" to "CREATE TABLE t (v TEXT)", "10-c.sql" to "INSERT INTO t VALUES ('10')",
                "2-b.sql" to "INSERT INTO t VALUES ('2');\n\nINSERT INTO t VALUES ('2b')")) {
                zip.putNextEntry(ZipEntry("assets/migrations/$name")); zip.write(sql.toByteArray()); zip.closeEntry()
            }
        }
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)
        val helper = MigrationHelper(host.context, "m", null, 10)
        helper.context = object : ContextWrapper(host.context) { override fun getAssets() = assets }
        val db = SQLiteDatabase.create(null)
        helper.onUpgrade(db, 0, 10)
        db.rawQuery("SELECT v FROM t", null).use { c ->
            assertEquals(listOf("2", "2b", "10"), List(c.count) { c.moveToNext(); c.getString(0) })
        }
        helper.onUpgrade(db, 2, 10)   // only 3..10 again: 10 runs once more, 1 and 2 do not
        db.rawQuery("SELECT count(*) FROM t", null).use { c -> c.moveToFirst(); assertEquals(4, c.getInt(0)) }
    }
}
