package com.galvanix.agent.ui.blocco

import com.galvanix.agent.data.AppEntity

/**
 * has_schedule.
 *
 * Both ends must be set; blank or whitespace-only counts as missing.
 */
internal val BloccoScreenConOrario: (AppEntity) -> Boolean = { a: AppEntity -> a.blockFrom.isNullOrBlank().not() && a.blockTo.isNullOrBlank().not() }
