/*
 * Delegates to ScalaScudi and exposes it as a LazyItemScope extension for lazy-list item blocks.
 */
package com.galvanix.agent.ui.profilo

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

@Composable
fun LazyItemScope.AndamentoScalaScudi() { ScalaScudi() }
