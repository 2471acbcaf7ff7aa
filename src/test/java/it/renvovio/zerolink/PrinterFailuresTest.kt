/*
 * Drives each failure through the test-label button or a print link and compares the status with
 * the exact text PrinterEngine returns. Every test sets up Bluetooth and the saved printer first,
 * because printTestLabel builds a new screen that reads them.
 */
package it.renvovio.zerolink

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.IOException

/** The failures that PrinterEngine turns into messages, each shown in the status. */
@RunWith(RobolectricTestRunner::class)
class PrinterFailuresTest {

    @After
    fun finishPendingWork() = idle()

    private fun printTestLabel(): String {
        val screen = AppScreen()
        screen.tap("Stampa etichetta di prova")
        return screen.status()
    }

    /** Robolectric's socket throws the given exception only once it is closed. */
    private fun refuseConnections(message: String) {
        val socket = printerSocket()
        socket.close()
        // Closed first, as the note above requires, so that the app's connect throws this message.
        shadowOf(socket).setConnectException(IOException(message))
    }

    @Test
    fun refusedConnection() {
        bluetooth()
        savedPrinter()
        refuseConnections("connessione rifiutata")

        assertEquals("Errore di stampa: connessione rifiutata", printTestLabel())
    }

    @Test
    fun bluetoothOff() {
        bluetooth(enabled = false)
        savedPrinter()

        assertEquals("Bluetooth non disponibile o spento", printTestLabel())
    }

    @Test
    fun missingConnectPermission() {
        // No permissions are granted, and the remote device is made to throw SecurityException,
        // which send reports with its message.
        val adapter = bluetooth(granted = false)
        savedPrinter()
        shadowOf(adapter.getRemoteDevice(PRINTER_ADDRESS)).setShouldThrowSecurityExceptions(true)

        assertEquals("Permesso Bluetooth mancante: Bluetooth connect permission required.", printTestLabel())
    }

    @Test
    fun malformedAddress() {
        bluetooth()
        // This address is not in colon-separated hex form, so getRemoteDevice throws
        // IllegalArgumentException before any socket exists.
        savedPrinter(address = "stampante-1")

        assertEquals("Indirizzo stampante non valido: stampante-1", printTestLabel())
    }

    @Test
    fun failedLinkPrintIsShownInsteadOfSuccess() {
        bluetooth()
        savedPrinter()
        refuseConnections("timeout")
        val screen = AppScreen()

        screen.open("zerolink://print?code=MAG-5")
        screen.awaitPrinted()

        // The link print shows the engine's error in place of a success message.
        assertEquals("Errore di stampa: timeout", screen.status())
    }
}
