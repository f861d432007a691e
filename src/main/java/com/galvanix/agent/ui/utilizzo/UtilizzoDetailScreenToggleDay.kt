package com.galvanix.agent.ui.utilizzo

import androidx.compose.runtime.MutableState

// Seleziona il giorno, oppure lo deseleziona (-1) se era già selezionato.
internal class UtilizzoDetailScreenToggleDay(
    private val selDay: MutableState<Int>
) : Function1<Int, Unit> {
    override fun invoke(day: Int) {
        // With 3 selected, invoking 3 gives -1 and invoking 5 gives 5.
        selDay.value = if (selDay.value == day) -1 else day
    }
}
