package com.galvanix.agent.ui

import androidx.activity.ComponentActivity

/**
 * Build scaffolding, not app code: while `src/main/java/.../ui/NativeActivity.kt` waits on the
 * exclusion list for the screens that BlockerApp calls, this empty class lets the root package's
 * notifications and widget name the launcher activity. It is deleted when the real one comes in.
 */
class NativeActivity : ComponentActivity()
