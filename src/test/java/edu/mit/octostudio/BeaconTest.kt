/*
 * Drives the app's permission requests and its Bluetooth beacon listening and sending through a
 * started Host, then checks the page-bound lines each step returns along with the shadow scanner
 * and advertiser. Each test gets a new Host. The getters below read the adapter, the registered
 * scan callbacks and the activity's bleService afresh on every use. Page answers are matched by
 * callback id, which grows by one with each call in a test. The after-method cancels the
 * advertising and scan stop tasks so none fires into the next test.
 */
package edu.mit.octostudio

import android.app.Application
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import app.core.AdvertiseRestartTask
import app.core.Permissions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [RecordingWebView::class])
class BeaconTest {
    /**
     * Started at construction, so every test begins with the activity already up.
     */
    private val host = Host().also { it.start() }
    private val adapter get() = host.context.getSystemService(BluetoothManager::class.java)!!.adapter
    /**
     * The callbacks currently registered with the shadow scanner; an empty set means no scan is
     * running.
     */
    private val scans get() = shadowOf(adapter.bluetoothLeScanner).scanCallbacks
    private val ble get() = host.activity.bleService

    /** Bluetooth on and its permissions granted earlier by the user. */
    private fun allowBle() {
        host.step("bluetooth on")
        // Granting on the Application stands for an earlier user grant, so later beacon calls
        // answer allowed at once instead of prompting.
        shadowOf(host.context as Application).grantPermissions(*Permissions.bluetoothPermissions())
    }

    /** The answers in [lines] as "callbackId=value". */
    private fun answers(lines: List<String>) = lines.mapNotNull {
        // Matches the CustomEvent line that answers callback cbN and keeps its res text, e.g. the
        // answer to cb3 with res "allowed" becomes "cb3=allowed".
        Regex("""CustomEvent\("(cb\d+)", \{ detail: \{ res: "(.*)" \} \}\)\)$""").find(it)?.destructured?.let { (id, v) -> "$id=$v" }
    }

    /**
     * Keeps the string argument of each BEACON_MESSAGE line, the value the page is given.
     */
    private fun beacons(lines: List<String>) = lines.mapNotNull { Regex("""'BEACON_MESSAGE', "(.*)"\)$""").find(it)?.groupValues?.get(1) }

    /**
     * Counts the lines that ask the page side to raise a permission prompt.
     */
    private fun prompts(lines: List<String>) = lines.count { "REQUEST_PERMISSIONS" in it }

    /**
     * Both stops are delayed tasks; scanStopTask is null when no scan stop is pending, hence the
     * safe call.
     */
    @After
    fun stopTimers() {
        ble.advertiseStopTask.cancel()
        ble.scanStopTask?.cancel()
    }

    @Test
    fun requestPermissionAnswersAtOnceOrAfterThePrompt() {
        // photos is answered allowed and contacts not allowed at once, with no prompt; the
        // trailing 0 is the wait for the answer.
        assertEquals("allowed", host.request("requestPermission", "photos", 0))
        assertEquals("not allowed", host.request("requestPermission", "contacts", 0))
        // Two callers on one prompt: both answered when it closes; then granted answers at once.
        assertEquals(1, prompts(host.step("cmd requestPermission audio")))
        assertEquals(0, prompts(host.step("cmd requestPermission audio")))
        assertEquals(listOf("cb3=allowed", "cb4=allowed"), answers(host.step("permission grant")))
        // Audio is now granted, so cb5 answers at once; video opens a prompt, so with a 0 wait it
        // gives null and the deny answers it as cb6.
        assertEquals("allowed", host.request("requestPermission", "audio", 0))
        assertNull(host.request("requestPermission", "video", 0))
        assertEquals(listOf("cb6=not allowed"), answers(host.step("permission deny")))
        // ble prompts too, and the grant answers cb7.
        assertNull(host.request("requestPermission", "ble", 0))
        assertEquals(listOf("cb7=allowed"), answers(host.step("permission grant")))
    }

    @Test
    fun beaconStartListeningScansAndForwardsMessages() {
        host.step("bluetooth on")
        // Bluetooth is on but not yet permitted, so listening waits on the prompt; only after the
        // grant answers cb1 is the app's scanCallback registered.
        assertNull(host.request("beaconStartListening", "", 0))
        assertEquals(listOf("cb1=allowed"), answers(host.step("permission grant")))
        assertEquals(setOf(ble.scanCallback), scans)
        // A 13-byte packet, written as 26 hex digits, arrives through the scan and is forwarded to
        // the page as 258.
        assertEquals(listOf("258"), beacons(host.step("beacon 12340001000001020000000000")))
    }

    @Test
    fun receivedBeaconsDropRepeatedStatesAndWrongSizes() {
        allowBle()
        host.request("beaconStartListening")
        assertEquals(listOf("258"), beacons(host.step("beacon 12340001000001020000000000")))
        // A packet whose first four bytes repeat the previous one is dropped even with a new
        // value; changing the first two bytes, or the two after them, lets the next ones through,
        // and all-ff value bytes read as -1.
        assertEquals(listOf<String>(), beacons(host.step("beacon 12340001000000070000000000")))
        assertEquals(listOf("7"), beacons(host.step("beacon 56780001000000070000000000")))
        assertEquals(listOf("-1"), beacons(host.step("beacon 12340002ffffffff0000000000")))
        // Packets of 12 and 14 bytes are dropped; only 13 bytes are read as a beacon.
        assertEquals(listOf<String>(), beacons(host.step("beacon 123400030000000900000000")))
        assertEquals(listOf<String>(), beacons(host.step("beacon 1234000300000009000000000000")))
    }

    @Test
    fun beaconsNamedInHexAmongOtherDevices() {
        allowBle()
        host.request("beaconStartListening")
        // Ads that list the app's service uuid and carry the packet as the device name, in hex pairs.
        fun named(name: String): List<String> {
            val uuid = ble.serviceUuid.uuid
            // A record of two structures: length 17, type 0x07 (complete 128-bit service uuids)
            // with the uuid little-endian, byte i taken from the low half for i < 8 and from the
            // high half after; then length 1 + name size, type 0x09 (complete local name) and the
            // name bytes.
            val record = byteArrayOf(17, 0x07) + ByteArray(16) { i -> ((if (i < 8) uuid.leastSignificantBits else uuid.mostSignificantBits) shr (8 * (i % 8))).toByte() } +
                byteArrayOf((1 + name.length).toByte(), 0x09) + name.toByteArray()
            // Each registered callback gets the result directly, as the scanner would deliver it;
            // wait 0 then collects what they sent.
            for (callback in scans) callback.onScanResult(1, ScanResult(null, ScanRecord.parseFromBytes(record), -50, System.nanoTime()))
            return host.step("wait 0")
        }
        // A name that is not hex is ignored; a 26-digit hex name is read as the packet.
        assertEquals(listOf<String>(), beacons(named("Galaxy Buds")))
        assertEquals(listOf("258"), beacons(named("12340001000001020000000000")))
    }

    @Test
    fun beaconStopListeningStopsTheScanAfterTimeout() {
        allowBle()
        host.request("beaconStartListening")
        // Stopping only schedules the scan's end and still answers allowed at once.
        assertEquals("allowed", host.request("beaconStopListening"))
        // Listening again before the timeout keeps the scan going and drops the pending stop.
        assertEquals("allowed", host.request("beaconStartListening"))
        assertNull(ble.scanStopTask)
        assertEquals("allowed", host.request("beaconStopListening"))
        // After the second stop the scan stays registered until the timeout runs out; 300 ms past
        // it the callback is gone and no stop remains pending.
        assertEquals(setOf(ble.scanCallback), scans)
        host.pass(ble.timeoutMs + 300)
        assertEquals(setOf<Any>(), scans)
        assertNull(ble.scanStopTask)
    }

    @Test
    fun beaconSendMessageAdvertisesThePacketForTenSeconds() {
        allowBle()
        assertEquals("allowed", host.request("beaconSendMessage", "258"))
        val advertiser = shadowOf(adapter.bluetoothLeAdvertiser)
        // The service data under beaconUuid holds 13 bytes: beaconId high byte then low byte, two
        // more bytes, then 258 as four big-endian bytes 0, 0, 1, 2 and five zero bytes.
        val packet = advertiser.lastAdvertisingData.serviceData[ble.beaconUuid]!!
        assertEquals(13, packet.size)
        assertEquals((ble.beaconId shr 8) and 255, packet[0].toInt() and 255)
        assertEquals(ble.beaconId and 255, packet[1].toInt() and 255)
        assertEquals(listOf<Byte>(0, 0, 1, 2, 0, 0, 0, 0, 0), packet.drop(4))
        // The device name is left out of the ad.
        assertFalse(advertiser.lastAdvertisingData.includeDeviceName)
        assertTrue(ble.advertising)
        // A new message replaces the running one.
        val first = ble.advertiseStopTask
        assertEquals("allowed", host.request("beaconSendMessage", "-1"))
        // cancel on a task already cancelled returns false, so sending -1 dropped the first stop;
        // -1 goes out as four 0xff bytes.
        assertFalse("the first stop was cancelled", first.cancel())
        assertEquals(listOf<Byte>(-1, -1, -1, -1), advertiser.lastAdvertisingData.serviceData[ble.beaconUuid]!!.slice(4..7))
        // The stop is due 10 s after the start; run it as the timer would.
        val stop = ble.advertiseStopTask as AdvertiseRestartTask
        // scheduledExecutionTime is wall-clock milliseconds; the 8 to 10 s window allows for the
        // time spent since the send.
        assertTrue(stop.scheduledExecutionTime() - System.currentTimeMillis() in 8000..10000)
        // Cancelling first keeps the timer from running it again; running it by hand ends
        // advertising.
        stop.cancel()
        stop.run()
        assertFalse(ble.advertising)
    }

    @Test
    fun disabledBluetoothAndMissingPermission() {
        // With Bluetooth off both calls answer disabled at once, taking cb1 and cb2.
        assertEquals("disabled", host.request("beaconStartListening", "", 0))
        assertEquals("disabled", host.request("beaconSendMessage", "1", 0))
        host.step("bluetooth on")
        // Once it is on, sending prompts; the deny answers cb3 not allowed and nothing is
        // advertised.
        assertEquals(1, prompts(host.step("cmd beaconSendMessage 1")))
        assertEquals(listOf("cb3=not allowed"), answers(host.step("permission deny")))
        assertNull(shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData)
        // A denied listen answers cb4 and registers no scan.
        host.request("beaconStartListening", "", 0)
        assertEquals(listOf("cb4=not allowed"), answers(host.step("permission deny")))
        assertEquals(setOf<Any>(), scans)
    }
}
