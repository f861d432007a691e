/*
 * Lists every condition in one card, one row each, titled by its label (or its type when the label
 * is blank) with a current / threshold value trailing.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.runtime.Composable
import androidx.compose.foundation.lazy.LazyItemScope
import com.galvanix.agent.data.ConditionEntity
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.Riga
import com.galvanix.agent.ui.i18n.tr
import androidx.compose.material3.Text
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.theme.text2

@Composable
internal fun LazyItemScope.ConditionsList(conditions: androidx.compose.runtime.State<List<ConditionEntity>>) {
    CardBox {
        for (c in conditions.value) {
            val title = c.label.ifBlank { c.type }
            // Whole numbers drop the decimal, so 3.0 and 10.0 show as 3 / 10 while 2.5 stays 2.5;
            // inactive conditions get the paused suffix appended.
            Riga(
                title = title,
                trailing = { Text("${
                    if (c.currentValue % 1.0 == 0.0) c.currentValue.toInt().toString() else c.currentValue.toString()
                } / ${
                    if (c.threshold % 1.0 == 0.0) c.threshold.toInt().toString() else c.threshold.toString()
                }" + (if (!c.isActive) tr("al.inPausa") else ""), color = text2, fontSize = 13.sp) },
            )
        }
    }
}
