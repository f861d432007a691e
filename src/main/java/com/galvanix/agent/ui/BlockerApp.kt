package com.galvanix.agent.ui

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Adjust
import androidx.compose.material.icons.filled.BarChart
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material.icons.filled.Person
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material.icons.filled.Shield
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawBehind
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.LiveState
import com.galvanix.agent.data.Offline
import com.galvanix.agent.ui.blocco.BloccoScreen
import com.galvanix.agent.ui.components.Uscita
import com.galvanix.agent.ui.cosa.ShortReelScreen
import com.galvanix.agent.ui.editor.BulkEditScreen
import com.galvanix.agent.ui.editor.FocusScreen
import com.galvanix.agent.ui.editor.NuovoBloccoScreen
import com.galvanix.agent.ui.editor.NuovoObiettivoScreen
import com.galvanix.agent.ui.i18n.I18n
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.impostazioni.BloccoObiettiviScreen
import com.galvanix.agent.ui.impostazioni.CambiaPasswordScreen
import com.galvanix.agent.ui.impostazioni.EliminaAccountScreen
import com.galvanix.agent.ui.impostazioni.GaranteScreen
import com.galvanix.agent.ui.impostazioni.GeneraleScreen
import com.galvanix.agent.ui.impostazioni.ImpegnoScreen
import com.galvanix.agent.ui.impostazioni.ImpostazioniScreen
import com.galvanix.agent.ui.impostazioni.ObiettiviScreen
import com.galvanix.agent.ui.impostazioni.PermessiScreen
import com.galvanix.agent.ui.impostazioni.PreferenzeScreen
import com.galvanix.agent.ui.impostazioni.PrivacyScreen
import com.galvanix.agent.ui.impostazioni.RinviiScreen
import com.galvanix.agent.ui.impostazioni.SaluteScreen
import com.galvanix.agent.ui.impostazioni.SogliaScreen
import com.galvanix.agent.ui.impostazioni.WhitelistScreen
import com.galvanix.agent.ui.obiettivi.ObiettiviTabScreen
import com.galvanix.agent.ui.profili.ProfiliScreen
import com.galvanix.agent.ui.profilo.ProfiloScreen
import com.galvanix.agent.ui.profilo.StreakScheda
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.amber
import com.galvanix.agent.ui.theme.bg
import com.galvanix.agent.ui.theme.BgGradEnd
import com.galvanix.agent.ui.theme.BgGradStart
import com.galvanix.agent.ui.theme.border2
import com.galvanix.agent.ui.theme.card2
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary
import kotlinx.coroutines.launch

/**
 * List order fixes the pager index: 0 goals, 1 block, 2 statistics, 3 profile. It is also the
 * order BottomNav draws, so the default initialTab of 1 opens the block tab.
 */
internal val TABS = listOf(
    Tab("tab.obiettivi",   Icons.Default.Adjust),
    Tab("tab.blocco",      Icons.Default.Shield),
    Tab("tab.statistiche", Icons.Default.BarChart),
    Tab("tab.profilo",     Icons.Default.Person),
)

/** App con header + 4 tab (swipe nativo) + bottom nav + sottopagine. */
@Composable
fun BlockerApp(initialTab: Int = 1, initialRoute: String? = null, onLogout: () -> Unit = {}) {
    // Scope for launching animateScrollToPage when a bottom nav item is tapped, because that
    // scroll is a suspending call and cannot run directly in an onClick.
    val scope = rememberCoroutineScope()
    // Out-of-range starting tabs are clamped rather than rejected: initialTab 7 opens page 3 and
    // -1 opens page 0. The page count comes from TABS.size, so adding a Tab adds a page.
    val pager = rememberPagerState(initialPage = initialTab.coerceIn(0, TABS.lastIndex), pageCount = PagerPageCount)
    // Stack di sottopagine: si impila (back torna alla precedente), non sostituisce.
    val stack = remember { mutableStateListOf<String>().apply { if (initialRoute != null) add(initialRoute) } }
    // Controls the streak sheet composed at the top of the Column; tapping the flame pill sets it
    // and the sheet's onDismiss clears it.
    var showStreak by remember { mutableStateOf(false) }   // scheda Giorni fila al tap su 🔥
    // The top of the stack is the subpage being shown; null means the tabs are visible. Every
    // header, back, swipe and bottom nav decision below derives from this one value.
    val route = stack.lastOrNull()
    // When true, this swaps TopBar for HeaderBack, enables BackHandler, disables pager swiping and
    // hides BottomNav.
    val inSub = route != null
    // Remembered so the lambda passed to every screen keeps one identity across recompositions. It
    // only appends to the remembered stack, so the same list instance is always the one mutated.
    val open = remember<(String) -> Unit> { { stack.add(it) } }

    // Enabled only while a subpage is open, so on the tabs themselves system back falls through to
    // the default handling. The pop runs inside Uscita.prova's block, the same path as the header
    // arrow, and the emptiness check keeps removeAt from ever getting index -1.
    BackHandler(enabled = inSub) { Uscita.prova { if (stack.isNotEmpty()) stack.removeAt(stack.lastIndex) } }

    // An end point with an infinite y is resolved by Compose to the bottom of the drawing area, so
    // this paints a top-to-bottom gradient whatever the screen height.
    Box(modifier = Modifier.fillMaxSize().drawBehind { drawRect(Brush.linearGradient(listOf(BgGradStart, BgGradEnd), start = Offset.Zero, end = Offset(0f, Float.POSITIVE_INFINITY))) }) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The sheet's link pushes "andamento:fila" directly onto the stack, which SubScreen
            // turns into an AndamentoScreen receiving "fila".
            if (showStreak) StreakScheda(onDismiss = { showStreak = false }, onAndamento = { stack.add("andamento:fila") })
            // HeaderBack takes its title from titleOf, so any route shown in SubScreen needs
            // either a titleOf case or an acceptable capitalised fallback.
            if (route == null) TopBar(page = pager.currentPage, onStreak = { showStreak = true }, onGear = { open("impostazioni") })
            else HeaderBack(title = titleOf(route), onBack = {
                Uscita.prova { if (stack.isNotEmpty()) stack.removeAt(stack.lastIndex) }
            })

            // weight(1f) gives this box all the height left between the header and the bottom nav;
            // when the nav is hidden on subpages, the box grows to fill that space.
            Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Il pager resta montato (scroll preservato); le sottopagine si sovrappongono con slide.
                val back = remember<() -> Unit> { BlockerAppPopStack(stack) }
                // Swiping is turned off while a subpage covers the pager, so gestures on the
                // overlay cannot move the hidden tabs underneath.
                HorizontalPager(state = pager, modifier = Modifier.fillMaxSize(), userScrollEnabled = !inSub) { page ->
                    // Rimonta le tab al cambio lingua (le stringhe sono calcolate alla composizione).
                    key(I18n.lang) {
                    // Pages 0 to 2 are matched explicitly and else catches page 3, the profile, so
                    // page count and TABS must stay aligned.
                    when (page) {
                        0 -> ObiettiviTabScreen(
                            onNuovoObiettivo = BlockerAppPushNewGoal(open), onPermessi = BlockerAppPushPermissions(open),
                            onEditObiettivo = BlockerAppPushEditGoal(open), onFocus = BlockerAppPushFocus(open))
                        // Every navigation callback from the block tab only pushes a route string;
                        // ids such as a block or app id travel after the colon, for example
                        // "blocco:5".
                        1 -> BloccoScreen(
                            onSoglia = { open("soglia") }, onImpegno = BlockerAppPushCommitment(open), onCosaBloccare = BlockerAppPushWhatFromBlockTab(open), onObiettivi = { open("obiettivi") },
                            onStatsNascoste = { open("stats-nascoste") }, onEditBlocco = BlockerAppPushBlock(open),
                            onOpenApp = BlockerAppPushApp(open), onPermessi = BlockerAppPushPermissions(open),
                            onNuovoBlocco = BlockerAppPushNewBlock(open), onOpenGruppo = BlockerAppPushGroup(open),
                            onUtDetail = BlockerAppPushUtDetail(open), onOpenProfili = BlockerAppPushProfiles(open),
                            onOpenSiti = BlockerAppPushSites(open), onOpenShort = BlockerAppPushShortReel(open))
                        // The statistics tab opens the list of what to block and an item's detail.
                        2 -> com.galvanix.agent.ui.utilizzo.StatisticheScreen(
                            onOpenCosa = BlockerAppPushWhatFromStatsTab(open),
                            onOpenDetail = BlockerAppPushUtDetail(open))
                        else -> ProfiloScreen(onOpen = open)
                    }
                    }
                }
                // Sottopagina: schermata piena sovrapposta al pager.
                AnimatedContent(
                    targetState = (route ?: "") to stack.size,
                    transitionSpec = SubpageSlideTransition,
                    label = "sub",
                ) { (r, _) ->
                    if (r.isNotEmpty()) key(I18n.lang) {
                        // The animated state pairs the route with stack.size, so pushing the same
                        // route twice still counts as a new state and slides in. When the stack
                        // empties, r is null and nothing is drawn, so the outgoing page slides
                        // left and reveals the pager. The opaque bg background hides the pager
                        // beneath the subpage.
                        Box(modifier = Modifier.fillMaxSize().background(bg)) {
                            // The stable open and back lambdas are passed down, so nested screens
                            // can push further routes or pop themselves the same way the header
                            // does.
                            SubScreen(r, push = open, back = back, onLogout = onLogout)
                        }
                    }
                }
            }

            if (route == null) BottomNav(page = pager.currentPage, onSelect = { scope.launch { ScrollToPage(pager, it) } })
        }
    }
}

/**
 * Maps a route string to its screen. Exact routes are compared with ==, and parameterised ones
 * match a prefix whose remainder is handed to the screen, e.g. "device:abc" gives
 * DeviceDetailScreen the id "abc".
 */
@Composable
private fun SubScreen(route: String, push: (String) -> Unit, back: () -> Unit, onLogout: () -> Unit) {
    // Branches are tried top to bottom; the current prefixes do not overlap any exact route
    // ("imp-blocco" does not start with "blocco:"), so their order does not change the result
    // today.
    when {
        route == "cosa" || route == "cosa-siti" -> {
            // Stessa schermata per le due rotte: "cosa-siti" apre il tipo 1.
            val cosaVm: com.galvanix.agent.ui.cosa.CosaBloccareViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
            // Keyed on route, so moving between "cosa" and "cosa-siti" reruns setKind with the new
            // value: 1 for sites, 0 otherwise. Both routes obtain the view model from the same
            // viewModel() call.
            androidx.compose.runtime.LaunchedEffect(route) { cosaVm.setKind(if (route == "cosa-siti") 1 else 0) }
            // Screens opened from here are pushed on top, so back from an app detail returns to
            // this list rather than to the tabs.
            com.galvanix.agent.ui.cosa.CosaBloccareScreen(vm = cosaVm, onOpenDettaglio = BlockerAppPushApp(push), onOpenBulk = BlockerAppPushBulkEdit(push), onBack = back, onOpenGruppo = BlockerAppPushGroup(push))
        }
        // Reached only from the list above through push("bulk-edit"), and closed through the
        // shared back.
        route == "bulk-edit" -> BulkEditScreen(onDone = back)
        // The text after "app:" is passed unchanged as the identifier, so "app:" alone gives an
        // empty string.
        route.startsWith("app:") -> com.galvanix.agent.ui.editor.AppDettaglioScreen(route.removePrefix("app:"), onDone = back)
        // The same id also forms the header title key in titleOf, "gr.n.<id>".
        route.startsWith("gruppo:") -> com.galvanix.agent.ui.cosa.GruppoScreen(route.removePrefix("gruppo:"), onDone = back)
        // Without an editId the screen creates a new block; the next branch reuses it for editing.
        route == "nuovo-blocco" -> NuovoBloccoScreen(onDone = back)
        // Passing the id after "blocco:" as editId switches the same screen to editing an
        // existing block.
        route.startsWith("blocco:") -> NuovoBloccoScreen(onDone = back, editId = route.removePrefix("blocco:"))
        route == "nuovo-obiettivo" -> NuovoObiettivoScreen(onDone = back)
        // Takes the goal id from the route; titleOf gives it the edit-goal header.
        route.startsWith("edit-obiettivo:") -> com.galvanix.agent.ui.editor.ModificaObiettivoScreen(route.removePrefix("edit-obiettivo:"), onDone = back)
        // Receives no back or push callbacks, so leaving it relies on the header arrow or system
        // back.
        route == "permessi" -> PermessiScreen()
        route == "soglia" -> SogliaScreen(onDone = back)
        // Screens given onNav = push can open further subpages by route name, each stacking on top
        // of this one.
        route == "impegno" -> ImpegnoScreen(onOpen = push)
        route == "imp-blocco" -> BloccoObiettiviScreen(onOpen = push)
        route == "salute" -> SaluteScreen(onOpen = push)
        route == "short-reel" -> ShortReelScreen()
        route == "obiettivi" -> ObiettiviScreen()
        // "esci" is intercepted here and never pushed: it calls onLogout instead, and every other
        // route from settings is stacked normally.
        route == "impostazioni" -> ImpostazioniScreen(onOpen = { if (it == "esci") onLogout() else push(it) })
        route == "imp-generale" -> GeneraleScreen()
        route == "preferenze" -> PreferenzeScreen()
        route == "whitelist" -> WhitelistScreen()
        route == "focus" -> FocusScreen(onDone = back)
        route == "imp-rinvii" -> RinviiScreen()
        // Each device row pushes "device:<id>", handled by the next branch.
        route == "dispositivi" -> com.galvanix.agent.ui.impostazioni.DispositiviScreen(onOpenDevice = { push("device:$it") })
        route.startsWith("device:") -> com.galvanix.agent.ui.impostazioni.DeviceDetailScreen(route.removePrefix("device:"), onDone = back)
        // The text after "andamento:" selects what the screen charts; the streak sheet passes
        // "fila".
        route.startsWith("andamento:") -> com.galvanix.agent.ui.profilo.AndamentoScreen(route.removePrefix("andamento:"))
        route == "imp-privacy" -> PrivacyScreen(onOpen = push)
        route == "stats-nascoste" -> com.galvanix.agent.ui.utilizzo.StatsNascosteScreen()
        route == "ut-detail" -> com.galvanix.agent.ui.utilizzo.UtilizzoDetailScreen(onDone = back, onOpenApp = BlockerAppPushApp(push))
        route == "garante" -> GaranteScreen()
        // Account deletion ends in the same onLogout callback as the settings logout entry.
        route == "elimina-account" -> EliminaAccountScreen(onDeleted = onLogout)
        route == "cambia-password" -> CambiaPasswordScreen()
        route == "profili" -> ProfiliScreen()
        // The profile can also be opened as a subpage, where its links push onto the stack instead
        // of switching tabs. Any route with no branch falls to a
        // Placeholder titled by titleOf.
        route == "profilo" -> ProfiloScreen(onOpen = push)
        else -> Placeholder(titleOf(route))
    }
}

/**
 * Builds the header title from the route, checking prefixed routes first. "gruppo:7" becomes
 * tr("gr.n.7"); an unknown route such as "xyz" shows "Xyz".
 */
private fun titleOf(route: String): String = when {
    route.startsWith("gruppo:") -> tr("gr.n.${route.removePrefix("gruppo:")}")
    route.startsWith("app:") -> tr("ttl.dettaglioApp")
    route.startsWith("blocco:") -> tr("ttl.modificaBlocco")
    route.startsWith("edit-obiettivo:") -> tr("ttl.modificaObiettivo")
    route.startsWith("device:") -> tr("ttl.dispositivo")
    route.startsWith("andamento:") -> tr("an.titolo")
    route == "whitelist" -> tr("ttl.whitelist")
    route == "nuovo-blocco" -> tr("ttl.nuovoBlocco")
    route == "preferenze" -> tr("ttl.preferenze")
    route == "imp-blocco" -> tr("ttl.impBlocco")
    route == "nuovo-obiettivo" -> tr("ttl.nuovoObiettivo")
    route == "salute" -> tr("ttl.salute")
    route == "soglia" -> tr("ttl.soglia")
    // Both variants of the list screen share one title, matching SubScreen drawing one screen for
    // both.
    route == "cosa" || route == "cosa-siti" -> tr("nr.titolo")
    route == "cambia-password" -> tr("ttl.cambiaPassword")
    route == "ut-detail" -> tr("ttl.utDetail")
    route == "imp-rinvii" -> tr("ttl.impRinvii")
    route == "imp-generale" -> tr("ttl.impGenerale")
    route == "profili" -> tr("pro.titolo")
    route == "profilo" -> tr("tab.profilo")
    route == "garante" -> tr("ttl.garante")
    route == "esci" -> tr("ttl.esci")
    route == "focus" -> tr("ttl.focus")
    route == "impostazioni" -> tr("ttl.impostazioni")
    route == "elimina-account" -> tr("ttl.eliminaAccount")
    route == "permessi" -> tr("ttl.permessi")
    route == "dispositivi" -> tr("ttl.dispositivi")
    route == "imp-privacy" -> tr("ttl.impPrivacy")
    route == "stats-nascoste" -> tr("ttl.statsNascoste")
    route == "bulk-edit" -> tr("ttl.bulkEdit")
    route == "short-reel" -> tr("ttl.shortReel")
    route == "impegno" -> tr("ttl.impegno")
    route == "obiettivi" -> tr("ttl.obiettivi")
    else -> route.replaceFirstChar { it.uppercase() }
}

@Composable
private fun TopBar(page: Int, onStreak: () -> Unit, onGear: () -> Unit) {
    // Obtains the profile view model through viewModel(), so only the streak number and its
    // refresh are used here.
    val streakVm: com.galvanix.agent.ui.profilo.ProfiloViewModel = androidx.lifecycle.viewmodel.compose.viewModel()
    val streak by streakVm.streak.collectAsState()
    // Reruns each time the current page changes, so swiping or tapping to another tab re-fetches
    // the streak count.
    androidx.compose.runtime.LaunchedEffect(page) { streakVm.refresh() }   // tenuto sincronizzato
    val thr by LiveState.unlockThreshold.collectAsState()
    val offline by Offline.attivo.collectAsState()
    // page is the pager's current page, always between 0 and 3, so the index cannot go out of
    // range.
    val title = tr(TABS[page].key)
    // Only when offline is the translated label shown; if that translation is empty the filter
    // drops it, sub stays empty and the second line is not drawn.
    val sub = if (offline) listOf(tr("hd.offline")).filter { it.isNotEmpty() }.joinToString(" · ") else ""
    Row(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(start = 20.dp, top = 14.dp, end = 16.dp, bottom = 12.dp), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            Text(title, color = textPrimary, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.4).sp)
            if (sub.isNotEmpty()) Text(sub, color = text2, fontSize = 13.5.sp)
        }
        // Slot top-right di altezza fissa: i due contenuti (ingranaggio / "🔥 N") hanno
        // altezze diverse, così il titolo non sfarfalla cambiando tab.
        Box(modifier = Modifier.height(44.dp), contentAlignment = Alignment.Center) { if (TABS[page].key == "tab.profilo") {
            // A 44dp square exactly fills the fixed-height slot; tapping it pushes "impostazioni"
            // through onGear.
            Box(modifier = Modifier.size(44.dp).clip(RoundedCornerShape(14.dp)).background(card2).clickable(onClick = onGear), contentAlignment = Alignment.Center) {
                Icon(Icons.Filled.Settings, contentDescription = tr("ttl.impostazioni"), modifier = Modifier.size(20.dp), tint = textPrimary)
            }
        } else {
            // A corner radius far larger than half the height is clamped by the shape, giving a
            // full pill whatever the text width.
            Row(verticalAlignment = Alignment.CenterVertically, modifier = Modifier.clip(RoundedCornerShape(999.dp)).background(amber.copy(alpha = 0.12f)).border(1.dp, amber.copy(alpha = 0.35f), RoundedCornerShape(999.dp)).clickable(onClick = onStreak).padding(horizontal = 12.dp, vertical = 7.dp)) {
                Icon(Icons.Filled.LocalFireDepartment, contentDescription = tr("st.giorniFila"), modifier = Modifier.size(17.dp), tint = amber)
                Spacer(Modifier.width(5.dp))
                Text("$streak", color = amber, fontSize = 15.sp, fontWeight = FontWeight.ExtraBold)
            }
        } }
    }
}

@Composable
private fun HeaderBack(title: String, onBack: () -> Unit) {
    // The fixed 44dp row height matches the top-right slot in TopBar; the small start padding
    // leaves room for the 44dp back button.
    Row(modifier = Modifier.fillMaxWidth().statusBarsPadding().padding(start = 6.dp, top = 14.dp, end = 16.dp, bottom = 12.dp).height(44.dp), verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack, modifier = Modifier.size(44.dp)) { NavBackIcon() }
        Spacer(Modifier.width(4.dp))
        // Long titles, such as translated group names, are cut to one line with an ellipsis so the
        // header keeps its height.
        Text(title, color = textPrimary, fontSize = 28.sp, fontWeight = FontWeight.ExtraBold, letterSpacing = (-0.4).sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
private fun BottomNav(page: Int, onSelect: (Int) -> Unit) {
    // Draws a 1dp separator along the top edge of the bar, at y = 0, inside the bar's own bounds.
    Column(modifier = Modifier.fillMaxWidth().background(card2).drawBehind(BottomNavBorder)) {
        // The navigation bar inset is added below a fixed 60dp row, so on devices with gesture or
        // button bars the whole nav grows taller.
        Row(modifier = Modifier.fillMaxWidth().navigationBarsPadding().height(60.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
            TABS.forEachIndexed { i, t ->
                val on = i == page
                val color = if (on) accent else text3
                // Remembered per position in the loop; because TABS never changes length, each tab
                // keeps its own source across recompositions.
                val src = remember { MutableInteractionSource() }
                // indication = null removes the ripple, so the only visible feedback is the accent
                // colour moving once the pager reaches the new page.
                Column(
                    modifier = Modifier.clickable(interactionSource = src, indication = null) { onSelect(i) }.padding(horizontal = 6.dp, vertical = 8.dp),
                    horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(5.dp),
                ) {
                    Icon(t.icon, contentDescription = tr(t.key), modifier = Modifier.size(23.dp), tint = color)
                    Text(tr(t.key), color = color, fontSize = 11.sp, fontWeight = FontWeight.SemiBold)
                }
            }
        }
    }
}

@Composable
private fun Placeholder(name: String) {
    Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
        // The route's title is passed as an argument to the "nav.inArrivo" string.
        Text(tr("nav.inArrivo", name), color = text3, fontSize = 14.sp)
    }
}

/** "al 20" / "all'80" in italiano; nelle altre lingue solo il numero. */
fun alPercento(n: Int): String = if (I18n.lang != "it") "$n"
    else (if (n.toString().startsWith("8") || n == 1 || n == 11 || n in 1100..1199) "all'" else "al ") + "$n"
