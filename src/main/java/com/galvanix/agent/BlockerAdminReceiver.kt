package com.galvanix.agent

import android.app.admin.DeviceAdminReceiver

/** Amministratore del dispositivo: finché è attivo l'app non si può disinstallare senza prima
 *  toglierlo (Impostazioni → blocco disinstallazione, `res/xml/device_admin.xml`). */
class BlockerAdminReceiver : DeviceAdminReceiver()
