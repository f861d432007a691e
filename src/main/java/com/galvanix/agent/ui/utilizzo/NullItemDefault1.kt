/*
 * Maps any element, null included, to null, giving every element the same result.
 */
package com.galvanix.agent.ui.utilizzo

/** Restituisce sempre null. */
object NullItemDefault1 : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
            return null
        }
}
