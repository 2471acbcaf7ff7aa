/*
 * Checks printing from the test-label button and from print links. It reads what reached the
 * printer from the socket that printerSocket registers before the screen is built. Link prints run
 * on a print thread, so those tests wait with awaitPrinted before they read the status and the
 * label. The cases are a missing printer, both link forms and their parameter names, links that
 * must be ignored, a recreated activity that must not print twice, and a SEF request.
 */
package it.renvovio.zerolink

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PrintTest {

    @After
    fun finishPendingWork() = idle()

    @Test
    fun testLabelNeedsASelectedPrinter() {
        bluetooth()
        val socket = printerSocket()
        val screen = AppScreen()

        screen.tap("Stampa etichetta di prova")

        assertEquals("Seleziona prima una stampante", screen.status())
        // An empty sink means no byte was written to the printer.
        assertEquals("", socket.sent())
    }

    @Test
    fun testLabelGoesToTheSavedPrinter() {
        bluetooth()
        savedPrinter("T50 Magazzino")
        val socket = printerSocket()
        val screen = AppScreen()

        screen.tap("Stampa etichetta di prova")

        val label = socket.sent()
        // The label is framed by the header and the PRINT line that PrinterEngine's tspl adds.
        assertTrue(label, label.startsWith("SIZE 40 mm,30 mm\r\n") && label.endsWith("PRINT 1\r\n"))
        assertTrue(label, "\"T50 Magazzino\"" in label)
        assertEquals("✅ Etichetta di prova stampata correttamente", screen.status())
    }

    @Test
    fun printLinkAtStartShowsTheRequestAndPrintsIt() {
        bluetooth()
        savedPrinter()
        val socket = printerSocket()

        // Percent-escaped spaces arrive decoded, as the rows Garza sterile and Farmacia Rossi
        // show.
        val screen = AppScreen("zerolink://print?code=MAG-42&name=Garza%20sterile&lot=L77&exp=03/2027&qty=5&cliente=Farmacia%20Rossi")
        screen.awaitPrinted()

        val texts = screen.texts()
        for (row in listOf("Codice", "MAG-42", "Prodotto", "Garza sterile", "Lotto", "L77", "Scadenza", "03/2027", "Quantità", "5", "Cliente", "Farmacia Rossi")) {
            assertTrue(row, row in texts)
        }
        val label = socket.sent()
        for (field in listOf("\"Garza sterile\"", "\"Cod: MAG-42\"", "BARCODE", "\"MAG-42\"", "\"Lotto: L77\"", "\"Scad: 03/2027\"", "\"Qta: 5\"", "\"Cliente: Farmacia Rossi\"", "PRINT 1")) {
            assertTrue(field, field in label)
        }

        // Turning the device recreates the activity with the same link: the label is not printed a second time.
        val next = printerSocket()
        screen.recreate()
        // There is no status change to wait for here, so a fixed pause gives any second print time
        // to write.
        Thread.sleep(500)
        assertEquals("", next.sent())
    }

    @Test
    fun printLinkWithoutSavedPrinterSendsNothing() {
        bluetooth()
        val socket = printerSocket()

        val screen = AppScreen("zerolink://print?code=MAG-42")

        assertEquals("Richiesta RenvoVio ricevuta, ma manca la stampante predefinita", screen.status())
        // No request rows are shown when the printer is missing.
        assertFalse("Codice" in screen.texts())
        assertEquals("", socket.sent())
    }

    @Test
    fun httpsLinkArrivingWhileOpenIsPrinted() {
        bluetooth()
        savedPrinter()
        val socket = printerSocket()
        val screen = AppScreen()

        screen.open("https://app.printservice.example/ZeroLink/print?mag=MAG-9&nome=Siringa&lotto=L1&scadenza=01/2030&qta=2&azienda=%20&ditta=Ditta%20Bianchi")
        screen.awaitPrinted()

        assertEquals("✅ Etichetta stampata correttamente - MAG-9", screen.status())
        // The parameters' other names are read too, and a blank client name gives way to the next one.
        assertTrue(screen.texts().containsAll(listOf("MAG-9", "Siringa", "L1", "01/2030", "2", "Ditta Bianchi")))
        assertTrue("\"Cliente: Ditta Bianchi\"" in socket.sent())
    }

    @Test
    fun linksOutsideThePrintServiceAreIgnored() {
        bluetooth()
        savedPrinter()
        val screen = AppScreen()

        // In order: a wrong path on the service host, a host that only ends with the service's
        // host name, and a zerolink link other than print.
        screen.open("https://printservice.example/catalogo?code=MAG-1")
        screen.open("https://fakeprintservice.example/zerolink?code=MAG-1")
        screen.open("zerolink://settings?code=MAG-1")

        assertEquals("Stampante predefinita: T50 Magazzino", screen.status())
        assertFalse("Codice" in screen.texts())
    }

    @Test
    fun sefLinkShowsTypeFormatAndLayoutSize() {
        bluetooth()
        savedPrinter()
        val socket = printerSocket()

        // -_-_AQ is base64url, without padding, for the bytes FB FF BF 01.
        val screen = AppScreen("zerolink://print?type=sef&code=SEF-1&sef_b64=-_-_AQ")
        screen.awaitPrinted()

        val texts = screen.texts()
        // Formato shows 40x30 although the link has no format parameter, and the byte count is the
        // length of the decoded layout.
        assertTrue(texts.containsAll(listOf("Tipo", "SEF", "Formato", "40x30", "Layout SEF", "ricevuto (4 byte)")))
        // With no client parameter there is no client row on screen and no client line on the
        // label.
        assertFalse("Cliente" in texts)
        assertFalse("Cliente" in socket.sent())
    }
}
