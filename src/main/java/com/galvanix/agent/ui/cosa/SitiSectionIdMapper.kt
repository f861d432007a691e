package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.SiteEntity

internal object SitiSectionIdMapper : Function1<SiteEntity, Any> {
  /**
   * Sites can only be told apart if their ids are distinct.
   */
  override fun invoke(it: SiteEntity): Any = it.id
}
