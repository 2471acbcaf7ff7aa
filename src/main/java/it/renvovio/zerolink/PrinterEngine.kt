/*
 * Builds TSPL label text and sends it over a Bluetooth RFCOMM socket to the saved printer. Both
 * public print methods put their command lines together, escape each text value through quoted and
 * wrap the lines with tspl. They then pass the label and a success message to send, which
 * connects, writes the windows-1252 bytes and closes any socket it opened.
 */
package it.renvovio.zerolink

import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import android.content.Context
import java.io.IOException
import java.nio.charset.Charset
import java.util.UUID

/**
 * Prints TSPL labels (40 x 30 mm, 203 dpi: 320 x 240 dots) on the Bluetooth printer. The returned
 * text is the only signal: it starts with "Etichetta" on success, and any failure comes back as a
 * message instead of an exception.
 */
object PrinterEngine {

    /** Serial Port Profile. */
    private val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")
    /**
     * Matches the CODEPAGE 1252 line that tspl writes, so accented characters reach the printer as
     * the bytes it expects.
     */
    private val LABEL_CHARSET: Charset = Charset.forName("windows-1252")

    fun printCalibrationLabel(context: Context, printer: ZlPrinter): String {
        val label = tspl(
            "BOX 4,4,316,236,3",
            "TEXT 20,24,\"3\",0,1,1,${quoted("ZeroLink - prova")}",
            "TEXT 20,80,\"2\",0,1,1,${quoted(printer.name)}",
            "TEXT 20,120,\"2\",0,1,1,${quoted("40 x 30 mm")}",
        )
        return send(context, printer, label, "Etichetta di prova inviata a ${printer.name}")
    }

    fun printMagLabel(
        context: Context,
        savedPrinter: ZlPrinter,
        code: String,
        name: String,
        lot: String,
        exp: String,
        qty: String,
        clientName: String,
    ): String {
        val lines = mutableListOf(
            "TEXT 8,8,\"2\",0,1,1,${quoted(name)}",
            "TEXT 8,34,\"2\",0,1,1,${quoted("Cod: $code")}",
            "BARCODE 8,58,\"128\",50,0,0,2,2,${quoted(code)}",
            "TEXT 8,116,\"2\",0,1,1,${quoted("Lotto: $lot")}",
            "TEXT 8,140,\"2\",0,1,1,${quoted("Scad: $exp")}",
            "TEXT 8,164,\"2\",0,1,1,${quoted("Qta: $qty")}",
        )
        // The client line is added only when the name has non-whitespace text, so a blank name
        // leaves six body lines.
        if (clientName.isNotBlank()) lines += "TEXT 8,188,\"2\",0,1,1,${quoted("Cliente: $clientName")}"
        return send(context, savedPrinter, tspl(*lines.toTypedArray()), "Etichetta inviata: $code")
    }

    /**
     * Example: a body of one line X gives SIZE, GAP, CODEPAGE 1252 and CLS, then X, then PRINT 1,
     * each ended by CR LF, the last one included.
     */
    private fun tspl(vararg body: String): String =
        (listOf("SIZE 40 mm,30 mm", "GAP 2 mm,0 mm", "CODEPAGE 1252", "CLS") + body + "PRINT 1")
            .joinToString("\r\n", postfix = "\r\n")

    /** TSPL writes a double quote inside a string as \["]. */
    private fun quoted(text: String) = "\"" + text.replace("\"", "\\[\"]") + "\""

    /**
     * Returns done only after the bytes are written and flushed. An absent or disabled adapter
     * returns before any socket exists, and exception types other than the three caught here are
     * not caught.
     */
    private fun send(context: Context, printer: ZlPrinter, label: String, done: String): String {
        val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter
        if (adapter == null || !adapter.isEnabled) return "Bluetooth non disponibile o spento"
        // Declared outside try so that finally can close a socket that was created but then failed
        // to connect or write.
        var socket: BluetoothSocket? = null
        return try {
            socket = adapter.getRemoteDevice(printer.address).createRfcommSocketToServiceRecord(SPP_UUID)
            socket.connect()
            socket.outputStream.write(label.toByteArray(LABEL_CHARSET))
            socket.outputStream.flush()
            done
        } catch (e: IllegalArgumentException) {
            "Indirizzo stampante non valido: ${printer.address}"
        } catch (e: SecurityException) {
            "Permesso Bluetooth mancante: ${e.message}"
        } catch (e: IOException) {
            "Errore di stampa: ${e.message}"
        } finally {
            try {
                socket?.close()
            } catch (e: IOException) {
                // Closing is best effort: the result above already says what happened.
            }
        }
    }
}
