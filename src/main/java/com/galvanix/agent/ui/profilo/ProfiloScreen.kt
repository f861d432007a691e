/*
 * Builds the profile screen as one scrolling list fed by ProfiloViewModel flows, plus two internal
 * tile composables. ProfiloScreen collects each flow with lifecycle awareness and derives a
 * display name and an active-commitment flag. It passes these, with the onOpen callback, to
 * section composables in a fixed order. Numero is a read-only value card, while Scorciatoia is a
 * tappable shortcut that shows either an icon, optionally with a plus badge, or the value text.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.impostazioni.rememberPermessi
import com.galvanix.agent.ui.theme.accentInk
import com.galvanix.agent.ui.theme.accentSoft
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.Mono
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.textPrimary

/** Profilo: account, impegno, token e dispositivi, letti da ProfiloViewModel. */
@Composable
fun ProfiloScreen(model: ProfiloViewModel = viewModel(),
                  onOpen: (String) -> Unit = {}) {
    val ctx = LocalContext.current
    // Flows read with by are unwrapped here, but token, tokenResidui, nWl, streak, obMese and
    // deltaOre are kept as State objects and passed on, so their value is read wherever the
    // receiving section reads it.
    val email by model.email.collectAsStateWithLifecycle()
    val impegno by model.impegno.collectAsStateWithLifecycle()
    val token = model.tokens.collectAsStateWithLifecycle()
    val tokenResidui = model.tokensLeft.collectAsStateWithLifecycle()
    val guardian by model.guardian.collectAsStateWithLifecycle()
    val dispositivi by model.devices.collectAsStateWithLifecycle()
    val nWl = model.whitelistCount.collectAsStateWithLifecycle()
    val streak = model.streak.collectAsStateWithLifecycle()
    val obMese = model.obMese.collectAsStateWithLifecycle()
    val deltaOre = model.deltaOre.collectAsStateWithLifecycle()

    // Optional permissions are dropped, so the all-ok check looks only at the required ones.
    val permessi = rememberPermessi().filter { !it.optional }
    val tuttiOk = permessi.all { it.ok }

    // The part before the first @ becomes the name, so user@host gives user; a null email, an
    // empty string or one starting with @ falls back to Account.
    val nome = (email ?: "").substringBefore("@").ifBlank { "Account" }
    // Commitment counts as active whenever the emitted value differs from the localized text for
    // pf.nessuno, so the view model must emit exactly that translated string for the none state.
    val impegnoOn = impegno != tr("pf.nessuno")

    // Each section is its own item, so they appear top to bottom in this order, 12dp apart.
    LazyColumn(Modifier.fillMaxSize(),
        contentPadding = PaddingValues(start = 16.dp, top = 4.dp, end = 16.dp, bottom = 20.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        item { ProfiloHeader(nome, email) }
        item { ProfiloStats(onOpen, streak, deltaOre, obMese) }
        item { ProfiloImpegno(onOpen, impegnoOn, impegno, guardian) }
        item { ProfiloTokens(onOpen, tokenResidui, token, nWl, ctx) }
        item { ProfiloSeparator() }
        item { ProfiloDevices(dispositivi, onOpen) }
    }
}

@Composable
internal fun Numero(modifier: Modifier, value: String, label: String, color: Color,
                   icon: ImageVector? = null) {
    CardBox(modifier) {
        Column(Modifier.padding(12.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (icon != null) {
                    // The 4dp spacer comes only with the icon, so a card without one starts the
                    // value at the padding.
                    Icon(icon, null, Modifier.size(19.dp), tint = color); Spacer(Modifier.width(4.dp))
                }
                Text(value, color = color, fontSize = 21.sp, fontWeight = FontWeight.Bold, fontFamily = Mono)
            }
            Text(label, color = text2, fontSize = 12.sp, maxLines = 2)
        }
    }
}

@Composable
internal fun Scorciatoia(
    modifier: Modifier,
    value: String,
    label: String,
    color: Color,
    icon: ImageVector? = null,
    hasDot: Boolean = false,
    onClick: () -> Unit
) {
    // clip precedes background and border so both follow the 14dp rounded shape, and clickable
    // precedes padding so the padded area is part of the touch target.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(14.dp))
            .background(card)
            .border(1.dp, borderCol, RoundedCornerShape(14.dp))
            .clickable { onClick() }
            .padding(horizontal = 2.dp, vertical = 10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(6.dp)
    ) {
        Box(
            modifier = Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(11.dp))
                .background(accentSoft),
            contentAlignment = Alignment.Center
        ) {
            if (icon != null) {
                // This wrapper sizes to the 18dp icon because the 11dp dot is smaller, so
                // BottomEnd puts the dot on the icon's corner. The offset then shifts it 5dp right
                // and down without changing layout, so centred in the 34dp tile it ends at 31dp
                // and stays inside.
                Box(contentAlignment = Alignment.TopStart) {
                    Icon(icon, null, Modifier.size(18.dp), tint = color)
                    if (hasDot) {
                        Box(
                            modifier = Modifier
                                .align(Alignment.BottomEnd)
                                .offset(x = 5.dp, y = 5.dp)
                                .size(11.dp)
                                .clip(CircleShape)
                                .background(color),
                            contentAlignment = Alignment.Center
                        ) {
                            Icon(
                                Icons.Filled.Add, null, Modifier.size(9.dp),
                                tint = accentInk
                            )
                        }
                    }
                }
            } else {
                // Without an icon the value text fills the tile instead, and hasDot has no effect.
                Text(value, color = color, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
            }
        }
        Text(
            label,
            color = textPrimary,
            fontSize = 11.5.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center,
            maxLines = 2
        )
    }
}
