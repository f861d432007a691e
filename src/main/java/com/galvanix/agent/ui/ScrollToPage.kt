/*
 * Animates a pager to the given page and suspends until the scroll ends.
 */
package com.galvanix.agent.ui

import androidx.compose.foundation.pager.PagerState

internal object ScrollToPage : suspend (PagerState, Int) -> Unit {
  override suspend fun invoke(pagerState: PagerState, page: Int) {
    pagerState.animateScrollToPage(page)
  }
}
