package com.galvanix.agent.ui.cosa

internal object SceltaAppTripleFirst : Function1<Triple<String, String, String>, String> {
  /**
   * Returns only the first component and ignores the other two.
   */
  override fun invoke(it: Triple<String, String, String>): String = it.first
}
