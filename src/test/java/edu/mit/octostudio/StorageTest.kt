/*
 * Exercises the activity's storage commands through the Host harness. It covers SQL insert, update
 * and query with ? parameters, asset-pack migrations run by MigrationHelper, and media files kept
 * under filesDir. It also covers flows that go through other activities: the create-document
 * screen, the share chooser, the photo picker, and incoming files and links. Commands that answer
 * at once are read with request. Commands that wait on another activity are completed by scripted
 * result steps and read back with await, which scans the logged JavaScript for the CustomEvent
 * carrying the answer.
 */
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
import java.io.ByteArrayOutputStream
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
    /**
     * JUnit creates a new instance for each test, so every test gets its own started Host.
     */
    private val host = Host().also { it.start() }
    /**
     * This is a getter, so it reads filesDir from the current context on each use rather than once
     * at construction.
     */
    private val files get() = host.context.filesDir
    /**
     * Matches the JavaScript that answers the page, e.g. CustomEvent("cb3", { detail: { res: "OK"
     * } })) gives group 1 cb3 and group 2 the literal "OK". The lazy .+? stops the name at its
     * first closing quote.
     */
    private val event = Regex("""CustomEvent\("(.+?)", \{ detail: \{ res: (.*) \} \}\)\)$""")

    /** Sends a step and waits for the event [name] (default: any request's answer); its value or null. */
    private fun await(line: String, name: String? = null): String? {
        // Holds all lines seen so far and grows after each wait. Earlier lines are scanned again
        // each round, which changes nothing because the first match returns.
        val seen = host.step(line).toMutableList()
        // Runs at most 150 rounds of pass(20), about 3000 ms in all, and then gives up with null.
        repeat(150) {
            for (m in seen.mapNotNull { event.find(it) }) {
                // With no name, any event whose name starts with cb counts as a request's answer;
                // with a name, only an exact match counts.
                if (if (name == null) m.groupValues[1].startsWith("cb") else m.groupValues[1] == name) {
                    // The detail is a JSON string literal that JSONTokener unquotes; a non-string
                    // value would fail the cast with ClassCastException.
                    return JSONTokener(m.groupValues[2]).nextValue() as String
                }
            }
            host.pass(20); seen += host.collect()
        }
        return null
    }

    @Test fun sqlInsertUpdateQuery() {
        val insert = """{"table":"projects","values":["O'Brien","d1"],"keylist":["name","data"]}"""
        // insertSQL answers with the new row's id: 1, then 2.
        assertEquals("1", host.request("insertSQL", insert))
        assertEquals("2", host.request("insertSQL", insert.replace("O'Brien", "other")))
        // updateSQL binds the values to the keylist fragments for the row with the given id and
        // answers with an empty string.
        assertEquals("", host.request("updateSQL", """{"table":"projects","values":["d2"],"keylist":["data = ?"],"id":"1"}"""))
        // Each ? takes the next value as a literal with its quotes doubled: no injection, no broken statement.
        val rows = JSONArray(host.request("querySQL", """{"stmt":"SELECT id, name, data FROM projects WHERE name = ? AND id = ?","values":["O'Brien",1]}"""))
        assertEquals(1, rows.length())
        assertEquals("""{"id":1,"name":"O'Brien","data":"d2"}""", rows.getJSONObject(0).toString())
        assertEquals(2, JSONArray(host.request("querySQL", """{"stmt":"SELECT * FROM projects","values":[]}""")).length())
        // A query that finds no rows answers with an empty string rather than []. Bound as a
        // literal, the injection text matches no name.
        assertEquals("", host.request("querySQL", """{"stmt":"SELECT * FROM projects WHERE name = ?","values":["x' OR '1'='1"]}"""))
        // Millisecond times and other numbers past 32 bits or a float's precision come back whole.
        val big = JSONArray(host.request("querySQL", """{"stmt":"SELECT 1700000000123 AS t, 2.5e12 + 0.25 AS r","values":[]}""")).getJSONObject(0)
        assertEquals(1700000000123L, big.getLong("t"))
        assertEquals(2500000000000.25, big.getDouble("r"), 0.0)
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
        // AssetManager's constructor and addAssetPath are hidden APIs, so both are reached by
        // reflection.
        val assets = AssetManager::class.java.getDeclaredConstructor().newInstance()
        AssetManager::class.java.getMethod("addAssetPath", String::class.java).invoke(assets, apk.path)
        // The helper gets version 10 and no cursor factory, and its context is swapped for one
        // that returns the built AssetManager.
        val helper = MigrationHelper(host.context, "m", null, 10)
        helper.context = object : ContextWrapper(host.context) { override fun getAssets() = assets }
        // Uses an in-memory database, with onUpgrade called directly rather than through
        // getWritableDatabase.
        val db = SQLiteDatabase.create(null)
        // Going from 0 to 10, the files run in the order of the number before the dash (1, 2, 10),
        // not in name order (1, 10, 2). Both statements in file 2 run.
        helper.onUpgrade(db, 0, 10)
        db.rawQuery("SELECT v FROM t", null).use { c ->
            assertEquals(listOf("2", "2b", "10"), List(c.count) { c.moveToNext(); c.getString(0) })
        }
        helper.onUpgrade(db, 2, 10)   // only 3..10 again: 10 runs once more, 1 and 2 do not
        // The rows are now '2', '2b', '10' and a second '10', a count of 4.
        db.rawQuery("SELECT count(*) FROM t", null).use { c -> c.moveToFirst(); assertEquals(4, c.getInt(0)) }
    }
    @Test fun mediaFiles() {
        // The -1 checks that negative bytes survive both Base64 and the comma-separated lists.
        val bytes = byteArrayOf(1, 2, 3, -1)
        val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        // With generateMD5, the name is the md5 of the Base64 text plus value as its extension;
        // without it, value is the whole name.
        val name = host.request("setMedia", """{"base64":"$b64","generateMD5":true,"value":"png"}""")!!
        assertEquals("${util.NativeUtils.md5(b64)}.png", name)
        assertArrayEquals(bytes, File(files, name).readBytes())
        assertEquals("plain.bin", host.request("setMedia", """{"base64":"$b64","generateMD5":false,"value":"plain.bin"}"""))
        // getMedia and fileToBase64 each read a file by name under filesDir and answer with its
        // Base64.
        assertArrayEquals(bytes, Base64.decode(host.request("getMedia", """{"md5":"$name"}"""), Base64.DEFAULT))
        assertArrayEquals(bytes, Base64.decode(host.request("fileToBase64", """{"url":"plain.bin"}"""), Base64.DEFAULT))
        // fileToByteArray answers with the signed bytes joined by ", ". byteArrayToFile parses
        // such a list back and, with generateMD5, names the file by the md5 of the bytes rather
        // than of the text.
        assertEquals("1, 2, 3, -1", host.request("fileToByteArray", """{"url":"$name"}"""))
        assertEquals("b.bin", host.request("byteArrayToFile", """{"bytearray":"7,8,-9","generateMD5":false,"value":"b.bin"}"""))
        assertArrayEquals(byteArrayOf(7, 8, -9), File(files, "b.bin").readBytes())
        assertEquals("${util.NativeUtils.md5(byteArrayOf(7, 8, -9))}.bin",
            host.request("byteArrayToFile", """{"bytearray":"7,8,-9","generateMD5":true,"value":"bin"}"""))
        // An empty file's bytes, as fileToByteArray gives them, make an empty file again.
        assertEquals("e.bin", host.request("byteArrayToFile", """{"bytearray":"","generateMD5":false,"value":"e.bin"}"""))
        assertEquals(0L, File(files, "e.bin").length())
        // eraseFile answers with an empty string and removes the file.
        assertEquals("", host.request("eraseFile", "b.bin"))
        assertFalse(File(files, "b.bin").exists())
    }

    @Test fun missingFilesAndPathsLeavingFilesDir() {
        // This file sits in filesDir's parent and can only be reached by a ../ path; every command
        // below must leave it untouched.
        val outside = File(files.parentFile, "secret.bin").apply { writeBytes(byteArrayOf(5)) }
        // Reads of missing files, and reads or erases of paths that leave filesDir, answer with an
        // empty string. Writes to such paths answer with an Error.
        assertEquals("", host.request("fileToBase64", """{"url":"nothing.png"}"""))
        assertEquals("", host.request("getMedia", """{"md5":"nothing.png"}"""))
        assertEquals("", host.request("fileToBase64", """{"url":"../secret.bin"}"""))
        assertEquals("", host.request("fileToByteArray", """{"url":"../secret.bin"}"""))
        assertTrue(host.request("setMedia", """{"base64":"AQ==","generateMD5":false,"value":"../secret.bin"}""")!!.startsWith("Error"))
        assertTrue(host.request("byteArrayToFile", """{"bytearray":"1","generateMD5":false,"value":"../secret.bin"}""")!!.startsWith("Error"))
        assertEquals("", host.request("eraseFile", "../secret.bin"))
        // The outside file still holds its single byte, so neither the writes nor the erase
        // reached it.
        assertArrayEquals(byteArrayOf(5), outside.readBytes())
    }

    @Test fun saveProjectWritesChosenDocumentOrIsCancelled() {
        // The document the create-document screen hands back, as its provider would take the bytes.
        val target = Uri.parse("content://documents/out.octostudio")
        val written = ByteArrayOutputStream().also { shadowOf(host.activity.contentResolver).registerOutputStream(target, it) }
        // saveProject starts ACTION_CREATE_DOCUMENT titled <title>.octostudio. The bytes in data
        // are written only after the result step arrives.
        host.step("""cmd saveProject {"title":"p","data":"1,2,-3"}""")
        val asked = shadowOf(host.activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, asked.action)
        assertEquals("p.octostudio", asked.getStringExtra(Intent.EXTRA_TITLE))
        // A result ok step with the document's URI is answered OK, and a result cancel step is
        // answered cancelled.
        assertEquals("OK", await("result ok $target"))
        assertArrayEquals(byteArrayOf(1, 2, -3), written.toByteArray())
        host.step("""cmd saveProject {"title":"p","data":"4"}""")
        assertEquals("cancelled", await("result cancel"))
    }

    @Test fun incomingProjectFileAndLink() {
        // Holds 3000 bytes of i*7 cut to a byte, e.g. index 37 gives 259, which is stored as 3.
        val bytes = ByteArray(3000) { (it * 7).toByte() }
        val incoming = File(host.context.cacheDir, "shared.octostudio").apply { writeBytes(bytes) }
        // A file that came before the page was ready waits for doPendingImport.
        host.step("view ${Uri.fromFile(incoming)}"); host.pass(300)
        // After 300 ms the file still has not been copied. The import happens on doPendingImport,
        // which answers with osImportProject and the stored name.
        assertFalse(File(files, "shared.octostudio").exists())
        assertEquals("shared.octostudio", await("cmd doPendingImport", "osImportProject"))
        assertArrayEquals(bytes, File(files, "shared.octostudio").readBytes())
        val link = "https://dl.octoproject.org/p/abc"
        // A viewed link reaches the page unchanged as osDownloadProject.
        assertEquals(link, await("view $link", "osDownloadProject"))
    }
    @Test fun shareAndShareRecording() {
        File(files, "s.octostudio").writeBytes(byteArrayOf(1))
        val recording = File(files, "r.gif").apply { writeBytes(byteArrayOf(2)) }
        // Each command should open a chooser around ACTION_SEND carrying a FileProvider URI under
        // files/, the file's MIME type and a read-permission grant.
        val sent = listOf("""cmd share {"link":"s.octostudio"}""" to "result ok", "cmd shareRecording ${recording.path}" to "result cancel")
        for ((i, steps) in sent.withIndex()) {
            host.step(steps.first)
            val chooser = shadowOf(host.activity).peekNextStartedActivityForResult().intent
            assertEquals(Intent.ACTION_CHOOSER, chooser.action)
            val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
            val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)
            assertEquals("content://edu.mit.octostudio.fileprovider/files/" + listOf("s.octostudio", "r.gif")[i], uri.toString())
            assertEquals(listOf("application/octet-stream", "image/gif")[i], send.type)
            assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, send.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION)
            // The chooser's result code answers the request.
            assertEquals(listOf("-1", "0")[i], await(steps.second))
        }
        // A missing file is answered at once with Error <name> not found, and the shareRecording
        // path is quoted exactly as it was given.
        assertEquals("Error gone.octostudio not found", host.request("share", """{"link":"gone.octostudio"}"""))
        assertEquals("Error /no/r.mp4 not found", host.request("shareRecording", "/no/r.mp4"))
    }

    @Test fun copyRecordingToPhotosKeepsEarlierCopies() {
        val recording = File(files, "rec.mp4").apply { writeBytes(byteArrayOf(4, 5)) }
        val data = """{"title":"clip","filename":"${recording.path}"}"""
        // Each copy goes to Pictures/OctoStudio as <title>.mp4. When that name is taken, " (1)" is
        // added, so the earlier copy is kept.
        assertEquals("clip.mp4", host.request("copyRecordingToPhotos", data))
        assertEquals("clip (1).mp4", host.request("copyRecordingToPhotos", data))
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "OctoStudio")
        assertArrayEquals(byteArrayOf(4, 5), File(dir, "clip (1).mp4").readBytes())
        // A recording that is gone is answered with an error, and no copy is left behind.
        val gone = host.request("copyRecordingToPhotos", """{"title":"lost","filename":"${files.path}/gone.mp4"}""")!!
        // The answer is passed as the failure message, so a failed check shows what came back.
        assertTrue(gone, gone.startsWith("Error "))
        assertFalse(File(dir, "lost.mp4").exists())
    }

    @Test fun openPhotosStoresPickedImage() {
        val picked = File(host.context.cacheDir, "pick.png")
        // Writes a real 4x3 PNG, so the picked image can be decoded.
        picked.outputStream().use { Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        // openPhotos launches the picker, and the result ok step then supplies this file's URI as
        // the chosen image.
        host.step("cmd openPhotos")
        val name = await("result ok ${Uri.fromFile(picked)}")!!
        // Stored as a PNG named by the md5 of its bytes.
        assertEquals("${util.NativeUtils.md5(File(files, name).readBytes())}.png", name)
    }
}
