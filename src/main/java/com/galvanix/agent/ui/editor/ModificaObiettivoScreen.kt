package com.galvanix.agent.ui.editor

import androidx.compose.runtime.Composable

/** Modifica un obiettivo esistente (stesso editor). */
@Composable
fun ModificaObiettivoScreen(id: String, onDone: () -> Unit) = ObiettivoEditor(id = id, onDone = onDone)
