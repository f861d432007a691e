/*
 * Gives the pager one page for each entry in TABS.
 */
package com.galvanix.agent.ui

internal object PagerPageCount : () -> Int {
  override fun invoke(): Int = TABS.size
}
