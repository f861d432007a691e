/*
 * Places the limit cards for one lazy list item inside a CardBox, where LimitCardsContent lists
 * groups with a limit before apps with a limit.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.galvanix.agent.data.AppEntity
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.cosa.Gruppo

@Composable
internal fun LazyItemScope.LimitItemContent(
    grLimite: List<Gruppo>,
    conLimite: List<AppEntity>,
    selMode: MutableState<Boolean>,
    onOpenGruppo: (String) -> Unit,
    iconByPkg: Map<String, String>,
    onOpenApp: (String) -> Unit,
    sel: MutableState<Set<String>>,
    tieni: (String) -> Unit,
    aperture: Map<String, Int>,
    usoMs: MutableState<Map<String, Long>>,
) {
        CardBox {
            // Arguments are forwarded in the same order, and usoMs stays a MutableState so usage
            // updates reach LimiteValoreContent.
            LimitCardsContent(
                grLimite, conLimite, selMode, onOpenGruppo, iconByPkg, onOpenApp, sel, tieni, aperture, usoMs,
            )
        }
    }
