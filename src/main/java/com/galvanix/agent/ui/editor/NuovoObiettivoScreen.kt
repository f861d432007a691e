package com.galvanix.agent.ui.editor

import androidx.compose.runtime.Composable

/** Crea un nuovo obiettivo. */
@Composable fun NuovoObiettivoScreen(onDone: () -> Unit) = ObiettivoEditor(id = null, onDone = onDone)
