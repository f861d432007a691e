/*
 * Renders a card for choosing a delay in minutes. A large heading shows the current value, and a
 * row of preset chips plus an extra chip picks among them. A custom row with a numeric field and a
 * three-option unit switch appears when needed. All state is hoisted into the MutableState holders
 * passed in. The card reads them and hands them to click and change handlers, so selMins, altro,
 * customVal and unitIdx stay shared with the caller.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.SegmentedControl
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary

@Composable
internal fun LazyItemScope.ImpegnoDelayCard(selMins: MutableIntState, altro: MutableState<Boolean>, customVal: MutableState<String>, unitIdx: MutableIntState, unitFactor: List<Int>) {
    // Read once per composition, so every chip's selection and the custom row's visibility compare
    // against the same value within one pass.
    val min = selMins.intValue
    Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(20.dp))
        .background(accent.copy(alpha = 0.10f)).border(1.dp, borderCol, RoundedCornerShape(20.dp))
        .padding(18.dp)) {
        Text(label(min), color = textPrimary, fontSize = 34.sp, fontWeight = FontWeight.ExtraBold)
        Text(tr("im.unaRiga"), color = text2, fontSize = 13.sp, modifier = Modifier.padding(top = 4.dp))
        Spacer(Modifier.height(16.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // A preset chip counts as selected only while altro is false and the preset equals the
            // current minutes. remember(d) keeps one handler per preset across recompositions.
            DURATE.forEach { d ->
                Scelta(
                    Modifier.weight(1f),
                    label(d),
                    !altro.value && min == d,
                    remember(d) { MinutesPresetClick(d, altro, selMins, customVal, unitIdx) },
                )
            }
            // Shares the custom-row condition below. Its selection is the exact complement of
            // any preset being selected, so one chip is always highlighted if DURATE has no
            // duplicates.
            Scelta(
                Modifier.weight(1f),
                tr("im.altro"),
                altro.value || !DURATE.contains(min),
                remember { AltroTrueClick(altro) },
            )
        }
        // This is the same test as the extra chip's selection. The custom row therefore also shows
        // when selMins holds a value outside DURATE, even if altro is false.
        val isCustomVisible = altro.value || !DURATE.contains(min)
        if (isCustomVisible) {
            Row(
                Modifier.padding(top = 12.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.Top,
            ) {
                // Unlike the chip handlers, this handler is not remembered and is rebuilt on every
                // recomposition. Typing runs the same recompute path as changing the unit.
                FieldText(
                    customVal.value,
                    CustomValueChanged(customVal, unitFactor, unitIdx, selMins),
                    "",
                    "7",
                    numeric = true,
                    modifier = Modifier.weight(1f),
                )
                // The position of each label in this list is the index written to unitIdx, 0 to 2,
                // which recompute later reads together with unitFactor.
                SegmentedControl(
                    listOf(tr("im.minU"), tr("im.oreU"), tr("im.giorni")),
                    unitIdx.intValue,
                    UnitSelected(unitIdx, unitFactor, customVal, selMins),
                    Modifier.weight(1.4f),
                )
            }
        }
    }
}
