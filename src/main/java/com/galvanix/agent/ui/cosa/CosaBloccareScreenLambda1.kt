package com.galvanix.agent.ui.cosa

/**
 * Accepts any string and leaves all state unchanged.
 */
internal object CosaBloccareScreenLambda1 : Function1<String, Unit> {
  override fun invoke(it: String): Unit {
  }
}
