/*
 * Keeps a fixed catalogue of goal categories and resolves a key to its category, localized name or
 * unit. Labels and units are stored as translation keys and only go through tr at lookup time, so
 * the text follows the current language. Unknown keys fall back instead of failing.
 */
package com.galvanix.agent.ui.obiettivi

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AutoStories
import androidx.compose.material.icons.filled.CleaningServices
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.FitnessCenter
import androidx.compose.material.icons.filled.MenuBook
import androidx.compose.material.icons.filled.Palette
import androidx.compose.material.icons.filled.SelfImprovement
import androidx.compose.material.icons.filled.Translate
import androidx.compose.material.icons.filled.Work
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import com.galvanix.agent.ui.i18n.tr

/** Categorie predefinite + utilità per nome/unità localizzati. */
object ObCategories {
    /**
     * Short helper that keeps each catalogue row on one line.
     */
    private fun c(key: String, label: String, unit: String, icon: ImageVector, color: Color, bg: Color) =
        ObCategory(key, label, unit, icon, color, bg)

    /**
     * The order here is the order callers see when they iterate all. Every entry currently uses
     * oc.sessioni as its unit key.
     */
    val all = listOf(
        c("studio", "ocat.studio", "oc.sessioni", Icons.Default.MenuBook, Color(0xFFA594FF), Color(0xFF1F1830)),
        c("lettura", "ocat.lettura", "oc.sessioni", Icons.Default.AutoStories, Color(0xFFFFB347), Color(0xFF241A0F)),
        c("lingue", "ocat.lingue", "oc.sessioni", Icons.Default.Translate, Color(0xFF3DD6C8), Color(0xFF12211F)),
        c("lavoro", "ocat.lavoro", "oc.sessioni", Icons.Default.Work, Color(0xFF7C9CFF), Color(0xFF141A2E)),
        c("meditazione", "ocat.meditazione", "oc.sessioni", Icons.Default.SelfImprovement, Color(0xFF3DFFA0), Color(0xFF0F2119)),
        c("sport", "ocat.sport", "oc.sessioni", Icons.Default.FitnessCenter, Color(0xFFFF6B82), Color(0xFF2A1118)),
        c("creativita", "ocat.creativita", "oc.sessioni", Icons.Default.Palette, Color(0xFFE08CFF), Color(0xFF24132B)),
        c("faccende", "ocat.faccende", "oc.sessioni", Icons.Default.CleaningServices, Color(0xFF9AA0B5), Color(0xFF1A1B22)),
        c("custom", "ocat.custom", "oc.sessioni", Icons.Default.Edit, Color(0xFF8888AA), Color(0xFF1B1B26)),
    )

    /**
     * Keys must be unique: for a duplicate key, associateBy keeps only the last entry.
     */
    private val byKey = all.associateBy { it.key }

    /**
     * Returns null for any key outside the catalogue, including "focus".
     */
    fun get(key: String): ObCategory? = byKey[key]

    /** Nome localizzato: etichetta della categoria predefinita; "focus" → "ocat.focus"; altrimenti la chiave stessa. */
    fun label(key: String): String = tr(when {
        // A catalogue key yields its stored translation key, e.g. "sport" → tr("ocat.sport").
        byKey[key] != null -> byKey[key]!!.label
        // "focus" has a label but no catalogue entry, so get("focus") is null. Any other key, e.g.
        // "yoga", goes to tr unchanged as tr("yoga").
        key == "focus" -> "ocat.focus"
        else -> key
    })

    /** Unità localizzata della categoria, "oc.sessioni" se la chiave non è nota. */
    fun unit(key: String): String = tr(byKey[key]?.unit ?: "oc.sessioni")
}
