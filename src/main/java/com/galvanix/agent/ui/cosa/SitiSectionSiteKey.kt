/*
 * Key function mapping each SiteEntity to its id, so equal ids give equal keys.
 */
package com.galvanix.agent.ui.cosa

import com.galvanix.agent.data.SiteEntity

internal val SitiSectionSiteKey: (SiteEntity) -> Any = { it: SiteEntity -> it.id }
