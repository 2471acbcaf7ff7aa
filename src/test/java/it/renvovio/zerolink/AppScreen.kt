package it.renvovio.zerolink

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowBluetoothDevice
import org.robolectric.shadows.ShadowLooper
import java.util.UUID
import java.util.concurrent.TimeUnit

/** Test helper: MainActivity started in Robolectric, its Compose screen read and tapped through semantics. */
class AppScreen(link: String? = null) {
    private val controller: ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, link?.let { Intent(Intent.ACTION_VIEW, Uri.parse(it)) }).setup()

    fun texts(): List<String> =
        nodes().flatMap { node -> node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } }

    fun status(): String = texts().first { it.startsWith("🔵 ") }.removePrefix("🔵 ")

    fun tap(text: String) {
        val node = nodes().first { node ->
            SemanticsActions.OnClick in node.config &&
                node.config.getOrNull(SemanticsProperties.Text).orEmpty().any { it.text == text }
        }
        node.config[SemanticsActions.OnClick].action!!.invoke()
        idle()
    }

    fun open(link: String) {
        controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
        idle()
    }

    /** Recreates the activity, as turning the device does, from its saved state and the same intent. */
    fun recreate() {
        controller.recreate()
        idle()
    }

    /** Waits for the print thread, which ends by turning the spinner back into the ready text. */
    fun awaitPrinted() {
        val deadline = System.currentTimeMillis() + 10_000
        while ("Stampante pronta per una nuova richiesta" !in texts()) {
            check(System.currentTimeMillis() < deadline) { "the print thread did not finish" }
            Thread.sleep(20)
        }
    }

    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(): List<SemanticsNode> {
        idle()
        val root = findRoot(controller.get().window.decorView)!!
        root.measureAndLayoutForTest()
        return root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true, skipDeactivatedNodes = false)
    }

    private fun findRoot(view: View): RootForTest? =
        view as? RootForTest ?: (view as? ViewGroup)?.let { group ->
            (0 until group.childCount).firstNotNullOfOrNull { findRoot(group.getChildAt(it)) }
        }
}

/**
 * Runs what the main looper holds. Each test class calls it after each test as well: Robolectric drops what is
 * left there between tests, and Compose's dispatcher, still waiting for it, would then run nothing more.
 */
fun idle() = repeat(3) { ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS) }

const val PRINTER_ADDRESS = "00:11:22:33:44:55"

val app: Application get() = RuntimeEnvironment.getApplication()

/** Robolectric's Bluetooth stands in for the printer: the adapter with its bonded devices (address to name). */
fun bluetooth(enabled: Boolean = true, granted: Boolean = true, bonded: Map<String, String> = emptyMap()): BluetoothAdapter {
    if (granted) shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN)
    val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    shadowOf(adapter).setEnabled(enabled)
    shadowOf(adapter).setBondedDevices(
        bonded.map { (address, name) -> ShadowBluetoothDevice.newInstance(address).also { shadowOf(it).setName(name) } }.toSet()
    )
    return adapter
}

fun savedPrinter(name: String = "T50 Magazzino", address: String = PRINTER_ADDRESS) {
    app.getSharedPreferences("zerolink_prefs", Context.MODE_PRIVATE).edit()
        .putString("printer_name", name).putString("printer_address", address).commit()
}

/** A new socket, which Robolectric then hands to every caller: what the app writes to the printer lands in its sink. */
fun printerSocket(): BluetoothSocket {
    ShadowBluetoothDevice.reset()
    return ShadowBluetoothDevice.newInstance(PRINTER_ADDRESS).createRfcommSocketToServiceRecord(UUID.randomUUID())
}

fun BluetoothSocket.sent(): String {
    val sink = shadowOf(this).outputStreamSink
    return String(ByteArray(sink.available()).also { sink.read(it) }, charset("windows-1252"))
}
