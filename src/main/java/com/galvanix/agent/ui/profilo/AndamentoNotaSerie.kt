/*
 * Shows Muted with the text tr returns for "an.notaSerie", callable only from within a lazy-list
 * item.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr

@Composable
fun LazyItemScope.AndamentoNotaSerie() { Muted(tr("an.notaSerie")) }
