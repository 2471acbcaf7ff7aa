/*
 * Applies contentType to the item at a given index; the untyped overload casts to Number first.
 */
package it.renvovio.zerolink

class ZeroLinkHomeContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {

    operator fun invoke(index: Int): Any? = contentType(items[index])

    override operator fun invoke(p1: Any?): Any? = invoke((p1 as Number).toInt())
}
