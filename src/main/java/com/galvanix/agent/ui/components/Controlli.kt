package com.galvanix.agent.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.accentInk
import com.galvanix.agent.ui.theme.accentSoft
import com.galvanix.agent.ui.theme.border2
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card2
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary
import java.time.DayOfWeek
import java.time.format.TextStyle
import java.util.Locale

// ── Controlli comuni: pulsanti, selettori, interruttori, campi ──────────────

/** Pulsante pieno in accento (azione principale); `loading` mostra una rotella e lo disattiva. */
@Composable
fun PrimaryButton(
    text: String,
    enabled: Boolean = true,
    icon: ImageVector? = null,
    loading: Boolean = false,
    modifier: Modifier = Modifier.fillMaxWidth(),
    onClick: () -> Unit,
) {
    val attivo = enabled && !loading
    Row(
        modifier
            .height(50.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(if (attivo) accent else accent.copy(alpha = 0.4f))
            .clickable(enabled = attivo, onClick = onClick)
            .padding(horizontal = 16.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (loading) {
            CircularProgressIndicator(Modifier.size(18.dp), color = accentInk, strokeWidth = 2.dp)
        } else {
            if (icon != null) {
                Icon(icon, null, Modifier.size(18.dp), tint = accentInk)
                Spacer(Modifier.width(8.dp))
            }
            Text(text, color = accentInk, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
        }
    }
}

/** Pulsante con solo bordo e testo in accento (in rosso se `danger`). */
@Composable
fun GhostButton(
    text: String,
    modifier: Modifier = Modifier,
    icon: ImageVector? = null,
    danger: Boolean = false,
    onClick: () -> Unit,
) {
    val sh = RoundedCornerShape(12.dp)
    val colore = if (danger) red else accent
    Row(
        Modifier.then(modifier).clip(sh).border(1.dp, border2, sh).clickable(
            onClick = onClick
        ).padding(horizontal = 16.dp, vertical = 13.dp),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        if (icon != null) {
            Icon(icon, null, Modifier.size(18.dp), tint = colore)
            Spacer(Modifier.width(6.dp))
        }
        Text(text, color = colore, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** Scelta tra opzioni affiancate a tutta larghezza; tocco ⇒ onSelect(indice). */
@Composable
fun SegmentedControl(
    options: List<String>,
    selected: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    Row(
        modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(card2)
            .border(1.dp, borderCol, RoundedCornerShape(12.dp))
            .padding(3.dp),
    ) {
        options.forEachIndexed { i, o ->
            val on = i == selected
            Box(
                Modifier
                    .weight(1f)
                    .clip(RoundedCornerShape(9.dp))
                    .background(if (on) accent else Color.Transparent)
                    .clickable { onSelect(i) }
                    .padding(vertical = 9.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    o,
                    color = if (on) accentInk else text2,
                    fontSize = 13.sp,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}

/** Selettore piccolo a pillola (per intestazioni di grafici); tocco ⇒ onSelect(indice). */
@Composable
fun InterruttoreMini(labels: List<String>, selected: Int, onSelect: (Int) -> Unit) {
    Row(
        Modifier
            .clip(RoundedCornerShape(9.dp))
            .background(card2)
            .border(1.dp, borderCol, RoundedCornerShape(9.dp))
            .padding(2.dp),
    ) {
        labels.forEachIndexed { i, l ->
            val on = i == selected
            Text(
                l,
                color = if (on) textPrimary else text3,
                fontSize = 11.5.sp,
                fontWeight = if (on) FontWeight.Bold else FontWeight.SemiBold,
                maxLines = 1,
                modifier = Modifier
                    .clip(RoundedCornerShape(7.dp))
                    .background(if (on) accentSoft else Color.Transparent)
                    .clickable { onSelect(i) }
                    .padding(horizontal = 10.dp, vertical = 4.dp),
            )
        }
    }
}

/** Interruttore acceso/spento nei colori del tema. */
@Composable
fun ToggleSwitch(checked: Boolean, onChange: (Boolean) -> Unit) {
    Switch(
        checked,
        onChange,
        colors = SwitchDefaults.colors(
            checkedThumbColor = accentInk, checkedTrackColor = accent, checkedBorderColor = accent,
            uncheckedThumbColor = text3, uncheckedTrackColor = card2, uncheckedBorderColor = border2,
        ),
    )
}

/**
 * Sette chip dei giorni (0 = lunedì … 6 = domenica, come in BlockState); tocco ⇒ aggiunge o
 * toglie il giorno da [days].
 */
@Composable
fun DayChips(days: SnapshotStateList<Int>) {
    val loc = Locale(I18n.lang)
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        DayOfWeek.values().forEachIndexed { i, d ->
            val on = i in days
            Box(
                Modifier
                    .weight(1f)
                    .height(38.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(if (on) accentSoft else card2)
                    .border(1.dp, if (on) accent else borderCol, RoundedCornerShape(10.dp))
                    .clickable { if (on) days.remove(i) else days.add(i) },
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    d.getDisplayName(TextStyle.SHORT, loc).trimEnd('.'),
                    color = if (on) textPrimary else text2,
                    fontSize = 12.sp,
                    fontWeight = if (on) FontWeight.Bold else FontWeight.Medium,
                    maxLines = 1,
                )
            }
        }
    }
}

/** Etichetta sopra un campo. */
@Composable
fun FieldLabel(text: String) {
    Text(text, color = text2, fontSize = 12.sp, fontWeight = FontWeight.SemiBold)
}

/**
 * Campo di testo con etichetta e suggerimento (vuoti ⇒ non mostrati); `numeric` apre la
 * tastiera numerica, `password` nasconde il testo.
 */
@Composable
fun FieldText(
    value: String,
    onChange: (String) -> Unit,
    label: String,
    placeholder: String,
    numeric: Boolean = false,
    password: Boolean = false,
    singleLine: Boolean = false,
    modifier: Modifier = Modifier,
) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth(),
        label = if (label.isEmpty()) null else { { Text(label) } },
        placeholder = if (placeholder.isEmpty()) null else { { Text(placeholder, color = text3) } },
        singleLine = singleLine,
        keyboardOptions = KeyboardOptions(
            keyboardType = when {
                password -> KeyboardType.Password
                numeric -> KeyboardType.Number
                else -> KeyboardType.Text
            },
        ),
        visualTransformation = if (password) PasswordVisualTransformation() else VisualTransformation.None,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
            cursorColor = accent,
            focusedBorderColor = accent, unfocusedBorderColor = borderCol,
            focusedLabelColor = accent, unfocusedLabelColor = text2,
        ),
    )
}

/** Campo senza etichetta, solo suggerimento. */
@Composable
fun BlockerTextField(value: String, onChange: (String) -> Unit, modifier: Modifier, placeholder: String) {
    FieldText(value, onChange, "", placeholder, modifier = modifier)
}

/** Campo con etichetta e suggerimento, nell'ordine etichetta, suggerimento, valore. */
@Composable
fun AppField(label: String, placeholder: String, value: String, onChange: (String) -> Unit) {
    FieldText(value, onChange, label, placeholder)
}
