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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : ComponentActivity() {

    private lateinit var prefs: SharedPreferences
    private var onPermissionResult: (() -> Unit)? = null
    private var appStatus by mutableStateOf("Pronto per stampare")
    private var lastPrintRequest by mutableStateOf<ZlPrintRequest?>(null)
    private var isPrinting by mutableStateOf(false)

    private val permissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
            onPermissionResult?.invoke()
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        prefs = getSharedPreferences("zerolink_prefs", Context.MODE_PRIVATE)

        enableEdgeToEdge()
        setContent {
            MaterialTheme {
                Surface(modifier = Modifier.fillMaxSize()) {
                    ZeroLinkHome(
                        loadedPrinter = { loadSavedPrinter() },
                        onSavePrinter = { savePrinter(it) },
                        onPairPrinter = { after ->
                            onPermissionResult = after
                            requestBluetoothPermissions()
                        },
                        getPairedPrinters = { getPairedBluetoothPrinters() },
                        status = appStatus,
                        onStatusChange = { appStatus = it },
                        lastPrintRequest = lastPrintRequest,
                        isPrinting = isPrinting,
                        onPrintCalibration = { printer ->
                            PrinterEngine.printCalibrationLabel(this@MainActivity, printer)
                        }
                    )
                }
            }
        }

        handlePrintIntent(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        handlePrintIntent(intent)
    }

    private fun handlePrintIntent(intent: Intent?) {
        val uri = intent?.data ?: return

        val isZeroLinkPrint = uri.scheme == "zerolink" && uri.host == "print"
        val isRenvoVioPrint = (uri.scheme == "https" || uri.scheme == "http") &&
                isPrintServiceHost(uri.host) &&
                (uri.path ?: "").contains("zerolink", ignoreCase = true)

        if (!isZeroLinkPrint && !isRenvoVioPrint) return

        val savedPrinter = loadSavedPrinter()
        if (savedPrinter == null) {
            appStatus = "Richiesta RenvoVio ricevuta, ma manca la stampante predefinita"
            return
        }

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

        val printType = (uri.getQueryParameter("type") ?: "mag").lowercase(Locale.ITALY)
        val format = uri.getQueryParameter("format") ?: if (printType == "sef") "40x30" else "legacy"
        val sefB64 = uri.getQueryParameter("sef_b64") ?: uri.getQueryParameter("sef") ?: ""
        val sefBytes = decodeBase64Url(sefB64)?.size ?: 0
        val receivedAt = SimpleDateFormat("HH:mm:ss", Locale.ITALY).format(Date())

        lastPrintRequest = ZlPrintRequest(
            code = code,
            name = name,
            lot = lot,
            exp = exp,
            qty = qty,
            clientName = clientName,
            receivedAt = receivedAt,
            type = printType.uppercase(Locale.ITALY),
            format = format,
            sefBytes = sefBytes
        )

        appStatus = if (printType == "sef") {
            "Richiesta SEF RenvoVio ricevuta: $code"
        } else {
            "Richiesta RenvoVio ricevuta: $code"
        }

        isPrinting = true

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
                appStatus = if (result.startsWith("Etichetta")) {
                    "✅ Etichetta stampata correttamente - $code"
                } else {
                    result
                }
            }
        }.start()
    }

    private fun isPrintServiceHost(host: String?): Boolean {
        val normalized = (host ?: "").lowercase(Locale.ROOT)
        return normalized == "printservice.example" || normalized.endsWith(".printservice.example")
    }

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
            val normalized = value.replace('-', '+').replace('_', '/')
            val padding = (4 - normalized.length % 4) % 4
            Base64.decode(normalized + "=".repeat(padding), Base64.DEFAULT)
        } catch (e: Exception) {
            null
        }
    }

    private fun requestBluetoothPermissions() {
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
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.S ||
                checkSelfPermission(Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    }

    private fun getBluetoothAdapter(): BluetoothAdapter? {
        val manager = getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        return manager.adapter
    }

    private fun getPairedBluetoothPrinters(): List<ZlPrinter> {
        if (!hasBluetoothPermission()) return emptyList()

        val adapter = getBluetoothAdapter() ?: return emptyList()
        if (!adapter.isEnabled) return emptyList()

        @Suppress("MissingPermission")
        val devices = adapter.bondedDevices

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
        prefs.edit()
            .putString("printer_name", printer.name)
            .putString("printer_address", printer.address)
            .apply()
    }

    private fun loadSavedPrinter(): ZlPrinter? {
        val name = prefs.getString("printer_name", null) ?: return null
        val address = prefs.getString("printer_address", null) ?: return null
        return ZlPrinter(name = name, address = address)
    }
}
