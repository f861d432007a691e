/*
 * Shows a card naming the current unlock method and, depending on that method, the controls that
 * drive its unlock. The card reads the method, challenge and answer states, and its buttons get
 * handler objects built from those states, the repository, the scope and the reload counter.
 * ImpegnoUnlockFlow.complete is the final step: it posts an optional token, pulls on success and
 * clears the challenge and answer. In every case it then sets the message and increments reload.
 */
package com.galvanix.agent.ui.impostazioni

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.text.selection.SelectionContainer
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.galvanix.agent.data.BlockerRepository
import com.galvanix.agent.ui.components.CardBox
import com.galvanix.agent.ui.components.FieldText
import com.galvanix.agent.ui.components.GhostButton
import com.galvanix.agent.ui.components.Muted
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.textPrimary
import kotlinx.coroutines.CoroutineScope
import org.json.JSONObject

@Composable
internal fun LazyItemScope.ImpegnoMethodCard(
    method: MutableState<String>,
    ctx: Context,
    scope: CoroutineScope,
    msg: MutableState<String?>,
    repo: BlockerRepository,
    challenge: MutableState<JSONObject?>,
    answer: MutableState<String>,
    reload: MutableIntState,
) {
    CardBox {
        Column(
            modifier = Modifier.padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The method value is spliced into the key, so "cooldown" gives "im.m.cooldown", and
            // that translation is passed into the "im.metodoAttuale" text.
            Text(
                tr("im.metodoAttuale", tr("im.m." + method.value)),
                color = textPrimary,
                fontSize = 14.sp,
                fontWeight = FontWeight.SemiBold,
            )
            // The subtitle key adds "Sub" to the same key, for example "im.m.guardianSub".
            Muted(tr("im.m." + method.value + "Sub"))

            // Any method other than these four shows only the title and subtitle.
            when (method.value) {
                "guardian" -> Muted(tr("im.soloGarante"))
                "random_text" -> {
                    val ch = challenge.value
                    // The copy field appears only if the challenge has a "text" field; a null
                    // challenge, or one without "text", shows the generate button instead.
                    if (ch != null && ch.has("text")) {
                        // Testo selezionabile, per "copia-incolla" (sola lettura).
                        SelectionContainer {
                            Text(ch.optString("text"))
                        }
                        // remember has no keys, so one AnswerChange is kept across recompositions,
                        // bound to the answer state from the first composition.
                        val onAnswerChange = remember { AnswerChange(answer) }
                        FieldText(answer.value, onAnswerChange, tr("im.ricopia"), "")
                        GhostButton(
                            tr("im.conferma"),
                            onClick = ChallengeSubmit(scope, answer, repo, challenge, msg, reload),
                        )
                    } else {
                        GhostButton(
                            tr("im.generaTesto"),
                            onClick = UnlockStartAction(scope, repo, challenge),
                        )
                    }
                }
                "cooldown" -> {
                    val ch = challenge.value
                    // Without a challenge only the start button is shown, so confirming is not
                    // possible yet.
                    if (ch == null) {
                        GhostButton(
                            tr("im.avviaAttesa"),
                            onClick = UnlockStartAction(scope, repo, challenge),
                        )
                    } else {
                        val ra0 = ch.optString("ready_at")
                        // Appends "Z" unless the value already ends in "Z" or contains "+", so
                        // whenText always gets a string with a zone marker.
                        val ra = if (ra0.endsWith("Z") || ra0.contains("+")) ra0 else "${ra0}Z"
                        // An ellipsis is shown when whenText returns null.
                        Muted(tr("im.attesaFino", whenText(ra) ?: "…"))
                        GhostButton(
                            tr("im.conferma"),
                            onClick = ChallengeSubmit(scope, answer, repo, challenge, msg, reload),
                        )
                    }
                }
                "charging" -> {
                    // Charging has no start step; confirming goes straight to ChargingCheck, which
                    // also gets the Android context.
                    GhostButton(
                        tr("im.conferma"),
                        onClick = ChargingCheck(ctx, scope, msg, repo, challenge, answer, reload),
                    )
                }
            }
        }
    }
}

/**
 * Stateless completion step shared by the unlock handlers; complete must be called from a
 * coroutine.
 */
internal object ImpegnoUnlockFlow {
    // Completa lo sblocco impegno e, se riuscito, esegue un pull.
    suspend fun complete(
        repo: BlockerRepository,
        challenge: MutableState<JSONObject?>,
        answer: MutableState<String>,
        msg: MutableState<String?>,
        reload: MutableIntState,
        token: String?,
        extraHdrs: Map<String, String> = emptyMap(),
    ) {
        // The body is {"response": token}, or an empty object {} when token is null.
        val body = JSONObject().apply { if (token != null) put("response", token) }.toString()
        val res = repo.postWith("/impegno/unlock/complete", body, extraHdrs)
        // Only the first element of the returned pair decides success.
        val ok = res.first
        // On failure the challenge and answer are left as they were.
        if (ok) {
            repo.pull()
            challenge.value = null
            answer.value = ""
        }
        msg.value = if (ok) tr("im.uscitaOk") else tr("im.uscitaNo")
        // reload is incremented whether or not the unlock succeeded.
        reload.intValue = reload.intValue + 1
    }
}
