package com.galvanix.agent

import android.graphics.Rect
import android.view.accessibility.AccessibilityNodeInfo

/**
 * Identifie un feed de vidéos courtes (YouTube Shorts, reels Instagram,
 * TikTok, reels Facebook) dans l'arbre d'accessibilité.
 *
 * IDs de vue connus pour YouTube/Instagram, toute page pour TikTok, et pour
 * Facebook un élément « reel » SÉLECTIONNÉ ou haut d'au moins 60 % de la racine.
 */
object ShortsDetector {

    /** Paquet → type de feed (hors TikTok). */
    private val SOURCE_BY_PKG = mapOf(
        "com.google.android.youtube" to "youtube",
        "com.instagram.android" to "instagram",
        "com.facebook.katana" to "facebook",
    )

    /**
     * isTikTok() also accepts any package starting with "com.zhiliaoapp.".
     */
    private val TIKTOK_PKGS = setOf(
        "com.ss.android.ugc.trill",
        "com.ss.android.ugc.aweme",
        "com.ss.android.ugc.tiktok.lite",
        "com.ss.android.tt.creator",
    )

    private val YT_IDS = listOf(
        "reel_player_page_container", "reel_watch_player",
        "reel_recycler", "reel_watch_fragment_root",
    )
    private val IG_REEL_IDS = listOf("clips_viewer_view_pager", "clips_viewer_container")
    // Pages de discussion/DM : exclues avant la détection des reels.
    private val IG_CHAT_IDS = listOf(
        "direct_inbox_action_bar", "message_thread_container",
        "row_thread_composer_container", "inbox_refreshable_thread_list_recyclerview",
    )

    private fun isTikTok(pkg: String): Boolean =
        pkg.startsWith("com.zhiliaoapp.") || pkg in TIKTOK_PKGS

    /** Type de feed (`youtube`/`instagram`/`facebook`/`tiktok`) ou null. */
    fun sourceFor(pkg: String): String? =
        SOURCE_BY_PKG[pkg] ?: if (isTikTok(pkg)) "tiktok" else null

    /** Texte du nudge selon le type de feed. */
    fun nudgeText(source: String): String = when (source) {
        "tiktok" -> "TikTok bloccato"
        "instagram", "facebook" -> "Reel bloccati"
        else -> "Short bloccati"
    }

    /** Le feed de vidéos courtes est-il affiché ? */
    fun isShortsShowing(root: AccessibilityNodeInfo?, pkg: String): Boolean {
        root ?: return false
        val source = sourceFor(pkg) ?: return false
        return when (source) {
            "youtube" -> hasAnyId(root, pkg, YT_IDS)
            // Toute page TikTok compte comme un flux vidéo.
            "tiktok" -> true
            "instagram" -> !hasAnyId(root, pkg, IG_CHAT_IDS) && hasAnyId(root, pkg, IG_REEL_IDS)
            "facebook" -> isFacebookReel(root)
            else -> false
        }
    }

    private fun hasAnyId(root: AccessibilityNodeInfo, pkg: String, names: List<String>): Boolean {
        for (name in names) {
            val nodes = try {
                // The view ID must be fully qualified as "pkg:id/name". A lookup that throws is
                // treated as not found.
                root.findAccessibilityNodeInfosByViewId("$pkg:id/$name")
            } catch (e: Exception) {
                null
            }
            if (!nodes.isNullOrEmpty()) return true
        }
        return false
    }

    /** Facebook — pas d'ID reels : un élément dont le libellé commence par
     *  « reel » (sélectionné ou haut d'au moins 60 % de la racine), parcours
     *  limité à 3000 nœuds. */
    private fun isFacebookReel(root: AccessibilityNodeInfo): Boolean {
        val screen = Rect()
        root.getBoundsInScreen(screen)
        // Without the floor of 1, a zero-height root would make 0 * 0.6 = 0 and every "reel" node
        // would pass. With a 2000 px root, a node needs at least 1200 px.
        val screenH = screen.height().coerceAtLeast(1)

        // add plus removeFirst gives a breadth-first walk. The 3000-node cap bounds the work, and
        // a tree larger than that returns false.
        val stack = ArrayDeque<AccessibilityNodeInfo>()
        stack.add(root)
        var visited = 0
        while (stack.isNotEmpty() && visited < 3000) {
            visited++
            val node = stack.removeFirst()
            // A blank contentDescription falls back to text. Lowercasing lets "Reels" match, and
            // the prefix test also matches "reels".
            val raw = (node.contentDescription?.toString()?.takeIf { it.isNotBlank() }
                ?: node.text?.toString() ?: "").trim().lowercase()
            if (raw.startsWith("reel")) {
                if (node.isSelected) return true
                val r = Rect()
                node.getBoundsInScreen(r)
                if (r.height() >= screenH * 0.6) return true
            }
            for (i in 0 until node.childCount) {
                // A child that throws or is null is skipped, and the walk continues with its
                // siblings.
                val child = try {
                    node.getChild(i)
                } catch (e: Exception) {
                    null
                }
                if (child != null) stack.add(child)
            }
        }
        return false
    }
}
