package com.galvanix.agent.ui.cosa

internal class SitiSectionAddLambda(
  private val vm: CosaBloccareViewModel,
) : Function1<String, Unit> {
  /**
   * Passes the text unchanged to addSite, including empty input.
   */
  override fun invoke(it: String) {
    vm.addSite(it)
  }
}
