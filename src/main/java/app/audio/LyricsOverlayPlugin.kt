/*
 * Shows a floating lyrics banner over other apps for a Flutter app, driven by calls on
 * "overlay_channel". Dart calls showOverlay, which inflates the layout, adds it to the
 * WindowManager and wires its buttons and touch listeners. Button taps go back to Dart through
 * invokeMethod. The update calls change the shown views, and hideOverlay removes the banner.
 * onAttachedToEngine must run before any call, because it sets context, channel and windowManager,
 * and the touch listeners share one mutable LayoutParams with the window.
 */
package app.audio

import android.content.Context
import android.graphics.Color
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler

class LyricsOverlayPlugin : FlutterPlugin, MethodCallHandler {
    /**
     * Carries both directions: incoming calls are handled by onMethodCall, and banner buttons send
     * overlayClosed, overlayPrev and overlayNext back to Dart.
     */
    lateinit var channel: MethodChannel
    private lateinit var context: Context
    /**
     * Null means no banner is attached; showOverlay checks this so the view is never added twice.
     */
    @JvmField var overlayView: View? = null
    @JvmField var windowManager: WindowManager? = null
    @JvmField var overlayParams: WindowManager.LayoutParams? = null
    /**
     * Size in sp, as the TextView.textSize setter takes it. It lives on the plugin, so a size
     * chosen with the buttons survives hideOverlay and the next showOverlay.
     */
    @JvmField var textSize: Float = 18f

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        context = binding.applicationContext
        channel = MethodChannel(binding.binaryMessenger, "overlay_channel")
        channel.setMethodCallHandler(this)
        windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Removes a still-visible banner so the window is not left attached after the engine goes
        // away.
        overlayView?.let { windowManager?.removeView(it); overlayView = null }
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "showOverlay" -> {
                // A second showOverlay while the banner is up changes nothing but still reports
                // success.
                if (overlayView == null) {
                    val metrics = context.resources.displayMetrics
                    val screenWidth = metrics.widthPixels
                    overlayView = LayoutInflater.from(context).inflate(R.layout.overlay_layout, null)
                    // Full screen width in pixels at show time, with height wrapping the content.
                    // NOT_FOCUSABLE leaves keys with the app below, NOT_TOUCH_MODAL passes outside
                    // touches through, and LAYOUT_NO_LIMITS lets drags move the window past screen
                    // edges.
                    val layoutParams = WindowManager.LayoutParams(
                        screenWidth,
                        WindowManager.LayoutParams.WRAP_CONTENT,
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                            WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        else
                            WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL or
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                        PixelFormat.TRANSLUCENT
                    )
                    overlayParams = layoutParams
                    // With top-center gravity, x and y are pixel offsets from the top-center of
                    // the screen, both starting at 0.
                    layoutParams.gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL // 顶部居中
                    windowManager?.addView(overlayView, layoutParams)

                    // 沉浸式Banner拖动逻辑
                    overlayView?.let { v ->
                        val tv = v.findViewById<TextView>(R.id.tv_lyrics)
                        tv.textSize = textSize
                        val leftPanel = v.findViewById<LinearLayout>(R.id.left_panel)
                        val dragHandle = v.findViewById<View>(R.id.drag_handle_area)
                        val resourceId = context.resources.getIdentifier("status_bar_height", "dimen", "android")
                        // If the dimension is not found the height is 0, which collapses the drag
                        // handle.
                        val statusBarHeight = if (resourceId > 0) context.resources.getDimensionPixelSize(resourceId) else 0
                        // 设置顶部区域高度（与状态栏同高）
                        val handleParams = dragHandle.layoutParams
                        handleParams.height = statusBarHeight
                        dragHandle.layoutParams = handleParams
                        // Shared by the vertical and horizontal listeners below; each ACTION_DOWN
                        // overwrites the values before they are used.
                        var initialX = 0
                        var initialY = 0
                        var initialTouchX = 0f
                        var initialTouchY = 0f
                        var isDragging = false
                        // 顶部区域只允许上下方向拖动
                        fun attachDrag(view: View) {
                            // Returning true consumes the gesture, so a touch that starts on the
                            // lyrics or the handle only moves the banner vertically and never
                            // reaches the banner's horizontal listener.
                            view.setOnTouchListener { _, event ->
                                when (event.action) {
                                    MotionEvent.ACTION_DOWN -> {
                                        initialY = layoutParams.y
                                        initialTouchY = event.rawY
                                        isDragging = false
                                        true
                                    }
                                    MotionEvent.ACTION_MOVE -> {
                                        val offsetY = (event.rawY - initialTouchY).toInt()
                                        layoutParams.y = initialY + offsetY
                                        windowManager?.updateViewLayout(v, layoutParams)
                                        // Recomputed on every move, so only the final offset
                                        // counts. For example, moving 30 px and back to 4 px
                                        // leaves it false, and ACTION_UP then treats the gesture
                                        // as a tap.
                                        isDragging = Math.abs(offsetY) > 10
                                        true
                                    }
                                    MotionEvent.ACTION_UP -> {
                                        // A tap on the lyrics or handle is forwarded as a click on
                                        // left_panel.
                                        if (!isDragging) leftPanel.performClick()
                                        true
                                    }
                                    else -> false
                                }
                            }
                        }
                        attachDrag(tv)
                        attachDrag(dragHandle)
                        // 关闭按钮事件
                        v.findViewById<Button>(R.id.btn_close).setOnClickListener {
                            // Only notifies Dart; the view stays until hideOverlay is called.
                            channel.invokeMethod("overlayClosed", null)
                        }
                        // 上一首事件
                        v.findViewById<Button>(R.id.btn_prev).setOnClickListener {
                            channel.invokeMethod("overlayPrev", null)
                        }
                        // 下一首事件
                        v.findViewById<Button>(R.id.btn_next).setOnClickListener {
                            channel.invokeMethod("overlayNext", null)
                        }
                        // 字号增大
                        v.findViewById<Button>(R.id.btn_font_up).setOnClickListener {
                            // Steps of 2 from 18 give even sizes, capped at 48 here and floored at
                            // 12 below. The new size applies to the current view and is kept for
                            // later shows.
                            textSize = (textSize + 2).coerceAtMost(48f)
                            tv.textSize = textSize
                        }
                        // 字号减小
                        v.findViewById<Button>(R.id.btn_font_down).setOnClickListener {
                            textSize = (textSize - 2).coerceAtLeast(12f)
                            tv.textSize = textSize
                        }
                        // 色卡切换
                        val colorMap = mapOf(
                            R.id.color_blue to Color.parseColor("#2196F3"),
                            R.id.color_green to Color.parseColor("#01FD84"),
                            R.id.color_red to Color.parseColor("#F44336"),
                            R.id.color_yellow to Color.parseColor("#FFEB3B"),
                            R.id.color_white to Color.parseColor("#FFFFFF")
                        )
                        // Swatch colors only recolor the lyrics locally; Dart is not told. Because
                        // the color is not stored, it is lost when the banner is re-inflated.
                        for ((id, color) in colorMap) {
                            v.findViewById<View>(id).setOnClickListener {
                                tv.setTextColor(color)
                            }
                        }
                        // 整体banner区域可拖动左右
                        v.setOnTouchListener { _, event ->
                            when (event.action) {
                                // Only taps on banner areas whose children do not consume touches
                                // start this horizontal drag. Y is recorded here but not changed
                                // on move.
                                MotionEvent.ACTION_DOWN -> {
                                    initialX = layoutParams.x
                                    initialY = layoutParams.y
                                    initialTouchX = event.rawX
                                    initialTouchY = event.rawY
                                    true
                                }
                                MotionEvent.ACTION_MOVE -> {
                                    // Example: x starts at 0 and the finger goes down at rawX 100.
                                    // At rawX 160, x becomes 60 and the banner shifts 60 px right
                                    // of center.
                                    layoutParams.x = initialX + (event.rawX - initialTouchX).toInt()
                                    windowManager?.updateViewLayout(v, layoutParams)
                                    true
                                }
                                else -> false
                            }
                        }
                    }
                }
                result.success(null)
            }
            "hideOverlay" -> {
                // Does nothing if no banner is shown. The next showOverlay inflates a fresh view.
                overlayView?.let { windowManager?.removeView(it); overlayView = null }
                result.success(null)
            }
            "updateLyrics" -> {
                // A missing argument clears the lyrics. The call is ignored when no banner is
                // shown, but still succeeds.
                val text = call.argument<String>("text") ?: ""
                overlayView?.findViewById<TextView>(R.id.tv_lyrics)?.text = text
                result.success(null)
            }
            "updateTitle" -> {
                val title = call.argument<String>("title") ?: ""
                overlayView?.findViewById<TextView>(R.id.tv_title)?.text = title
                result.success(null)
            }
            "updateLyricsColor" -> {
                // A missing color falls back to white. Color.parseColor accepts forms such as
                // #RRGGBB and #AARRGGBB and throws IllegalArgumentException otherwise, which is
                // reported to Dart as INVALID_COLOR.
                val colorStr = call.argument<String>("color") ?: "#FFFFFF"
                try {
                    val color = android.graphics.Color.parseColor(colorStr)
                    overlayView?.findViewById<TextView>(R.id.tv_lyrics)?.setTextColor(color)
                    result.success(null)
                } catch (e: IllegalArgumentException) {
                    result.error("INVALID_COLOR", "Invalid color string: $colorStr", null)
                }
            }
            else -> result.notImplemented()
        }
    }
}
