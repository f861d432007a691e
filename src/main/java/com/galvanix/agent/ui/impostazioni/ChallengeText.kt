/*
 * Composable content that shows the challenge JSON's text field in small monospace type in the
 * primary colour.
 */
package com.galvanix.agent.ui.impostazioni

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.sp
import com.galvanix.agent.ui.theme.Mono
import com.galvanix.agent.ui.theme.textPrimary
import org.json.JSONObject

internal class ChallengeText(private val c: JSONObject) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        // optString gives an empty string when the key is missing, so there is no exception.
        Text(c.optString("text"), color = textPrimary, fontSize = 12.sp, fontFamily = Mono)
    }
}
