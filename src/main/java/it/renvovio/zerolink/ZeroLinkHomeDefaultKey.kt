/*
 * A key function that ignores its argument and always returns null.
 */
package it.renvovio.zerolink

object ZeroLinkHomeDefaultKey : (Any?) -> Nothing? {
    override fun invoke(p1: Any?): Nothing? {
        return null
    }
}
