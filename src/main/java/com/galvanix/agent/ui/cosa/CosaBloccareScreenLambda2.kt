package com.galvanix.agent.ui.cosa

/**
 * Takes no input and has no effect when invoked.
 */
internal object CosaBloccareScreenLambda2 : Function0<Unit> {
  override fun invoke(): Unit {
  }
}
