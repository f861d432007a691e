/*
 * Shows Sezione with the text tr returns for "an.inParte", usable only inside lazy-list item
 * content.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Sezione
import com.galvanix.agent.ui.i18n.tr

@Composable
fun LazyItemScope.AndamentoInParteHeader() { Sezione(tr("an.inParte")) }
