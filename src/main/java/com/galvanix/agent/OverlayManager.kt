/*
 * Draws full-screen overlay windows on top of other apps through the WindowManager: a block screen
 * with clock, date and battery, countdown, message, attempt counter, an optional token button and
 * a row of allowed apps; a translucent reminder whose close button unlocks after a delay; and a
 * friction countdown that can record why an app is being opened. Every public show/hide entry
 * point posts its work to a main-thread Handler and returns whether the post was accepted, so
 * callers on any thread are serialized onto the main looper, where all view fields are read and
 * written. Shared state lives in the singleton's fields: the block screen's view references and
 * once-only flags are set by show and cleared by hide, while reminderView and attritoView each
 * keep a second copy of their overlay from being added. One self-rescheduling ticker refreshes the
 * block screen's countdown and status band every second; show starts it and hide stops it.
 */
package com.galvanix.agent

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.PixelFormat
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.galvanix.agent.ui.i18n.I18n

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Singleton, so the process has at most one block screen, one reminder and one friction screen,
 * and every caller shares the fields below.
 */
object OverlayManager {

    /**
     * Root FrameLayout added to the WindowManager for the block screen; non-null from a successful
     * show until hide, and show rebuilds it when it is set but no longer attached.
     */
    private var view: View? = null
    private var rootLayout: LinearLayout? = null   // root for the reinforcement row
    private var hasRow = false                     // row added at most once (anti-loop)
    private var hasToken = false                   // token button added at most once
    private var tokenSlot: LinearLayout? = null    // container to place the Token button into
    private var attritoView: View? = null          // friction countdown screen
    private var reminderView: View? = null         // reminder overlay
    // Views updated by the ticker.
    private var timerText: TextView? = null
    /**
     * Message and counter labels kept so a repeat show can update their text in place instead of
     * rebuilding the window.
     */
    private var msgText: TextView? = null
    private var counterText: TextView? = null
    /**
     * Epoch millis at which the block countdown ends; written inside show's posted block and read
     * by the ticker, and a value of 0 or less hides the timer.
     */
    @Volatile
    private var endsAtMs = 0L
    /**
     * All UI work goes through this main-looper handler, which is what lets the public methods be
     * called from background threads.
     */
    private val main = Handler(Looper.getMainLooper())
    // Ticker: updates the countdown AND the status band (clock/date/battery)
    // every second. No extra timers.
    private var clockText: TextView? = null
    private var batteryText: TextView? = null
    /**
     * Application context saved by show for the ticker's status-band refresh; hide clears it,
     * which stops band updates.
     */
    private var bandCtx: Context? = null
    /**
     * Reposts itself every second with no exit condition, so only removeCallbacks in show and hide
     * ends the chain; posting it twice without removing first would run two chains.
     */
    private val ticker = object : Runnable {
        override fun run() {
            // The band refreshes only while clockText is set, i.e. between a successful show and
            // hide.
            bandCtx?.let { if (clockText != null) updateStatusBand(it) }
            timerText?.let { tv ->
                if (endsAtMs > 0) {
                    // Integer division truncates to whole seconds and the floor at 0 holds the
                    // display at zero once the deadline passes; e.g. 3,725,500 ms left gives 3725
                    // s, shown as "1:02:05", while 125 s is shown as "02:05".
                    val rem = ((endsAtMs - System.currentTimeMillis()) / 1000).coerceAtLeast(0)
                    tv.text = if (rem >= 3600) String.format("%d:%02d:%02d", rem / 3600, (rem % 3600) / 60, rem % 60)
                              else String.format("%02d:%02d", rem / 60, rem % 60)
                    tv.visibility = View.VISIBLE
                } else tv.visibility = View.GONE
            }
            // Scheduled after the update, so each tick lands about one second after the previous
            // one finished.
            main.postDelayed(this, 1000)
        }
    }

    private val CLOSE_DELAY_MS = 3_000L

    // Button that opens this app's own launcher activity.
    private fun buildDashboardButton(ctx: Context): View {
        val b = TextView(ctx).apply {
            text = "Apri Kwieta"
            setTextColor(Color.parseColor("#A594FF"))
            textSize = 14f
            gravity = Gravity.CENTER
            setPadding(56, 26, 56, 26)
            background = GradientDrawable().apply {
                cornerRadius = 48f; setColor(Color.parseColor("#15151F"))
                setStroke(3, Color.parseColor("#3A3A5C"))
            }
            isClickable = true
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 56 }
        }
        // getLaunchIntentForPackage returns null when this package has no launcher activity, in
        // which case the tap does nothing.
        b.setOnClickListener {
            try {
                val i = ctx.packageManager.getLaunchIntentForPackage(ctx.packageName)
                // NEW_TASK is required to start an activity from a non-activity context;
                // REORDER_TO_FRONT brings an existing instance of the activity forward instead of
                // stacking a new one.
                if (i != null) { i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_REORDER_TO_FRONT); ctx.startActivity(i) }
            } catch (_: Exception) { }
        }
        return b
    }

    // Immersive fullscreen window: focusable (when needed) + fullscreen layout + cutout.
    private fun fullscreenParams(translucent: Boolean = false, focusable: Boolean = false): WindowManager.LayoutParams {
        // LAYOUT_IN_SCREEN with NO_LIMITS lets the window extend over the status bar area instead
        // of being laid out below it.
        var flags = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        // By default the overlay takes no key input, so Back reaches the window behind it; only
        // the friction screen passes focusable = true so it can catch Back.
        if (!focusable) flags = flags or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission; without it addView
        // throws, and every caller swallows that exception.
        val wp = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
            flags,
            if (translucent) PixelFormat.TRANSLUCENT else PixelFormat.OPAQUE
        )
        wp.gravity = Gravity.TOP or Gravity.START
        // The ALWAYS cutout mode exists from API 30, SHORT_EDGES is used on API 28–29, and below
        // 28 the field does not exist, so it is left alone.
        if (Build.VERSION.SDK_INT >= 30) {
            wp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_ALWAYS
        } else if (Build.VERSION.SDK_INT >= 28) {
            wp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        return wp
    }

    // Immersive vertical gradient.
    private fun bgDrawable(): GradientDrawable = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(Color.parseColor("#221B38"), Color.parseColor("#14121C"))
    )

    /**
     * Both colours carry an alpha byte, so this gradient is partly see-through; it only has that
     * effect when paired with the translucent pixel format.
     */
    private fun reminderBgDrawable(): GradientDrawable = GradientDrawable(
        GradientDrawable.Orientation.TOP_BOTTOM,
        intArrayOf(Color.parseColor("#E6221B38"), Color.parseColor("#D914121C"))
    )

    // The target app's icon in a rounded box. Lock fallback if the package has no icon.
    private fun iconView(ctx: Context, pkg: String): View {
        // An empty pkg skips the lookup; an unknown package makes getApplicationIcon throw, and
        // that is mapped to null so the lock fallback is shown.
        val drawable = if (pkg.isNotEmpty()) {
            try { ctx.packageManager.getApplicationIcon(pkg) } catch (_: Exception) { null }
        } else null
        val inner: View = if (drawable != null) {
            ImageView(ctx).apply {
                setImageDrawable(drawable)
                // Size is in raw pixels, not dp, so the icon looks smaller on denser screens.
                layoutParams = FrameLayout.LayoutParams(150, 150)
            }
        } else TextView(ctx).apply {
            text = "🔒"; textSize = 44f; gravity = Gravity.CENTER   // no-icon fallback
        }
        val box = FrameLayout(ctx).apply {
            setPadding(34, 34, 34, 34)
            background = GradientDrawable().apply {
                cornerRadius = 40f
                setColor(Color.parseColor("#1A1526"))
                setStroke(2, Color.parseColor("#2E2746"))
            }
            addView(inner)
        }
        (box.layoutParams as? LinearLayout.LayoutParams
            ?: LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                                         ViewGroup.LayoutParams.WRAP_CONTENT)).apply {
            gravity = Gravity.CENTER; bottomMargin = 10
        }.also {
            box.setLayoutParams(it)
        }
        return box
    }

    // Status band (top): clock (HH:mm), date + battery% on the second row.
    // Updated by the ticker, no extra timers/BroadcastReceivers.
    private fun updateStatusBand(ctx: Context) {
        // A new formatter is built on every tick, using the device's default locale.
        clockText?.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        batteryText?.let { tv ->
            var pct = -1
            try {
                val bm = ctx.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                pct = bm.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
            } catch (_: Exception) { }
            val date = SimpleDateFormat("EEEE d MMMM", Locale.getDefault()).format(Date())
            tv.text = if (pct in 0..100) "$date  ·  🔋 $pct%" else date
        }
    }

    // Today's opening attempts; empty below 2.
    private fun counterLabel(attempts: Int): String =
        if (attempts >= 2) "$attempts tentativi di apertura oggi" else ""

    // The block screen. Returns whether the work was posted to the main thread.
    fun show(
        ctx: Context,
        message: String,
        endsAt: Long,
        whitelist: Set<String>,
        tokensLeft: Int = 0,
        tokenMinutes: Int = 5,
        pkg: String = "",
        attempts: Int = 0
    ): Boolean = main.post {
        // Stored before branching so even the in-place refresh path retargets the countdown; the
        // ticker shows the new value within a second.
        endsAtMs = endsAt
        val v = view
        // The refresh path keeps the existing window; the ensure calls below add nothing once
        // hasToken or hasRow is set, so an already-built token button or whitelist row is left as
        // it is.
        if (v != null && v.isAttachedToWindow) {
            // Already visible: refresh text/timer in place.
            msgText?.text = message
            counterText?.let { it.text = counterLabel(attempts); it.visibility = if (it.text.isEmpty()) View.GONE else View.VISIBLE }
            ensureTokenButton(ctx, tokensLeft, tokenMinutes)
            ensureWhitelistRow(ctx, whitelist)
            return@post
        }

        // A view that is set but detached is treated as stale; removeView may throw because the
        // WindowManager no longer tracks it, and the reset flags let the rebuild add its token
        // button and row again.
        if (v != null) { // if it was zombie: discard and rebuild
            try { (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(v) } catch (_: Exception) {}
            view = null; rootLayout = null; msgText = null; timerText = null; counterText = null; tokenSlot = null; hasRow = false; hasToken = false
        }

        // These locals shadow the fields of the same name and are copied into them only after
        // addView succeeds.
        val timerText = TextView(ctx).apply {
            setTextColor(Color.parseColor("#A594FF"))
            textSize = 40f
            gravity = Gravity.CENTER
            visibility = View.GONE    // shown only if/when endsAt > 0 (ticker)
        }
        val msgText = TextView(ctx).apply {
            text = message
            setTextColor(Color.parseColor("#E8E8F0"))
            textSize = 22f
            typeface = Typeface.DEFAULT_BOLD
            gravity = Gravity.CENTER
            setPadding(48, 24, 48, 0)
        }
        // Attempt counter; hidden when empty.
        val counterText = TextView(ctx).apply {
            text = counterLabel(attempts)
            setTextColor(Color.parseColor("#8888AA"))
            textSize = 13f
            gravity = Gravity.CENTER
            setPadding(48, 12, 48, 0)
            visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        }
        // Slot that receives the token button.
        val tokenWrap = LinearLayout(ctx).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }

        // Clock + date at the very top.
        val clockText = TextView(ctx).apply {
            setTextColor(Color.parseColor("#F4F3F8"))
            textSize = 60f
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
            gravity = Gravity.CENTER
        }
        val batteryText = TextView(ctx).apply {
            setTextColor(Color.parseColor("#A6A2B8"))
            textSize = 14f
            gravity = Gravity.CENTER
            setPadding(0, 4, 0, 36)
        }
        // Assigned before the window is added, but the ticker reads them only once bandCtx is set
        // after a successful add.
        this.clockText = clockText; this.batteryText = batteryText

        // Child order is the on-screen order from top to bottom; ensureWhitelistRow later appends
        // its label and row after the dashboard button.
        val content = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            // Clickable and focusable so taps on empty space are consumed by the overlay instead
            // of doing nothing special.
            isClickable = true
            isFocusable = true

            // children: clock, date+battery, icon, timer, message, counter, token slot, dashboard button
            addView(clockText)
            addView(batteryText)
            addView(iconView(ctx, pkg))
            addView(timerText)
            addView(msgText)
            addView(counterText)
            addView(tokenWrap)
            addView(buildDashboardButton(ctx))
        }

        val root = FrameLayout(ctx).apply {
            background = bgDrawable()
            isClickable = true
            isFocusable = true
        }
        root.addView(content, FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))

        // Keep the content below the status bar.
        val baseTop = statusBarHeight(ctx)
        content.setPadding(0, baseTop, 0, 0)
        // Safe area (cutout/notch): when insets arrive, pad by max(baseTop, safeInsetTop)
        // so the clock never slips under the notch.
        if (Build.VERSION.SDK_INT >= 28) {
            // Recomputed on every inset dispatch and the insets are returned unconsumed; e.g.
            // baseTop 63 with safeInsetTop 80 pads 80, and with no cutout it pads 63 with zero
            // side padding.
            root.setOnApplyWindowInsetsListener { _, insets ->
                val cutout = insets.displayCutout
                val top = maxOf(baseTop, cutout?.safeInsetTop ?: 0)
                content.setPadding(
                    cutout?.safeInsetLeft ?: 0,
                    top,
                    cutout?.safeInsetRight ?: 0,
                    0
                )
                insets
            }
        }

        // If addView throws (for instance without overlay permission) the fields stay null,
        // isShowing stays false, the ticker is not started and the next show tries again.
        try {
            val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.addView(root, fullscreenParams())
            view = root
            rootLayout = content
            this.msgText = msgText
            this.timerText = timerText
            this.counterText = counterText
            tokenSlot = tokenWrap
            // The flags are reset before the ensure calls so the new layout gets its own token
            // button and whitelist row.
            hasRow = false
            hasToken = false

            // Set only after a successful add, which is what lets the ticker start refreshing the
            // band.
            bandCtx = ctx.applicationContext
            updateStatusBand(ctx)
            ensureTokenButton(ctx, tokensLeft, tokenMinutes)
            ensureWhitelistRow(ctx, whitelist)
            // Removing before posting guarantees a single ticker chain even when show rebuilds a
            // stale window.
            main.removeCallbacks(ticker)
            main.post(ticker)
        } catch (_: Exception) {
        }
    }

    // Token button: added ONLY when tokensLeft > 0 AND NOT already present (anti-loop).
    // With tokensLeft == 0 it NEVER appears and ensureTokenButton does nothing.
    private fun ensureTokenButton(context: Context, tokensLeft: Int, minutesPerToken: Int) {
        // tokensLeft is only checked when no button exists yet; tokenSlot is null whenever no
        // block screen is built.
        if (hasToken || tokensLeft <= 0) return
        val slot = tokenSlot ?: return
        // Kept so the button can be restored to its original text after a failure or timeout.
        val label = "🎟  Usa un token (${minutesPerToken} min)"
        val tok = TextView(context).apply {
            text = label
            setTextColor(Color.WHITE)
            textSize = 14f
            gravity = Gravity.CENTER
            setPadding(56, 26, 56, 26)
            background = GradientDrawable().apply {
                cornerRadius = 48f; setColor(Color.parseColor("#7C6DFF"))
            }
            isClickable = true
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 56 }
        }
        tok.setOnClickListener {
            // Disabled at once so repeated taps in the waiting period send no extra requests.
            tok.isClickable = false
            tok.text = "Attendo…"
            try {
                // Sends the token action to BlockerService; startService can throw, for example
                // under background-start limits, and then the button is restored immediately.
                context.startService(
                    Intent(context, BlockerService::class.java).setAction("com.galvanix.agent.USE_TOKEN")
                )
            } catch (_: Exception) {
                tok.text = label; tok.isClickable = true
            }
            // Restore the button after 5s in any case, so it never stays stuck on "Attendo…".
            main.postDelayed({ tok.text = label; tok.isClickable = true }, 5_000L)
        }
        slot.addView(tok)
        // Set only after the button is in the slot, so a missing slot leaves a later call free to
        // add it.
        hasToken = true
    }

    // Reminder: translucent scrim with icon, message and a close button.
    fun showReminder(ctx: Context, message: String, pkg: String = "", attempts: Int = 0): Boolean = main.post {
        // Only one reminder at a time; a call while one is showing is dropped entirely, including
        // its message and counter.
        if (reminderView != null) return@post
        // Close button, initially disabled → after 3s it becomes active and dismisses the reminder.
        val btn = TextView(ctx).apply {
            text = "Chiudi tra 3s"
            setTextColor(Color.parseColor("#55556E"))
            textSize = 15f
            gravity = Gravity.CENTER
            setPadding(64, 28, 64, 28)
            background = GradientDrawable().apply {
                cornerRadius = 48f; setColor(Color.parseColor("#161620"))
                setStroke(3, Color.parseColor("#2A2A3A"))
            }
            isClickable = false
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { topMargin = 48 }
        }
        // Same icon as the block screen.
        val counter = counterLabel(attempts)
        val box = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            background = reminderBgDrawable()   // gentler scrim
            isClickable = true   // swallow touches (don't dismiss outside the button)
            isFocusable = true
            addView(iconView(ctx, pkg))
            addView(TextView(ctx).apply {
                text = message
                setTextColor(Color.parseColor("#E8E8F0"))
                textSize = 22f
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                setPadding(48, 24, 48, 0)
            })
            if (counter.isNotEmpty()) addView(TextView(ctx).apply {
                text = counter
                setTextColor(Color.parseColor("#8888AA"))
                textSize = 13f
                gravity = Gravity.CENTER
                setPadding(48, 12, 48, 0)
            })
            addView(btn)
        }
        try {
            val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            // Not focusable, so Back and other keys go to the app behind the scrim.
            wm.addView(box, fullscreenParams(translucent = true))
            // Set only after a successful add so a failed add does not block later reminders.
            reminderView = box
            // Fires after 3000 ms, matching the countdown text in the initial label, and only then
            // attaches the dismiss handler.
            main.postDelayed({
                btn.text = "Chiudi"
                btn.setTextColor(Color.WHITE)
                (btn.background as? GradientDrawable)?.apply {
                    // A zero-width stroke removes the outline the inactive style had.
                    setColor(Color.parseColor("#7C6DFF")); setStroke(0, 0)   // now active
                }
                btn.isClickable = true
                btn.setOnClickListener {
                    hideReminder(ctx)
                    // hideReminder only posts its removal, so this callback runs first and
                    // reminderShowing() still returns true while it executes.
                    onReminderClose?.invoke()
                }
            }, 3_000L)
        } catch (_: Exception) {
        }
    }

    // Called when the user closes the reminder.
    @Volatile
    var onReminderClose: (() -> Unit)? = null

    // Removes the reminder overlay, if any.
    fun hideReminder(ctx: Context): Boolean = main.post {
        // Does nothing when no reminder is shown; the field is cleared even if removeView throws,
        // so a later showReminder can build a new one.
        val box = reminderView ?: return@post
        try {
            (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(box)
        } catch (_: Exception) {
        }
        reminderView = null
    }

    // Friction screen: countdown that closes itself at 0. Focusable so Back can be caught;
    // "Esci" or Back sends home.
    fun showAttrito(ctx: Context, seconds: Int, pkg: String = ""): Boolean = main.post {
        // Only one friction screen at a time; a second call while one is visible is ignored.
        if (attritoView != null) return@post
        val countView = TextView(ctx).apply {
            setTextColor(Color.parseColor("#A594FF"))
            textSize = 46f
            gravity = Gravity.CENTER
        }
        val box = LinearLayout(ctx).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            background = bgDrawable()
            isClickable = true
            isFocusable = true
            // hourglass icon
            addView(TextView(ctx).apply { text = "⏳"; textSize = 46f; gravity = Gravity.CENTER })
            addView(TextView(ctx).apply {
                text = "Un momento…"
                setTextColor(Color.parseColor("#E8E8F0"))
                textSize = 22f
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                setPadding(0, 24, 0, 8)
            })
            addView(countView)
            // Intent chips: only on the friction screen, never on the block screen.
            if (BlockState.askIntent && pkg.isNotEmpty()) addView(intentChips(ctx, pkg))
            addView(TextView(ctx).apply {
                text = "← Esci"
                setTextColor(Color.parseColor("#E8E8F0"))
                textSize = 16f
                typeface = Typeface.DEFAULT_BOLD
                gravity = Gravity.CENTER
                setPadding(72, 22, 72, 22)
                background = GradientDrawable().apply {
                    cornerRadius = 999f; setColor(Color.parseColor("#2A2440"))
                    setStroke(2, Color.parseColor("#4A4470"))
                }
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { topMargin = 44 }
                isClickable = true
                // hideAttrito only posts its removal, while goHome starts the launcher right away.
                setOnClickListener { hideAttrito(ctx); goHome(ctx) }
            })

            // Lets the layout take key focus in touch mode; together with focusable window params
            // and requestFocus, this is what routes Back to the listener below.
            isFocusableInTouchMode = true
            setOnKeyListener { _, keyCode, event ->
                if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                    hideAttrito(ctx); goHome(ctx); true
                } else false
            }
        }
        try {
            val wm = ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            wm.addView(box, fullscreenParams(focusable = true))
            box.requestFocus()
            attritoView = box
            // Captured by the tick closure; the first tick runs at once, so with seconds = 3 it
            // shows 3, 2, 1 about a second apart and hides on the fourth run, while seconds ≤ 0
            // hides on the first run without showing a number.
            var remaining = seconds
            val tick = object : Runnable {
                override fun run() {
                    // The identity check also stops a leftover loop if a newer friction screen has
                    // replaced this one.
                    if (attritoView !== box) return      // dismissed (even with "Back"): stop the loop
                    // hideAttrito posts the removal, which runs on a later pass of the main loop.
                    if (remaining <= 0) { hideAttrito(ctx); return }
                    countView.text = "$remaining"
                    remaining--
                    main.postDelayed(this, 1000)
                }
            }
            main.post(tick)
        } catch (_: Exception) { }
    }

    // Reason chips: one tap records the reason locally (DayCounters), then all chips
    // are disabled.
    private val INTENT_LABELS_IT = mapOf(
        "noia" to "Noia", "messaggio" to "Un messaggio", "lavoro" to "Lavoro",
        "abitudine" to "Abitudine", "info" to "Cercare info", "altro" to "Altro"
    )
    private val INTENT_LABELS_EN = mapOf(
        "noia" to "Bored", "messaggio" to "A message", "lavoro" to "Work",
        "abitudine" to "Habit", "info" to "Look something up", "altro" to "Other"
    )

    private fun intentChips(context: Context, pkg: String): View {
        // Any language other than "en" gets the Italian labels.
        val labels = if (I18n.lang == "en") INTENT_LABELS_EN else INTENT_LABELS_IT
        val grid = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(48, 28, 48, 0)
        }
        grid.addView(TextView(context).apply {
            text = if (I18n.lang == "en") "Why are you opening it?" else "Perché la apri?"
            setTextColor(Color.parseColor("#B8B8C8"))
            textSize = 14f
            gravity = Gravity.CENTER
            setPadding(0, 0, 0, 14)
        })
        // A new row starts at every third reason; with six reasons, indices 0 and 3 would start
        // rows, giving two rows of three.
        var row: LinearLayout? = null
        DayCounters.REASONS.forEachIndexed { i, reason ->
            if (i % 3 == 0) {
                row = LinearLayout(context).apply {
                    orientation = LinearLayout.HORIZONTAL
                    gravity = Gravity.CENTER
                }
                grid.addView(row)
            }
            // Safe to assert non-null because index 0 always creates a row before the first chip
            // is added.
            row!!.addView(TextView(context).apply {
                text = labels[reason] ?: reason
                setTextColor(Color.parseColor("#E8E8F0"))
                textSize = 13f
                setPadding(26, 14, 26, 14)
                background = GradientDrawable().apply {
                    cornerRadius = 999f; setColor(Color.parseColor("#2A2440"))
                }
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply { setMargins(8, 8, 8, 8) }
                isClickable = true
                // Records the reason once, then disables every chip; disabled views do not fire
                // their click listener, so further taps record nothing, and the title TextView is
                // skipped because it is not a LinearLayout.
                setOnClickListener {
                    DayCounters.intent(context, pkg, reason)
                    grid.alpha = 0.35f                       // conferma visiva sobria
                    // This loop's i shadows the index from forEachIndexed.
                    for (i in 0 until grid.childCount) {
                        (grid.getChildAt(i) as? LinearLayout)?.let { r ->
                            for (j in 0 until r.childCount) r.getChildAt(j).isEnabled = false
                        }
                    }
                }
            })
        }
        return grid
    }

    /**
     * Clearing attritoView also ends the countdown loop, whose next tick fails the identity check.
     */
    fun hideAttrito(ctx: Context): Boolean = main.post {
        val box = attritoView ?: return@post
        try {
            (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(box)
        } catch (_: Exception) {
        }
        attritoView = null
    }

    /**
     * The HOME category opens the launcher; NEW_TASK is needed because the context is not an
     * activity.
     */
    private fun goHome(context: Context) {
        try {
            context.startActivity(
                Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: Exception) {
        }
    }

    // Reinforcement: on the block screen, show the whitelist's icons (apps you can open).
    // Tapping one opens that app directly. The row is added at most once; if no app is
    // usable yet, hasRow stays false and the next show() retries.
    private fun ensureWhitelistRow(context: Context, whitelist: Set<String>) {
        // Each guard returns early: the row was already added, there is no block screen, or no
        // whitelisted app can be opened; in the last case hasRow stays false so a later show
        // retries.
        if (hasRow) return
        val root = rootLayout ?: return
        val row = buildWhitelistRow(context, whitelist) ?: return
        val label = TextView(context).apply {
            text = "App consentite"
            setTextColor(Color.parseColor("#8888AA"))
            textSize = 12f
            gravity = Gravity.CENTER
            setPadding(0, 48, 0, 12)  // breathing space between the message/button and the whitelist
        }
        // Appended after the dashboard button, so the label and row are the last children of the
        // content column.
        root.addView(label)
        root.addView(row)
        hasRow = true
    }

    // Reinforcement row: apps that HAVE a launch intent (visible/openable), so the
    // button always opens something. Returns null if there are no usable apps.
    private fun buildWhitelistRow(context: Context, whitelist: Set<String>): View? {
        val pm = context.packageManager
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
        }
        var count = 0
        for (pkg in whitelist) {
            // Apps without a launch intent are skipped; the intent is built once here and reused
            // by the cell's click handler.
            val launch = pm.getLaunchIntentForPackage(pkg) ?: continue
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // An app whose icon cannot be loaded is skipped even though it has a launch intent.
            val icon = try { pm.getApplicationIcon(pkg) } catch (_: Exception) { continue }
            // The label falls back to the package name when the app info lookup fails.
            val appLabel = try { pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString() } catch (_: Exception) { pkg }
            // Counts only apps that will get a cell, so a result of zero means nothing could be
            // opened.
            count++

            val cell = LinearLayout(context).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER
                setPadding(24, 8, 24, 8)
                isClickable = true
            }
            cell.addView(ImageView(context).apply {
                setImageDrawable(icon)
                // Raw pixels, slightly smaller than the 150 px target-app icon.
                layoutParams = LinearLayout.LayoutParams(130, 130)
            })
            cell.addView(TextView(context).apply {
                text = appLabel
                setTextColor(Color.parseColor("#E8E8F0"))
                textSize = 11f
                gravity = Gravity.CENTER
                setPadding(0, 6, 0, 0)
            })
            // Scoped try around startActivity only.
            cell.setOnClickListener {
                try { context.startActivity(launch) } catch (_: Exception) {}
            }
            row.addView(cell)
        }
        // Returning null instead of an empty row keeps the "App consentite" label from appearing
        // with nothing under it.
        if (count == 0) return null
        // Horizontal scrolling keeps a long whitelist from overflowing the screen width.
        return HorizontalScrollView(context).apply {
            isHorizontalScrollBarEnabled = false
            addView(row)
        }
    }

    // Removes the block screen, stops the ticker and clears all its view references. Idempotent.
    fun hide(ctx: Context): Boolean = main.post {
        // Removed before the null check, so a hide call stops the ticker even when no view is set.
        main.removeCallbacks(ticker)
        val v = view ?: return@post
        try {
            (ctx.getSystemService(Context.WINDOW_SERVICE) as WindowManager).removeView(v)
        } catch (_: Exception) { }
        // endsAtMs is not reset, but with timerText null the ticker has nothing to update.
        view = null; rootLayout = null; msgText = null; timerText = null; counterText = null; tokenSlot = null; hasRow = false; hasToken = false
        clockText = null; batteryText = null; bandCtx = null
    }

    /**
     * Reads the field directly on the caller's thread, so right after show() returns it can still
     * be false until the posted block has run.
     */
    fun isShowing(): Boolean = view != null
    fun reminderShowing(): Boolean = reminderView != null

    // Height of the status bar; dp fallback if the system resource isn't found.
    private fun statusBarHeight(context: Context): Int {
        // getIdentifier returns 0 when the resource does not exist, and the fallback is 24 dp in
        // pixels; e.g. density 2.75 gives 66 px.
        val id = context.resources.getIdentifier("status_bar_height", "dimen", "android")
        return if (id > 0) context.resources.getDimensionPixelSize(id)
        else (24 * context.resources.displayMetrics.density).toInt()
    }
}
