package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.lazy.LazyItemScope
import com.galvanix.agent.data.ConditionEntity
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.Riga
import com.galvanix.agent.ui.i18n.tr

internal class ObiettiviConditionsItem(private val conditions: androidx.compose.runtime.State<List<ConditionEntity>>) {
    @androidx.compose.runtime.Composable
    operator fun LazyItemScope.invoke() {
        CardBox {
            for (c in conditions.value) {
                // A blank label falls back to the type, which also serves as the accessibility
                // description.
                val title = c.label.ifBlank { c.type }
                // Whole numbers print without decimals, so 3.0 and 10.0 show as "3 / 10", while
                // 2.5 stays "2.5". Inactive conditions get the paused suffix.
                Riga(
                    label = title,
                    value = "${
                        if (c.currentValue % 1.0 == 0.0) c.currentValue.toInt().toString() else c.currentValue.toString()
                    } / ${
                        if (c.threshold % 1.0 == 0.0) c.threshold.toInt().toString() else c.threshold.toString()
                    }" + (if (!c.isActive) tr("al.inPausa") else ""),
                    contentDesc = title,
                )
            }
        }
    }
}
