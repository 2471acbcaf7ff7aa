/*
 * Checks MainActivity's printer setup through AppScreen: the start screen with and without a saved
 * printer, the list of bonded Bluetooth devices, and picking one of them. Each test prepares
 * Robolectric's Bluetooth and the zerolink_prefs preferences before it builds the screen, because
 * the start texts are read from them. The chosen printer is checked on screen, in the preferences
 * and in a second, new activity.
 */
package it.renvovio.zerolink

import android.content.Context
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @After
    fun finishPendingWork() = idle()

    @Test
    fun startShowsNoPrinterAndReadyStatus() {
        val screen = AppScreen()

        assertTrue("Nessuna stampante selezionata" in screen.texts())
        assertEquals("Pronto per stampare", screen.status())
    }

    @Test
    fun startShowsSavedPrinter() {
        savedPrinter("T50 Magazzino", PRINTER_ADDRESS)

        val screen = AppScreen()

        assertTrue(screen.texts().containsAll(listOf("T50 Magazzino", PRINTER_ADDRESS)))
        assertEquals("Stampante predefinita: T50 Magazzino", screen.status())
    }

    @Test
    fun findPairedPrintersListsT50FirstThenByName() {
        // Expected order: the T50 name first, then by name ignoring case, because a case-sensitive
        // order would put Zebra ZD before brother.
        bluetooth(bonded = mapOf("00:00:00:00:00:01" to "Zebra ZD", "00:00:00:00:00:02" to "Label T50", "00:00:00:00:00:03" to "brother"))
        val screen = AppScreen()

        screen.tap("Trova stampanti abbinate")

        // The list is 220 dp high: the third row lies below it, so only the first two are composed.
        val names = screen.texts().filter { it in setOf("Zebra ZD", "Label T50", "brother") }
        assertEquals(listOf("Label T50", "brother"), names.take(2))
        assertEquals("Trovati 3 dispositivi abbinati", screen.status())
    }

    @Test
    fun findPairedPrintersReportsNoneWhenBluetoothIsOffOrNothingIsBonded() {
        // The device is bonded, yet the disabled adapter makes the search report none and list
        // nothing.
        bluetooth(enabled = false, bonded = mapOf(PRINTER_ADDRESS to "T50 Magazzino"))
        val screen = AppScreen()

        screen.tap("Trova stampanti abbinate")
        assertEquals("Nessun dispositivo Bluetooth abbinato trovato", screen.status())
        assertFalse("T50 Magazzino" in screen.texts())

        // The default bonded map is empty, so this also clears the bonded set: an enabled adapter
        // with nothing paired reports the same message.
        bluetooth(enabled = true)
        screen.tap("Trova stampanti abbinate")
        assertEquals("Nessun dispositivo Bluetooth abbinato trovato", screen.status())
    }

    @Test
    fun choosingAPrinterMarksSavesAndRestoresIt() {
        bluetooth(bonded = mapOf(PRINTER_ADDRESS to "T50 Magazzino", "00:00:00:00:00:09" to "Brother"))
        val screen = AppScreen()
        screen.tap("Trova stampanti abbinate")

        screen.tap("T50 Magazzino")

        // The card above the list shows the chosen printer's address beside its marked row.
        assertEquals(2, screen.texts().count { it == PRINTER_ADDRESS })
        assertEquals("Stampante predefinita: T50 Magazzino", screen.status())
        val prefs = app.getSharedPreferences("zerolink_prefs", Context.MODE_PRIVATE)
        assertEquals("T50 Magazzino", prefs.getString("printer_name", null))
        assertEquals(PRINTER_ADDRESS, prefs.getString("printer_address", null))

        // A second activity reads the saved choice back from the preferences.
        val again = AppScreen()
        assertTrue(again.texts().containsAll(listOf("T50 Magazzino", PRINTER_ADDRESS)))
        assertEquals("Stampante predefinita: T50 Magazzino", again.status())
    }
}
