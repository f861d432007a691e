/*
 * Provides an action that does nothing, for places that need a () -> Unit.
 */
package com.galvanix.agent.ui

private object BlockerAppNoOp : () -> Unit { override fun invoke() {} }
