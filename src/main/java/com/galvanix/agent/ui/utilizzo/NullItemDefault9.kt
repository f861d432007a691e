/*
 * Ignores its argument and always yields null for any element.
 */
package com.galvanix.agent.ui.utilizzo

object NullItemDefault9 : Function1<Any?, Any?> {
    override fun invoke(item: Any?): Any? {
            return null
        }
}
