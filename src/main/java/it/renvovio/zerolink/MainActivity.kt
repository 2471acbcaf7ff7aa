/*
 * Hosts the single screen of a Bluetooth label-printing bridge. MainActivity keeps Compose state
 * for the status text, the last received print request and a printing flag, and passes these with
 * callbacks into ZeroLinkHome. Print requests arrive as view intents, either at launch or through
 * onNewIntent. handlePrintIntent parses the query, records a ZlPrintRequest for display and hands
 * the label to PrinterEngine on a background thread, then reports back on the main thread. The
 * chosen printer is kept in private SharedPreferences, and the printer search first asks for
 * Bluetooth permissions and lists bonded devices only once the permission result returns.
 */
package it.renvovio.zerolink

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Base64
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : ComponentActivity() {

    private lateinit var prefs: SharedPreferences
    /**
     * Holds a single pending callback. Each permission request overwrites it, so only the latest
     * request's follow-up runs when a result arrives.
     */
    private var onPermissionResult: (() -> Unit)? = null
    /**
     * These three are Compose state, so any write here recomposes ZeroLinkHome through the values
     * passed in setContent.
     */
    private var appStatus by mutableStateOf("Pronto per stampare")
    private var lastPrintRequest by mutableStateOf<ZlPrintRequest?>(null)
    private var isPrinting by mutableStateOf(false)

    /**
     * Registered as a property initializer so registration happens before the activity starts. The
     * callback runs whether or not the permissions were granted, so the follow-up has to check the
     * grant itself.
     */
    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionResult?.invoke()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before setContent, because the composition's first effect calls
        // loadSavedPrinter, which reads prefs.
        prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

        enableEdgeToEdge()
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    // The UI gets plain values plus lambdas back into the activity. The activity
                    // stays the owner of the preferences, the permission flow and the printing
                    // state.
                    ZeroLinkHome(
                        loadSavedPrinter = { loadSavedPrinter() },
                        savePrinter = { savePrinter(it) },
                        requestPermissions = { after ->
                            onPermissionResult = after
                            requestBluetoothPermissions()
                        },
                        getPairedPrinters = { getPairedBluetoothPrinters() },
                        statusMessage = appStatus,
                        setStatusMessage = { appStatus = it },
                        lastPrintRequest = lastPrintRequest,
                        isPrinting = isPrinting,
                        printCalibrationLabel = { printer ->
                            PrinterEngine.printCalibrationLabel(this@MainActivity, printer)
                        }
                    )
                }
            }
        }

        // Only the first creation handles the launch intent. A recreated activity, for example
        // after rotation, still carries the same intent and would otherwise print the label again.
        if (savedInstanceState == null) handlePrintIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent makes the new intent the one later getIntent calls return, so a recreation
        // after this does not see the stale launch intent.
        setIntent(intent)
        handlePrintIntent(intent)
    }

    private fun handlePrintIntent(intent: Intent?) {
        val uri = intent?.data ?: return

        // Two URI forms are accepted: the zerolink scheme with host print, or http/https to the
        // print service host whose path contains "zerolink" in any case. For example, a path of
        // /api/ZeroLink/print qualifies.
        val isZeroLinkPrint = uri.scheme == "zerolink" && uri.host == "print"
        val isRenvoVioPrint = (uri.scheme == "https" || uri.scheme == "http") &&
                isPrintServiceHost(uri.host) &&
                (uri.path ?: "").contains("zerolink", ignoreCase = true)

        if (!isZeroLinkPrint && !isRenvoVioPrint) return

        // A saved printer is required before anything is parsed. Without one, lastPrintRequest
        // stays unchanged and nothing is printed.
        val savedPrinter = loadSavedPrinter()
        if (savedPrinter == null) {
            appStatus = "Richiesta RenvoVio ricevuta, ma manca la stampante predefinita"
            return
        }

        // Each field tries its English key, then its Italian alternatives, then a fixed sample
        // value. For example, "?mag=A1" with no code key gives code "A1".
        val code = uri.getQueryParameter("code")
            ?: uri.getQueryParameter("mag")
            ?: "MAG-000123"

        val name = uri.getQueryParameter("name")
            ?: uri.getQueryParameter("nome")
            ?: "TACHIPIRINA 1000"

        val lot = uri.getQueryParameter("lot")
            ?: uri.getQueryParameter("lotto")
            ?: "L12345"

        val exp = uri.getQueryParameter("exp")
            ?: uri.getQueryParameter("scad")
            ?: uri.getQueryParameter("scadenza")
            ?: "12/2028"

        val qty = uri.getQueryParameter("qty")
            ?: uri.getQueryParameter("qta")
            ?: "1"

        // Unlike the fields above, the client name is trimmed, skips blank values and falls back
        // to "". For example, cliente="  " with client="Rossi" yields "Rossi".
        val clientName = firstNonBlankQueryParameter(
            uri,
            "cliente",
            "cliente_nome",
            "nome_cliente",
            "clienteName",
            "client",
            "client_name",
            "customer",
            "customer_name",
            "azienda",
            "azienda_nome",
            "company",
            "company_name",
            "ragione_sociale",
            "ragioneSociale",
            "rs",
            "cliente_rs",
            "denominazione",
            "ditta"
        )

        // The type is compared in lowercase and stored uppercase. For example, type=SEF becomes
        // "sef" here, so format defaults to "40x30" when absent, and the card shows "SEF".
        val printType = (uri.getQueryParameter("type") ?: "mag").lowercase(Locale.ITALY)
        val format = uri.getQueryParameter("format") ?: if (printType == "sef") "40x30" else "legacy"
        // sef_b64 wins over sef. Only the decoded byte count is kept, for display, and an
        // undecodable or missing value counts as 0.
        val sefB64 = uri.getQueryParameter("sef_b64") ?: uri.getQueryParameter("sef") ?: ""
        val sefBytes = decodeBase64Url(sefB64)?.size ?: 0
        // Local wall-clock time in 24-hour form, shown on the request card.
        val receivedAt = SimpleDateFormat("HH:mm:ss", Locale.ITALY).format(Date())

        lastPrintRequest = ZlPrintRequest(
            code = code,
            name = name,
            lot = lot,
            expiry = exp,
            quantity = qty,
            clientName = clientName,
            receivedAt = receivedAt,
            printType = printType.uppercase(Locale.ITALY),
            format = format,
            sefBytes = sefBytes
        )

        appStatus = if (printType == "sef") {
            "Richiesta SEF RenvoVio ricevuta: $code"
        } else {
            "Richiesta RenvoVio ricevuta: $code"
        }

        // Set before the thread starts so the spinner shows at once. Only the runOnUiThread block
        // below clears it.
        isPrinting = true

        // Printing runs off the main thread, so the Bluetooth send does not block the UI.
        Thread {
            val result = PrinterEngine.printMagLabel(
                context = this,
                savedPrinter = savedPrinter,
                code = code,
                name = name,
                lot = lot,
                exp = exp,
                qty = qty,
                clientName = clientName
            )

            runOnUiThread {
                isPrinting = false
                // Success is recognised only by the "Etichetta" prefix of the returned string. Any
                // other result is shown verbatim as the status.
                appStatus = if (result.startsWith("Etichetta")) {
                    "✅ Etichetta stampata correttamente - $code"
                } else {
                    result
                }
            }
        }.start()
    }

    /**
     * Matching is case-insensitive: the exact host or any subdomain of it. The leading dot in the
     * suffix check stops a host that merely ends in the same letters from matching. A null host
     * becomes "" and fails.
     */
    private fun isPrintServiceHost(host: String?): Boolean {
        val normalized = (host ?: "").lowercase(Locale.ROOT)
        return normalized == "printservice.example" || normalized.endsWith(".printservice.example")
    }

    /**
     * Names are tried in the given order. The first one whose trimmed value is non-blank wins, and
     * when none qualifies the result is "".
     */
    private fun firstNonBlankQueryParameter(uri: Uri, vararg names: String): String {
        for (name in names) {
            val value = uri.getQueryParameter(name)?.trim()
            if (!value.isNullOrBlank()) return value
        }
        return ""
    }

    private fun decodeBase64Url(value: String): ByteArray? {
        if (value.isBlank()) return null
        return try {
            // Maps the URL-safe alphabet back to the standard one before decoding.
            val normalized = value.replace('-', '+').replace('_', '/')
            // Restores the stripped "=" padding to a multiple of four. For example, length 6 gives
            // (4 - 2) % 4 = 2 characters, and length 8 gives (4 - 0) % 4 = 0.
            val padding = (4 - normalized.length % 4) % 4
            // Any decoding exception is caught below and reported as null, the same as a blank
            // input.
            Base64.decode(normalized + "=".repeat(padding), Base64.DEFAULT)
        } catch (e: Exception) {
            null
        }
    }

    private fun requestBluetoothPermissions() {
        // From Android 12 (API 31), Bluetooth access uses the runtime CONNECT and SCAN
        // permissions. Older versions get the legacy Bluetooth permissions plus location, which
        // discovery needed there.
        val permissions = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            arrayOf(
                Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN
            )
        } else {
            arrayOf(
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
            )
        }

        permissionLauncher.launch(permissions)
    }

    private fun hasBluetoothPermission(): Boolean {
        // Below API 31 this returns true without checking; only BLUETOOTH_CONNECT is checked on
        // newer versions.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    }

    private fun getBluetoothAdapter(): BluetoothAdapter? {
        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return manager.adapter
    }

    private fun getPairedBluetoothPrinters(): List<ZlPrinter> {
        // Each failed precondition returns an empty list rather than an error: no permission, no
        // adapter, or an adapter that is switched off. The UI then reports that no paired device
        // was found.
        if (!hasBluetoothPermission()) return emptyList()

        val adapter = getBluetoothAdapter() ?: return emptyList()
        if (!adapter.isEnabled) return emptyList()

        // The suppression annotates the declaration so lint accepts the bondedDevices read, which
        // the permission check above guards.
        @Suppress("MissingPermission")
        val devices = adapter.bondedDevices

        // Names containing "T50" sort first, because false orders before true, then by lowercase
        // name. For example, Zebra, abc T50 and Beta become abc T50, Beta, Zebra.
        return devices
            .map { device ->
                ZlPrinter(
                    name = device.name ?: "Dispositivo Bluetooth",
                    address = device.address ?: ""
                )
            }
            .sortedWith(
                compareBy<ZlPrinter> { !it.name.contains("T50", ignoreCase = true) }
                    .thenBy { it.name.lowercase() }
            )
    }

    private fun savePrinter(printer: ZlPrinter) {
        // apply writes the two keys together and asynchronously. loadSavedPrinter returns a
        // printer only when both keys are present.
        prefs.edit()
            .putString(PREF_PRINTER_NAME, printer.name)
            .putString(PREF_PRINTER_ADDRESS, printer.address)
            .apply()
    }

    private fun loadSavedPrinter(): ZlPrinter? {
        // Either key missing means no saved printer, so a half-written entry is treated as absent.
        val name = prefs.getString(PREF_PRINTER_NAME, null) ?: return null
        val address = prefs.getString(PREF_PRINTER_ADDRESS, null) ?: return null
        return ZlPrinter(name = name, address = address)
    }
}

/**
 * File-private keys shared by savePrinter and loadSavedPrinter, so both always address the same
 * entries.
 */
private const val PREFS_NAME = "zerolink_prefs"
private const val PREF_PRINTER_ADDRESS = "printer_address"
private const val PREF_PRINTER_NAME = "printer_name"

/**
 * Draws the whole screen from the values and callbacks passed in by the activity. It keeps local
 * state only for the searched list, the selection and a mirrored status line. Each local status
 * change is also pushed back through setStatusMessage.
 */
@Composable
fun ZeroLinkHome(
  loadSavedPrinter: () -> ZlPrinter?,
  savePrinter: (ZlPrinter) -> Unit,
  requestPermissions: (() -> Unit) -> Unit,
  getPairedPrinters: () -> List<ZlPrinter>,
  statusMessage: String,
  setStatusMessage: (String) -> Unit,
  lastPrintRequest: ZlPrintRequest?,
  isPrinting: Boolean,
  printCalibrationLabel: (ZlPrinter) -> String,
) {
  // Starts empty and is filled only by the search button, so the list is hidden until a search
  // finds at least one device.
  var printers by remember { mutableStateOf(emptyList<ZlPrinter>()) }
  // Starts null and is set either by the restore effect below or by tapping a listed printer.
  var selectedPrinter by remember { mutableStateOf<ZlPrinter?>(null) }
  // remember keeps only the first statusMessage. Later changes reach this state through the effect
  // below.
  var status by remember { mutableStateOf(statusMessage) }

  // Keep the local status in sync with the one provided by the caller.
  LaunchedEffect(statusMessage) {
    status = statusMessage
  }

  // Keyed on Unit, this runs once while the screen stays in composition. A saved printer is only
  // shown here, not saved again. With no saved printer the status is left as the caller provided
  // it.
  LaunchedEffect(Unit) {
    selectedPrinter = loadSavedPrinter()
    selectedPrinter?.let {
      val message = "Stampante predefinita: ${it.name}"
      status = message
      setStatusMessage(message)
    }
  }

  // Gradient colours from top to bottom. blue1 is reused for the search button and the spinner.
  val blue1 = Color(0xFF0EA5E9)
  val blue2 = Color(0xFF2563EB)
  val dark = Color(0xFF0F172A)

  Box(
    modifier = Modifier
      .fillMaxSize()
      .background(Brush.verticalGradient(listOf(blue1, blue2, dark)))
      .padding(22.dp),
  ) {
    Column(
      modifier = Modifier
        .fillMaxSize()
        .verticalScroll(rememberScrollState()),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Spacer(Modifier.height(32.dp))
      Image(
        painter = painterResource(id = R.drawable.zerolink_logo),
        contentDescription = "Logo ZeroLink",
        modifier = Modifier.size(150.dp),
      )
      Spacer(Modifier.height(10.dp))
      Text("ZeroLink", color = Color.White, fontSize = 38.sp, fontWeight = FontWeight.Black)
      Text(
        text = "Powered by RenvoVio",
        color = Color.White.copy(alpha = 0.85f),
        fontSize = 15.sp,
        fontWeight = FontWeight.SemiBold,
      )

      Spacer(Modifier.height(22.dp))
      Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(28.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.96f)),
        elevation = CardDefaults.cardElevation(defaultElevation = 10.dp),
      ) {
        Column(modifier = Modifier.padding(22.dp)) {
          Text("🖨️ Stampante", color = dark, fontSize = 24.sp, fontWeight = FontWeight.Black)
          Spacer(Modifier.height(8.dp))
          Text(
            text = selectedPrinter?.name ?: "Nessuna stampante selezionata",
            color = Color(0xFF475569),
            fontSize = 16.sp,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
          )
          // The address line appears only once a printer is selected, whether restored or tapped.
          selectedPrinter?.let {
            Text(
              text = it.address,
              color = Color(0xFF64748B),
              fontSize = 12.sp,
              fontWeight = FontWeight.Medium,
            )
          }

          Spacer(Modifier.height(18.dp))
          Button(
            onClick = {
              requestPermissions {
                // This runs as the permission callback, whatever was granted. A denial therefore
                // makes getPairedPrinters return empty and shows the not-found message. Three
                // devices give "Trovati 3 dispositivi abbinati".
                printers = getPairedPrinters()
                val message = if (printers.isEmpty()) {
                  "Nessun dispositivo Bluetooth abbinato trovato"
                } else {
                  "Trovati ${printers.size} dispositivi abbinati"
                }
                status = message
                setStatusMessage(message)
              }
            },
            modifier = Modifier
              .fillMaxWidth()
              .height(54.dp),
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(containerColor = blue1),
          ) {
            Text("Trova stampanti abbinate")
          }

          if (printers.isNotEmpty()) {
            Spacer(Modifier.height(16.dp))
            // This list sits inside a verticalScroll Column, which measures children with
            // unbounded height. The heightIn max bound keeps the nested lazy list measurable, and
            // rows beyond 220.dp scroll inside it.
            LazyColumn(
              modifier = Modifier
                .fillMaxWidth()
                .heightIn(max = 220.dp),
            ) {
              // Selection is matched by address rather than object equality. A printer restored by
              // loadSavedPrinter therefore highlights its freshly listed entry with the same
              // address.
              items(printers) { printer ->
                Card(
                  modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 5.dp)
                    .clickable {
                      // The printer is selected and persisted before the status text changes, so a
                      // tap always both highlights and saves it.
                      selectedPrinter = printer
                      savePrinter(printer)
                      val message = "Stampante predefinita: ${printer.name}"
                      status = message
                      setStatusMessage(message)
                    },
                  shape = RoundedCornerShape(18.dp),
                  colors = CardDefaults.cardColors(
                    containerColor = if (selectedPrinter?.address == printer.address) Color(0xFFEAF6FF) else Color(0xFFF6FAFC),
                  ),
                ) {
                  Row(
                    modifier = Modifier.padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                  ) {
                    Column(modifier = Modifier.weight(1f)) {
                      Text(printer.name, color = dark, fontWeight = FontWeight.Bold)
                      Text(printer.address, color = Color(0xFF64748B), fontSize = 12.sp)
                    }
                    // onClick is null so the whole card's clickable handles the tap, and the radio
                    // only reflects selection.
                    RadioButton(
                      selected = selectedPrinter?.address == printer.address,
                      onClick = null,
                    )
                  }
                }
              }
            }
          }

          Spacer(Modifier.height(14.dp))
          // The caller gets a normalised message while the local status keeps the raw text from
          // printCalibrationLabel. Any result starting with "Etichetta" counts as success and
          // becomes the fixed "✅" text. Any other result, or the no-printer hint, is passed
          // through unchanged. If the caller feeds this value back as statusMessage, the effect
          // above replaces the local text with it.
          Button(
            onClick = {
              val printer = selectedPrinter
              val message = if (printer == null) {
                "Seleziona prima una stampante"
              } else {
                // printCalibrationLabel runs synchronously inside the click handler and its
                // returned string is the only success or failure signal.
                printCalibrationLabel(printer)
              }
              status = message
              setStatusMessage(if (message.startsWith("Etichetta")) "✅ Etichetta di prova stampata correttamente" else message)
            },
            modifier = Modifier
              .fillMaxWidth()
              .height(58.dp),
            shape = RoundedCornerShape(18.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Color(0xFF16A34A)),
          ) {
            Text("Stampa etichetta di prova")
          }
        }
      }

      Spacer(Modifier.height(18.dp))

      // The request card appears only after a request has arrived. Its bottom spacer belongs
      // inside so no gap is left when it is absent.
      lastPrintRequest?.let { request ->
        Card(
          modifier = Modifier.fillMaxWidth(),
          shape = RoundedCornerShape(24.dp),
          colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.96f)),
          elevation = CardDefaults.cardElevation(defaultElevation = 8.dp),
        ) {
          Column(modifier = Modifier.padding(18.dp)) {
            Text("✅ Richiesta da ${request.source}", color = dark, fontSize = 18.sp, fontWeight = FontWeight.Black)
            Text(
              text = "Ricevuta alle ${request.receivedAt}",
              color = Color(0xFF64748B),
              fontSize = 12.sp,
              fontWeight = FontWeight.SemiBold,
            )
            Spacer(Modifier.height(12.dp))
            // printType arrives already uppercased by handlePrintIntent, and format is shown as
            // received or defaulted.
            DemoRow("Tipo", request.printType, dark)
            DemoRow("Formato", request.format, dark)
            // A zero byte count hides the layout row, so requests without a layout show no "Layout
            // SEF" entry.
            if (request.sefBytes > 0) DemoRow("Layout SEF", "ricevuto (${request.sefBytes} byte)", dark)
            DemoRow("Codice", request.code, dark)
            DemoRow("Prodotto", request.name, dark)
            DemoRow("Lotto", request.lot, dark)
            DemoRow("Scadenza", request.expiry, dark)
            DemoRow("Quantità", request.quantity, dark)
            // A blank client name hides the row instead of showing an empty value.
            if (request.clientName.isNotBlank()) DemoRow("Cliente", request.clientName, dark)
            // isPrinting switches between the spinner and the ready text. The request details
            // above stay visible either way.
            if (isPrinting) {
              Spacer(Modifier.height(12.dp))
              Row(verticalAlignment = Alignment.CenterVertically) {
                CircularProgressIndicator(
                  modifier = Modifier.size(22.dp),
                  color = blue1,
                  strokeWidth = 3.dp,
                )
                Spacer(Modifier.size(10.dp))
                Text(
                  text = "Invio alla stampante in corso...",
                  color = Color(0xFF0F766E),
                  fontSize = 13.sp,
                  fontWeight = FontWeight.Bold,
                )
              }
            } else {
              Spacer(Modifier.height(10.dp))
              Text(
                text = "Stampante pronta per una nuova richiesta",
                color = Color(0xFF16A34A),
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
              )
            }
          }
        }
        Spacer(Modifier.height(18.dp))
      }

      Card(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(24.dp),
        colors = CardDefaults.cardColors(containerColor = Color.White.copy(alpha = 0.18f)),
      ) {
        Column(modifier = Modifier.padding(18.dp)) {
          Text("Stato ZeroLink", color = Color.White, fontSize = 18.sp, fontWeight = FontWeight.Black)
          Spacer(Modifier.height(8.dp))
          // Shows the local status, which follows statusMessage through the effect above and can
          // briefly differ from it after a calibration print.
          Text("🔵 $status", color = Color.White.copy(alpha = 0.9f), fontWeight = FontWeight.SemiBold)
          Text("Versione 1.3 SEF Bridge", color = Color.White.copy(alpha = 0.75f), fontSize = 13.sp)
        }
      }

      Spacer(Modifier.weight(1f))
      Text(
        "STAMPA • SCANSIONA • COLLEGA",
        color = Color.White.copy(alpha = 0.8f),
        fontSize = 13.sp,
        fontWeight = FontWeight.Bold,
      )
      Spacer(Modifier.height(18.dp))
    }
  }
}

/**
 * Shows one label/value pair of the request card. dark is passed in so the rows share the screen's
 * text colour.
 */
@Composable
fun DemoRow(label: String, value: String, dark: Color) {
  Row(
    modifier = Modifier
      .fillMaxWidth()
      .padding(vertical = 3.dp),
    horizontalArrangement = Arrangement.SpaceBetween,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // The weights split the row 38 to 62. On a 300dp row, the label gets 114dp and the value
    // 186dp.
    Text(
      text = label,
      modifier = Modifier.weight(0.38f),
      color = Color(0xFF64748B),
      fontSize = 12.sp,
      fontWeight = FontWeight.Bold,
    )
    // A long value stays on one line and ends in an ellipsis, so every row keeps the same height.
    Text(
      text = value,
      modifier = Modifier.weight(0.62f),
      color = dark,
      fontSize = 14.sp,
      fontWeight = FontWeight.Black,
      maxLines = 1,
      overflow = TextOverflow.Ellipsis,
    )
  }
}
