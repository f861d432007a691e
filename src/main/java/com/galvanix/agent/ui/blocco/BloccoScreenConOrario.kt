package com.galvanix.agent.ui.blocco

import com.galvanix.agent.data.AppEntity

/** has_schedule. */
internal object BloccoScreenConOrario : (AppEntity) -> Boolean {
    /**
     * Both ends must be set; blank or whitespace-only counts as missing.
     */
    override fun invoke(a: AppEntity): Boolean = a.blockFrom.isNullOrBlank().not() && a.blockTo.isNullOrBlank().not()
  }
