package com.galvanix.agent.ui.cosa

internal object SitiSectionItemsDefault1 : Function1<Any?, Nothing?> {
  /**
   * Returns null for every argument, including null.
   */
  override fun invoke(it: Any?): Nothing? = null
}
