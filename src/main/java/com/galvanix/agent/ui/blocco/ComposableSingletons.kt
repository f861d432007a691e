/*
 * Holds capture-free composable lambdas, each of which resolves a translation key through tr and
 * renders it. Because they are object-level vals, callers reuse one instance instead of building
 * new lambdas.
 */
package com.galvanix.agent.ui.blocco

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr

// Composable lambdas without captures, shared by BloccoScreen.
internal object `ComposableSingletons$BloccoScreenKt` {
  /**
   * Lambdas 1 to 4 use LazyItemScope as receiver, so they serve as lazy list item content.
   */
  internal val lambda_1: @Composable LazyItemScope.() -> Unit = {
    Muted(tr("bl.vuotoRegole"))
  }
  /**
   * GruppoTitolo receives an empty string as its second argument in all three headers.
   */
  internal val lambda_2: @Composable LazyItemScope.() -> Unit = {
    GruppoTitolo(tr("bl.orari"), "")
  }
  internal val lambda_3: @Composable LazyItemScope.() -> Unit = {
    GruppoTitolo(tr("bl.limiti"), "")
  }
  internal val lambda_4: @Composable LazyItemScope.() -> Unit = {
    GruppoTitolo(tr("bl.sempre"), "")
  }
  /**
   * Lambdas 5 to 8 run in ColumnScope and each renders one Tag.
   */
  internal val lambda_5: @Composable ColumnScope.() -> Unit = {
    Tag(tr("bl.tagSito"))
  }
  internal val lambda_6: @Composable ColumnScope.() -> Unit = {
    Tag(tr("bl.tagInApp"))
  }
  internal val lambda_7: @Composable ColumnScope.() -> Unit = {
    Tag(tr("bl.tagObiettivi"))
  }
  /**
   * Uses the same key as lambda_7, so both render identical text.
   */
  internal val lambda_8: @Composable ColumnScope.() -> Unit = {
    Tag(tr("bl.tagObiettivi"))
  }
}
