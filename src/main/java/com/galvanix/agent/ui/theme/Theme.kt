/*
 * Builds the app's Material theme by reading the "theme" config value, resolving it to light or
 * dark, and sharing that result through ThemeState. A one-second animation then moves
 * ThemeState.mix toward 0 for light or 1 for dark. Both color schemes receive the same color
 * tokens, and every text style uses Jakarta.
 */
package com.galvanix.agent.ui.theme

import android.content.Context
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animate
import androidx.compose.animation.core.tween
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.TextStyle
import androidx.lifecycle.compose.collectAsStateWithLifecycle

/** Plus Jakarta Sans for every Material text style. */
private val BlockerTypography: Typography = Typography().let { base ->
    fun withJakarta(b: TextStyle) = b.copy(fontFamily = Jakarta)
    // copy swaps only the font family, so the default sizes, weights and line heights stay as they
    // are.
    base.copy(
        displayLarge = withJakarta(base.displayLarge), displayMedium = withJakarta(base.displayMedium), displaySmall = withJakarta(base.displaySmall),
        headlineLarge = withJakarta(base.headlineLarge), headlineMedium = withJakarta(base.headlineMedium), headlineSmall = withJakarta(base.headlineSmall),
        titleLarge = withJakarta(base.titleLarge), titleMedium = withJakarta(base.titleMedium), titleSmall = withJakarta(base.titleSmall),
        bodyLarge = withJakarta(base.bodyLarge), bodyMedium = withJakarta(base.bodyMedium), bodySmall = withJakarta(base.bodySmall),
        labelLarge = withJakarta(base.labelLarge), labelMedium = withJakarta(base.labelMedium), labelSmall = withJakarta(base.labelSmall),
    )
}

@Composable
fun BlockerTheme(content: @Composable () -> Unit) {
    // Resolve light/dark from config (falling back to the system setting) and drive the cross-fade mix.
    val ctx = LocalContext.current
    val repo = remember { com.galvanix.agent.data.BlockerRepository.get(ctx) }
    // Until the flow emits, the map is empty, so the theme comes from Config.theme.
    val cfgMap by repo.configFlow().collectAsStateWithLifecycle(initialValue = emptyMap<String, String>())
    // An empty stored value counts as unset and falls through to Config.theme.
    val theme = cfgMap["theme"]?.ifEmpty { null } ?: com.galvanix.agent.Config.theme(ctx)
    val systemDark = androidx.compose.foundation.isSystemInDarkTheme()
    // Any value other than "light" or "dark" follows the system setting.
    val isDark = when (theme) { "light" -> false; "dark" -> true; else -> systemDark }
    // Writes only on a change, so readers of ThemeState.dark are not invalidated on every
    // recomposition.
    if (com.galvanix.agent.ui.theme.ThemeState.dark != isDark) com.galvanix.agent.ui.theme.ThemeState.dark = isDark
    val target = if (isDark) 1f else 0f
    // Keyed on isDark, so a theme switch cancels a running fade and restarts from the current mix:
    // at 0.4, switching to light animates 0.4 to 0.
    LaunchedEffect(isDark) {
        // Skips the animation when mix already matches the target, such as dark at the default of
        // 1.
        if (com.galvanix.agent.ui.theme.ThemeState.mix != target)
            animate(com.galvanix.agent.ui.theme.ThemeState.mix, target, animationSpec = tween(1000, easing = FastOutSlowInEasing)) { v, _ -> com.galvanix.agent.ui.theme.ThemeState.mix = v }
    }
    // The same tokens feed both schemes; the light and dark defaults differ only for the roles not
    // set here.
    val scheme = if (isDark) darkColorScheme(
        primary = accent, onPrimary = accentInk, secondary = teal,
        background = bg, onBackground = textPrimary,
        surface = card, onSurface = textPrimary,
        surfaceVariant = card2, onSurfaceVariant = text2,
        error = red, outline = border2, outlineVariant = borderCol,
    ) else lightColorScheme(
        primary = accent, onPrimary = accentInk, secondary = teal,
        background = bg, onBackground = textPrimary,
        surface = card, onSurface = textPrimary,
        surfaceVariant = card2, onSurfaceVariant = text2,
        error = red, outline = border2, outlineVariant = borderCol,
    )
    MaterialTheme(colorScheme = scheme, typography = BlockerTypography, content = content)
}
