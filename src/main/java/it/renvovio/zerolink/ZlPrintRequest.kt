package it.renvovio.zerolink

/**
 * Values stay unvalidated text; callers must set everything except source, printType, format and
 * sefBytes, which have defaults.
 */
data class ZlPrintRequest(
    val code: String,
    val name: String,
    val lot: String,
    val expiry: String,
    val quantity: String,
    val clientName: String,
    val receivedAt: String,
    /** Chiave origine (es. "RenvoVio") */
    val source: String = "RenvoVio",
    /** Tipo di stampa (predefinito "mag") */
    val printType: String = "mag",
    /** Formato payload (predefinito "legacy") */
    val format: String = "legacy",
    /**
     * Dimensione in byte del payload.
     * 0 = non impostata.
     */
    val sefBytes: Int = 0
)
