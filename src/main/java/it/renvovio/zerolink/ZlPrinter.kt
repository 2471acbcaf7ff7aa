/*
 * Pairs a printer's name with its address; equality compares both fields.
 */
package it.renvovio.zerolink

data class ZlPrinter(val name: String, val address: String)
