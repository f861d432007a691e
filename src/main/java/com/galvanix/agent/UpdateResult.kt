/*
 * Closed set of outcomes of an update check or install attempt. Objects mark states without data,
 * and data classes carry a version, an error message or a confirmation intent.
 */
package com.galvanix.agent

import android.content.Intent

sealed class UpdateResult {
    object FromStore : UpdateResult()
    object NotEnrolled : UpdateResult()
    data class UpToDate(val current: String) : UpdateResult()
    /** Serve la conferma dell'utente per installare la versione. */
    data class Confirm(val version: String, val intent: Intent) : UpdateResult()
    object NoPermission : UpdateResult()
    object BadSignature : UpdateResult()
    data class Error(val message: String) : UpdateResult()
    data class Installing(val version: String) : UpdateResult()
}
