/*
 * Zero-argument callback that does nothing, for slots needing no action.
 */
package com.galvanix.agent.ui.utilizzo

internal object UtilizzoDetailScreenNoOp : Function0<Unit> {
    override fun invoke() { }
}
