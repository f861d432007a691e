/*
 * Renders the onboarding account step as one composable whose form changes with a mode: register,
 * sign in, code entry, forgotten password, reset, or linking Google to a password. Each form value
 * lives in a remembered MutableState holder. The holders themselves, not their delegated values,
 * are passed to suspend helpers, so those helpers can read and change the mode, the fields and the
 * error from a coroutine. Every control that starts suspend work goes through esegui, which lets
 * only one such job run at a time. On first composition the auth config is loaded, and if Config
 * reports a session, automatic access is attempted. googleIdToken is a separate helper that
 * returns a Google ID token or null.
 */
package com.galvanix.agent.ui.onboarding

import android.app.Activity
import android.content.Context
import android.util.Log
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import com.galvanix.agent.Config
import com.galvanix.agent.data.AccountApi
import com.galvanix.agent.ui.components.PrimaryButton
import com.galvanix.agent.ui.i18n.tr
import com.galvanix.agent.ui.theme.accent
import com.galvanix.agent.ui.theme.borderCol
import com.galvanix.agent.ui.theme.card
import com.galvanix.agent.ui.theme.red
import com.galvanix.agent.ui.theme.text2
import com.galvanix.agent.ui.theme.text3
import com.galvanix.agent.ui.theme.textPrimary
import com.google.android.libraries.identity.googleid.GetSignInWithGoogleOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import kotlinx.coroutines.launch

/**
 * Passo di accesso: email + password oppure Google. Se c'è già una sessione,
 * prosegue in automatico.
 */
@Composable
fun AccountPasso(store: OnboardingStore, loginIniziale: Boolean, avanti: () -> Unit) {
    // The context goes to helpers such as googleIdToken, which returns null unless this context is
    // an Activity.
    val ctx = LocalContext.current
    val scope = rememberCoroutineScope()
    // The holder is kept next to its delegate so helpers can switch the mode. loginIniziale true
    // starts in ACCEDI, and false starts in REGISTRA.
    val modoS = remember { mutableStateOf(if (loginIniziale) Modo.ACCEDI else Modo.REGISTRA) }
    var modo by modoS
    val emailS = remember { mutableStateOf("") }
    var email by emailS
    val passwordS = remember { mutableStateOf("") }
    var password by passwordS
    val codiceS = remember { mutableStateOf("") }
    var codice by codiceS
    val erroreS = remember { mutableStateOf("") }
    var errore by erroreS
    // Only esegui sets and clears this flag. It is not handed to helpers, so they cannot leave the
    // screen stuck as busy.
    var occupato by remember { mutableStateOf(false) }
    // cfg stays null until authConfig returns. The checks below compare with == true, so the
    // forgotten-password link and the Google button stay hidden while it is null.
    val cfgS = remember { mutableStateOf<AccountApi.AuthConfig?>(null) }
    var cfg by cfgS
    // Token Google in attesa mentre collegiamo a una password esistente.
    val googleTokenS = remember { mutableStateOf("") }

    // Drops any new action while one is running and clears the previous error. The finally block
    // clears occupato even when the block throws, so the button becomes usable again.
    fun esegui(blocco: suspend () -> Unit) {
        if (occupato) return
        occupato = true; errore = ""
        scope.launch { try { blocco() } finally { occupato = false } }
    }

    /** Salta da solo se c'è già una sessione. Fallimento = resta visibile. */
    LaunchedEffect(Unit) {
        // The config is fetched before the session check, so the automatic-access helper already
        // sees a loaded cfgS. LaunchedEffect(Unit) runs this once each time the composable enters
        // composition.
        cfg = AccountApi.authConfig()
        if (Config.hasSession()) esegui { accessoAutomatico(ctx, store, avanti, cfgS, modoS, erroreS) }
    }

    // DIMENTICATA and REIMPOSTA share one title and differ only in their body text and fields.
    val titolo = when (modo) {
        Modo.REGISTRA -> tr("au.titoloRegistra")
        Modo.ACCEDI -> tr("au.titoloAccedi")
        Modo.CODICE -> tr("au.titoloCodice")
        Modo.DIMENTICATA, Modo.REIMPOSTA -> tr("au.titoloRecupero")
        Modo.GOOGLE_PW -> tr("au.titoloGooglePw")
    }
    val testo = when (modo) {
        Modo.REGISTRA -> tr("au.testoRegistra")
        Modo.ACCEDI -> tr("au.testoAccedi")
        // CODICE and REIMPOSTA put the email into their text even though its field is hidden. The
        // value entered in an earlier mode must therefore still be in emailS.
        Modo.CODICE -> tr("au.testoCodice", email)
        Modo.DIMENTICATA -> tr("au.testoDimenticata")
        Modo.REIMPOSTA -> tr("au.testoReimposta", email)
        Modo.GOOGLE_PW -> tr("au.testoGooglePw")
    }

    Column(
        Modifier.fillMaxSize().padding(horizontal = 22.dp).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Spacer(Modifier.height(8.dp))
        Text(titolo, color = textPrimary, fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 31.sp)
        Text(testo, color = text2, fontSize = 15.sp, lineHeight = 21.sp)

        // Nelle schermate codice l'email non si mostra.
        if (modo in listOf(Modo.REGISTRA, Modo.ACCEDI, Modo.DIMENTICATA)) {
            Campo(email, { email = it.trim() }, "Email", KeyboardType.Email)
        }
        if (modo == Modo.CODICE || modo == Modo.REIMPOSTA) {
            // Only digits are kept, and at most six of them. Pasting "12-34 5678" leaves "123456".
            Campo(codice, { codice = it.filter(Char::isDigit).take(6) }, tr("au.codice"), KeyboardType.NumberPassword)
        }
        // One password state serves all four modes, so a password typed in ACCEDI is still there
        // after switching to REGISTRA.
        if (modo == Modo.REGISTRA || modo == Modo.ACCEDI || modo == Modo.REIMPOSTA || modo == Modo.GOOGLE_PW) {
            Campo(password, { password = it }, if (modo == Modo.REIMPOSTA) tr("au.nuovaPassword") else "Password", KeyboardType.Password, segreto = true)
        }
        if (modo == Modo.REGISTRA || modo == Modo.REIMPOSTA) {
            Text(tr("au.regolePassword"), color = text3, fontSize = 12.sp)
        }

        // The error line appears only when the text is non-empty. esegui and the mode links both
        // reset it to "".
        if (errore.isNotEmpty()) {
            Text(errore, color = red, fontSize = 13.sp)
        }

        val txtBtn = when (modo) {
            Modo.REGISTRA -> tr("au.creaAccount")
            Modo.ACCEDI -> tr("au.accedi")
            Modo.CODICE -> tr("au.conferma")
            Modo.DIMENTICATA -> tr("au.inviaCodice")
            Modo.REIMPOSTA -> tr("au.reimposta")
            Modo.GOOGLE_PW -> tr("au.collegaGoogle")
        }
        // While busy, the label becomes an ellipsis and the button is disabled. The guard in
        // esegui also stops repeated taps that arrive before recomposition.
        PrimaryButton(if (occupato) "\u2026" else txtBtn, enabled = !occupato, onClick = {
            esegui { inviaAccount(ctx, modoS, emailS, passwordS, erroreS, store, avanti, cfgS, codiceS, googleTokenS) }
        })

        // These links change the mode and clear the error, but they keep the field values.
        when (modo) {
            Modo.REGISTRA -> Collegamento(tr("au.siAccount") + " " + tr("au.accedi")) { modo = Modo.ACCEDI; errore = "" }
            Modo.ACCEDI -> {
                // The forgotten-password route is offered only when the loaded config has email
                // set to true.
                if (cfg?.email == true) Collegamento(tr("au.dimenticata")) { modo = Modo.DIMENTICATA; errore = "" }
                Collegamento(tr("au.noAccount") + " " + tr("au.registrati")) { modo = Modo.REGISTRA; errore = "" }
            }
            Modo.CODICE -> {
                Collegamento(tr("au.reinvia")) {
                    esegui { reinviaCodice(erroreS) }
                }
                // Prosegue senza il codice: l'accesso c'è già.
                Collegamento(tr("au.piuTardi")) { esegui { accessoAutomatico(ctx, store, avanti, cfgS, modoS, erroreS) } }
            }
            else -> Collegamento(tr("au.tornaAccesso")) { modo = Modo.ACCEDI; errore = "" }
        }

        // The Google option appears only on the register and sign-in screens, and only when the
        // config has google set to true.
        if (modo == Modo.REGISTRA || modo == Modo.ACCEDI) {
            if (cfg?.google == true) {
                Text(tr("au.oppure"), color = text3, fontSize = 13.sp,
                    textAlign = TextAlign.Center, modifier = Modifier.fillMaxWidth())
                BottoneGoogle(occupato) {
                    esegui { accessoGoogle(ctx, cfgS, erroreS, googleTokenS, store, avanti, modoS) }
                }
            }
        }

        Text(tr("onb.nonVendiamo"), color = text2, fontSize = 12.sp, lineHeight = 17.sp)

        Spacer(Modifier.height(16.dp))
    }
}


@Composable
private fun Campo(
    valore: String, onCambia: (String) -> Unit, etichetta: String,
    tipo: KeyboardType, segreto: Boolean = false,
) {
    // A single-line field that takes the given keyboard type. segreto masks the text with
    // PasswordVisualTransformation.
    OutlinedTextField(
        value = valore, onValueChange = onCambia, modifier = Modifier.fillMaxWidth(),
        label = { Text(etichetta) }, singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = tipo),
        visualTransformation = if (segreto) PasswordVisualTransformation() else VisualTransformation.None,
        colors = OutlinedTextFieldDefaults.colors(
            focusedTextColor = textPrimary, unfocusedTextColor = textPrimary,
            cursorColor = accent,
            focusedBorderColor = accent, unfocusedBorderColor = borderCol,
            focusedLabelColor = accent, unfocusedLabelColor = text2,
        ),
    )
}

@Composable
private fun Collegamento(testo: String, onClick: () -> Unit) {
    // padding comes after clickable in the modifier chain, so the 6.dp margin is part of the
    // tappable area.
    Text(testo, color = accent, fontSize = 14.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick).padding(6.dp))
}

@Composable
private fun BottoneGoogle(occupato: Boolean, onClick: () -> Unit) {
    // Clipping happens before the background so the fill follows the rounded corners. Taps are
    // ignored while occupato is true.
    Row(
        Modifier.fillMaxWidth()
            .clip(RoundedCornerShape(12.dp)).background(card)
            .border(1.dp, borderCol, RoundedCornerShape(12.dp))
            .clickable(enabled = !occupato, onClick = onClick)
            .padding(vertical = 14.dp),
        horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically,
    ) {
        // Marchio "G" blu su fondo bianco.
        Box(
            Modifier.clip(RoundedCornerShape(4.dp)).background(Color.White).padding(horizontal = 5.dp),
        ) { Text("G", color = Color(0xFF4285F4), fontSize = 15.sp, fontWeight = FontWeight.ExtraBold) }
        // Fixed gap between the "G" badge and the label.
        Spacer(Modifier.width(10.dp))
        Text(tr("au.continuaGoogle"), color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}

/** Id token Google tramite Android Credential Manager, oppure null
 *  se non c'è un'Activity, se l'accesso non riesce o viene annullato. */
suspend fun googleIdToken(ctx: Context, webClientId: String): String? {
    // A non-Activity context, such as the application context, returns null right away without
    // showing any UI.
    val activity = ctx as? Activity ?: return null
    return try {
        // Builds a request with a single Sign in with Google option for the given web client id.
        // getCredential suspends while the system sheet is on screen.
        val manager = CredentialManager.create(activity)
        val opzione = GetSignInWithGoogleOption.Builder(webClientId).build()
        val richiesta = GetCredentialRequest.Builder().addCredentialOption(opzione).build()
        val risposta = manager.getCredential(activity, richiesta)
        val cred = risposta.credential
        // Only a CustomCredential of the Google ID token type is converted. Any other credential
        // type gives null.
        if (cred is CustomCredential &&
            cred.type == GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            GoogleIdTokenCredential.createFrom(cred.data).idToken
        } else null
    } catch (e: Exception) {
        // Every exception is logged and turned into null, including the user dismissing the sheet.
        // Only the exception's class name and message are logged, never a token.
        Log.w("Blocker", "Google: ${e.javaClass.simpleName} ${e.message}")
        null
    }
}
