package com.galvanix.agent.ui.cosa

internal object SitiSectionTopLabel : Function1<Pair<String, Long>, String> {
  /**
   * The Long is ignored. For example, ("abc", 5) gives "top-abc".
   */
  override fun invoke(it: Pair<String, Long>): String = "top-${it.first}"
}
