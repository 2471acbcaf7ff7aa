/*
 * Applies key to items[index]; the untyped overload casts its argument to Number and truncates it
 * to Int.
 */
package it.renvovio.zerolink

class ZeroLinkHomeItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Any?) -> Any? {

    operator fun invoke(index: Int): Any? {
        return key(items[index])
    }

    override operator fun invoke(p1: Any?): Any? {
        return invoke((p1 as Number).toInt())
    }
}
