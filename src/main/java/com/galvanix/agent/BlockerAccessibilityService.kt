package com.galvanix.agent

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

/** Servizio di accessibilità che blocca app e siti (`res/xml/accessibility_config.xml`). */
class BlockerAccessibilityService : AccessibilityService() {
    override fun onAccessibilityEvent(event: AccessibilityEvent?) {}

    override fun onInterrupt() {}
}
