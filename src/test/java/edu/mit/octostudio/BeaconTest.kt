package edu.mit.octostudio

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.Shadows.shadowOf
import android.bluetooth.BluetoothManager
import android.content.Context

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [RecordingWebView::class])
class BeaconTest {
    private val host = Host().also { it.start() }

    @Test
    fun explore() {
        println("Y1 " + host.request("beaconStartListening"))
        println("Y2 " + host.step("bluetooth on"))
        println("Y3 " + host.step("cmd beaconStartListening"))
        println("Y4 " + host.step("permission grant"))
        println("Y5 " + host.step("beacon 1234000100000102000000000000"))
        println("Y5b " + host.step("beacon 12340001000001020000000000"))
        println("Y6 " + host.request("beaconSendMessage", "258"))
        val adapter = (host.context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
        println("Y7 " + shadowOf(adapter.bluetoothLeAdvertiser).lastAdvertisingData)
        println("Y8 " + host.request("requestPermission", "audio"))
    }
}
