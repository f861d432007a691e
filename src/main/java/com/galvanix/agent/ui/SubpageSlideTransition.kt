/*
 * Picks the horizontal slide between subpages whose states pair a string with an index, and only
 * the index affects the direction.
 */
package com.galvanix.agent.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.animation.core.tween
import androidx.compose.ui.unit.IntOffset

internal object SubpageSlideTransition :
  (AnimatedContentTransitionScope<Pair<String, Int>>) -> ContentTransform {
  override fun invoke(
    animatedContent: AnimatedContentTransitionScope<Pair<String, Int>>,
  ): ContentTransform {
    val initialIndex = animatedContent.initialState.second
    val targetIndex = animatedContent.targetState.second
    // Enter and exit share one 260 ms tween so both halves move in step.
    val animationSpec = tween<IntOffset>(durationMillis = 260)
    // A higher or equal index moves forward. For example, 1 to 2 brings the new page in from the
    // right, while 2 to 1 reverses both slides.
    return if (targetIndex >= initialIndex) {
      slideInHorizontally(animationSpec, SubpageEnterFromRight) togetherWith
        slideOutHorizontally(animationSpec, SubpageExitToLeft)
    } else {
      slideInHorizontally(animationSpec, SubpageEnterFromLeft) togetherWith
        slideOutHorizontally(animationSpec, SubpageExitToRight)
    }
  }
}
