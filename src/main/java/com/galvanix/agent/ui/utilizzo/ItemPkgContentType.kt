/*
 * Uses the app's package as the lazy-list content type of its row.
 */
package com.galvanix.agent.ui.utilizzo

internal fun UtilizzoViewModel.Item.pkgContentType(): Any = pkg
