/*
 * String callback that discards its argument, for slots needing no action.
 */
package com.galvanix.agent.ui.utilizzo

internal object UtilizzoDetailScreenIgnoreString : Function1<String, Unit> {
    override fun invoke(it: String) { }
}
