package com.galvanix.agent.ui.cosa

internal class SetQueryLambda(
  private val vm: CosaBloccareViewModel,
) : Function1<String, Unit> {
  /**
   * Forwards the text unchanged, including an empty string.
   */
  override fun invoke(p0: String) {
    vm.setQuery(p0)
  }
}
