/*
 * Callback for unlocking while charging. It asks the system BatteryManager whether the device is
 * charging. If it is, the callback completes the pending challenge with no answer text and an
 * X-Charging header. If not, it only sets a translated message.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import android.os.BatteryManager
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.i18n.tr
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONObject

internal class ChargingCheck(
    private val ctx: Context, private val scope: CoroutineScope,
    private val msg: MutableState<String?>, private val repo: BlockerRepository,
    private val challenge: MutableState<JSONObject?>, private val answer: MutableState<String>,
    private val reload: MutableIntState
) : () -> Unit {
    override fun invoke() {
        val bm = ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        // Returns before launching anything, so the challenge and reload state stay untouched when
        // the device is not charging.
        if (!bm.isCharging) { msg.value = tr("im.inCaricaNo"); return }
        // Completes the challenge without an answer, flagging the device as charging
        scope.launch {
            ImpegnoUnlockFlow.complete(repo, challenge, answer, msg, reload, null, mapOf("X-Charging" to "1"))
        }
    }
}
