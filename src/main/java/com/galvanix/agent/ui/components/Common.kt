/*
 * Shared Compose building blocks for the app's screens: section labels, muted text, bordered
 * cards, list rows, letter and icon avatars, tappable badge rows, status banners, device badges
 * and a secondary button. Colours, borders and text styles come from theme values, so changing the
 * theme restyles every caller. IconAvatar picks one of three looks in order: a base64 app icon
 * decoded through decodeIcon and the shared iconCache, then a bitmap from Favicon.ricorda for the
 * derived domain, then an initial-letter tile matching Avatar. The only state here is the
 * remembered bitmap and the process-wide icon cache.
 */
package com.galvanix.agent.ui.components

import android.graphics.BitmapFactory
import android.util.Base64
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.KeyboardArrowRight
import androidx.compose.material.icons.filled.Computer
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.theme.Fs
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.border2
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.card2
import com.galvanix.agent.ui.theme.deviceColor
import com.galvanix.agent.ui.theme.green
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary
import java.util.concurrent.ConcurrentHashMap

// ── Componenti comuni: riga, card, avatar ───────────────────────────────────


/** Etichetta di sezione: maiuscolo, secondaria, piccola (Fs.section). */
@Composable
fun Sezione(text: String, modifier: Modifier = Modifier) {
    // The caller's modifier comes first and this padding is appended, so any padding the caller
    // passes sits outside this 6dp top and 2dp bottom spacing.
    Text(
        text.uppercase(),
        style = Fs.section,
        color = text2,
        modifier = modifier.padding(top = 6.dp, bottom = 2.dp),
    )
}

/**
 * Secondary-coloured body text for placeholder messages, with 8dp vertical padding added after the
 * caller's modifier.
 */
@Composable
fun Muted(text: String, modifier: Modifier = Modifier) {
    Text(text, style = Fs.body, color = text3, modifier = modifier.padding(vertical = 8.dp))
}

/**
 * Rounded card container whose children stack vertically, because content runs in a Column scope.
 */
@Composable
fun CardBox(
    modifier: Modifier = Modifier,
    content: @Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit,
) {
    // Order matters: clipping before the background keeps the fill inside the 18dp corners, and
    // the 4dp padding comes last so it lies inside the border rather than around it.
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(18.dp))
            .background(card)
            .border(1.dp, borderCol, RoundedCornerShape(18.dp))
            .padding(vertical = 4.dp),
        content = content,
    )
}

/**
 * Riga standard (titolo + sottotitolo + slot destro opzionale).
 * A sinistra mostra lo slot `leading` se presente, altrimenti
 * l'avatar-lettera di `leadingLetter`.
 */
@Composable
fun Riga(
    title: String,
    sub: String? = null,
    leadingLetter: String? = null,
    trailing: (@Composable () -> Unit)? = null,
    modifier: Modifier = Modifier,
    leading: (@Composable () -> Unit)? = null,
) {
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 14.dp, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // leading wins when both are given; with neither, no spacer is added and the text starts
        // at the row's own padding.
        when {
            leading != null -> {
                leading()
                Spacer(Modifier.width(12.dp))
            }
            leadingLetter != null -> {
                Avatar(leadingLetter)
                Spacer(Modifier.width(12.dp))
            }
        }
        // Weight 1f takes all leftover width, which pushes the trailing slot to the right edge and
        // makes long titles yield space instead of the trailing content.
        Column(Modifier.weight(1f)) {
            Text(title, style = Fs.row, color = textPrimary)
            sub?.let { Text(it, style = Fs.sub, color = text2) }
        }
        // The 8dp gap is added only with a trailing slot, so rows without one don't end in empty
        // space.
        if (trailing != null) {
            Spacer(Modifier.width(8.dp))
            trailing()
        }
    }
}

/** Avatar quadrato con iniziale. */
@Composable
fun Avatar(name: String) {
    Box(
        Modifier
            .size(34.dp)
            .clip(RoundedCornerShape(9.dp))
            .background(card2)
            .border(1.dp, border2, RoundedCornerShape(9.dp)),
        contentAlignment = Alignment.Center,
    ) {
        // Only the first character is shown, uppercased; an empty name gives an empty tile.
        Text(
            name.take(1).uppercase(),
            fontSize = 15.sp,
            fontWeight = FontWeight.Bold,
            color = text2,
        )
    }
}

/**
 * Cache delle icone già decodificate, indicizzate per la stringa base64,
 * così la stessa icona non viene decodificata a ogni ricomposizione.
 * Oltre le 1000 voci non si aggiungono altre icone.
 */
private val iconCache = ConcurrentHashMap<String, ImageBitmap>()

/**
 * Returns null for null or blank input, for text the base64 decoder rejects (its exception is
 * caught below) and for bytes BitmapFactory cannot read (it returns null).
 */
private fun decodeIcon(icon: String?): ImageBitmap? {
    if (icon.isNullOrBlank()) return null
    // A cache hit skips both base64 and bitmap decoding.
    iconCache[icon]?.let { return it }
    val decoded = try {
        val bytes = Base64.decode(icon, Base64.DEFAULT)
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size)?.asImageBitmap()
    } catch (e: Exception) {
        null
    }
    // Solo le icone decodificate con successo finiscono in cache.
    if (decoded != null && iconCache.size < 1000) iconCache[icon] = decoded
    return decoded
}

/**
 * Mostra l'icona dell'app (base64) se presente; altrimenti la stessa
 * iniziale del testo usata dall'`Avatar`. La forma è un quadrato
 * arrotondato.
 *
 * Se l'icona manca, tenta il favicon di `domain` (vedi [Favicon]).
 */
@Composable
fun IconAvatar(
    icon: String?,
    name: String,
    size: Dp = 34.dp,
    domain: String? = Favicon.dominioDa(name),
) {
    // Keyed on icon, so decoding runs again only when the icon string changes; a repeated string
    // then costs one map lookup.
    val bitmap = remember(icon) { decodeIcon(icon) }
    // The favicon is consulted only when there is no usable app icon and a domain is known.
    val fav = if (bitmap == null && domain != null) Favicon.ricorda(domain) else null
    // Small avatars get tighter corners: at the default 34dp the radius is 9dp, at 24dp it is 7dp.
    val shape = RoundedCornerShape(if (size < 30.dp) 7.dp else 9.dp)
    when {
        bitmap != null -> Image(
            bitmap,
            null,
            Modifier
                .size(size)
                .clip(shape),
        )
        // The favicon sits on white with padding of one seventh of the size; at 34dp that is about
        // 4.9dp per side, leaving roughly 24dp for the image.
        fav != null -> Box(
            Modifier
                .size(size)
                .clip(shape)
                .background(Color.White)
                .padding((size / 7)),
            contentAlignment = Alignment.Center,
        ) {
            Image(
                fav, null,
                Modifier.matchParentSize(),
            )
        }
        else -> Box(
            Modifier
                .size(size)
                .clip(shape)
                .background(card2)
                .border(1.dp, border2, shape),
            contentAlignment = Alignment.Center,
        ) {
            // Font size scales with the tile: 0.44 × 34 gives about 15sp, matching Avatar's fixed
            // 15sp at the default size.
            Text(
                name.take(1).uppercase(),
                fontSize = (size.value * 0.44f).sp,
                fontWeight = FontWeight.Bold,
                color = text2,
            )
        }
    }
}

/**
 * Riga con icona tonale, titolo, valore opzionale e chevron. Tap ⇒ onClick.
 */
@Composable
fun BadgeRow(
    icon: ImageVector,
    color: Color,
    title: String,
    value: String = "",
    sub: String? = null,
    onClick: () -> Unit,
) {
    // clickable comes before padding, so the whole padded row reacts to taps, not just its
    // content.
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(card2),
            contentAlignment = Alignment.Center,
        ) {
            Icon(icon, null, Modifier.size(18.dp), tint = color)
        }
        Spacer(Modifier.width(13.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Medium)
            if (sub != null) Text(sub, color = text2, fontSize = 12.5.sp)
        }
        // An empty value hides both the text and its spacer; the chevron below is always shown.
        if (value.isNotEmpty()) {
            Text(value, color = text2, fontSize = 13.sp)
            Spacer(Modifier.width(6.dp))
        }
        Icon(Icons.AutoMirrored.Filled.KeyboardArrowRight, null, Modifier.size(18.dp), tint = text3)
    }
}

/** Banner grande di stato (verde se `good`, altrimenti rosso). */
@Composable
fun Banner(title: String, sub: String, good: Boolean) {
    // One colour choice drives both the 12% fill and the 40% border, so both switch together with
    // good.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background((if (good) green else red).copy(alpha = 0.12f))
            .border(1.dp, (if (good) green else red).copy(alpha = 0.4f), RoundedCornerShape(16.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        Text(title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        // An empty sub is dropped, leaving only the title inside the padding.
        if (sub.isNotEmpty()) Text(sub, color = text2, style = Fs.sub)
    }
}

/**
 * Badge con icona del tipo di dispositivo su fondo tonale (monitor per
 * Windows, smartphone per il resto).
 */
@Composable
fun DeviceBadge(platform: String) {
    // The tint comes from deviceColor for the same platform string and is reused at 16% alpha for
    // the background.
    val c = deviceColor(platform)
    Box(
        Modifier.size(38.dp).clip(RoundedCornerShape(11.dp)).background(c.copy(alpha = 0.16f)),
        contentAlignment = Alignment.Center,
    ) {
        // The comparison is exact and case-sensitive, so only the lowercase "windows" gets the
        // monitor icon and every other value gets the smartphone.
        Icon(
            if (platform == "windows") Icons.Default.Computer else Icons.Default.PhoneAndroid,
            null, Modifier.size(20.dp), tint = c,
        )
    }
}

/** Pulsante piatto con bordo e testo in accento (azione secondaria). */
@Composable
fun PulsanteSecondario(text: String, modifier: Modifier = Modifier, onClick: () -> Unit) {
    // clickable is applied after clip, so the touch ripple follows the 16dp rounded corners;
    // height stays fixed at 50dp whatever the text size.
    Box(
        modifier
            .fillMaxWidth()
            .height(50.dp)
            .clip(RoundedCornerShape(16.dp))
            .background(card)
            .border(1.dp, borderCol, RoundedCornerShape(16.dp))
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // Only the text carries the accent colour; background and border reuse the card theme
        // values.
        Text(text, color = accent, fontSize = 14.sp, fontWeight = FontWeight.ExtraBold)
    }
}
