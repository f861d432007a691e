package com.galvanix.agent.ui.cosa

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.galvanix.agent.data.InstalledAppEntity

/** Assicura le app scelte e poi apre la singola app oppure, con più app,
 *  la modifica di gruppo in modalità selezione. */
internal suspend fun cosaBloccareScreenAssicura(
  vm: CosaBloccareViewModel,
  onOpenApp: (String) -> Unit,
  onBulkEdit: () -> Unit,
  installed: State<List<InstalledAppEntity>>,
  scelte: MutableState<Set<String>>,
  busy: MutableState<Boolean>,
) {
  // If two entries share a packageId, the last label wins.
  val labels = installed.value.associate { it.packageId to it.label }
  val creati = vm.assicuraApp(scelte.value, labels)
  // These resets happen for any result count, including zero.
  busy.value = false
  scelte.value = emptySet()
  // With no results, nothing is opened.
  when {
        creati.size == 1 -> onOpenApp(creati.first())
        creati.size > 1 -> {
          // selezione multipla: modifica di gruppo in modalità selezione.
          vm.selectedApps.value = creati.toSet()
          vm.selecting.value = true
          onBulkEdit()
        }
      }
}
