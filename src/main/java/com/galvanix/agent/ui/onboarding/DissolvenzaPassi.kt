/*
 * Transition for every Passo change: the new step fades in while the old one fades out. It looks
 * the same whichever way the step moves, since scope is not read.
 */
package com.galvanix.agent.ui.onboarding

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith

object DissolvenzaPassi : (AnimatedContentTransitionScope<Passo>) -> ContentTransform {
    override fun invoke(scope: AnimatedContentTransitionScope<Passo>): ContentTransform {
        return fadeIn().togetherWith(fadeOut())
    }
}
