package com.galvanix.agent.ui.theme

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

// Theme state: `dark` is the resolved theme;
// `mix` animates between 0 (light) and 1 (dark) when the theme changes.
object ThemeState {
    /**
     * Starts dark, so a first resolved light theme fades mix from 1 to 0.
     */
    var dark by mutableStateOf(true)
    var mix by mutableFloatStateOf(1f)
}
