/*
 * Shows a draggable round button in its own overlay window above the activity, with all position
 * state held in the shared params whose x and y every move method edits before pushing them
 * through updateViewLayout. Building the object inflates the layout, converts the button size from
 * dp to pixels, prepares two chained timers and adds the window at once. A touch cancels the
 * timers and restores full opacity, a drag makes the window follow the finger, and release starts
 * a five-second wait that dims the button and then a three-second wait that docks it against the
 * nearest screen edge. A release after only a tiny drag counts as a tap, which moves the button to
 * the top centre and fires the click listener. After cleanResources removes the window, methods
 * that dereference windowManager or chatHeadView throw.
 */
package com.valraren.gamesdk.widgets

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.CountDownTimer
import android.util.DisplayMetrics
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.valraren.gamesdk.utils.Utils
import com.valraren.splay.R

class FloatButton(activity: Activity) : FrameLayout(activity) {
    /**
     * Offsets are in pixels from the top-left corner of the screen.
     */
    var params: WindowManager.LayoutParams
    var windowManager: WindowManager? = null

    var onChatHeadListener: ChatHeadListener? = null
    lateinit var chatheadImageView: ImageView

    /**
     * Starts in dp and becomes pixels in the constructor; with density 2.0, 50 becomes 100.
     */
    var buttonSize = 50

    var displayMetrics: DisplayMetrics? = null

    /**
     * Points at this view until cleanResources clears it.
     */
    var chatHeadView: FloatButton? = this
    var density = 0f

    var isDestroyView = false

    lateinit var threeTimer: CountDownTimer
    lateinit var fiveTimer: CountDownTimer

    init {

        windowManager = activity.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.TYPE_APPLICATION,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        )


        // Replaces the type given to the constructor; an overlay window of this type needs API 26
        // and the overlay permission, or addView below fails.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY

        // With TOP|LEFT, x and y are offsets from the top-left corner, which all of the edge math
        // assumes.
        params.gravity = Gravity.TOP or Gravity.LEFT
        params.x = 0
        params.y = 150

        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        layoutInflater.inflate(R.layout.float_button_layout, this, true)

        chatheadImageView = findViewById<ImageView>(R.id.chathead_imageview)
        // The frame keeps the image's starting opacity as the "full" level that later dimming
        // halves and touches restore.
        alpha = chatheadImageView.alpha
        chatheadImageView.setImageResource(R.drawable.ic_profile)
        val padding = Utils.convertDPToPixels(activity, 4)
        chatheadImageView.setPadding(padding, padding, padding, padding)
        chatheadImageView.scaleType = ImageView.ScaleType.FIT_XY


        density = activity.resources.displayMetrics.density
        buttonSize = (buttonSize * density).toInt()


        // Only onFinish matters: three seconds after it starts, the button docks to an edge.
        threeTimer = object : CountDownTimer(3000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                this@FloatButton.setPositionToEdge()
            }
        }

        // Together with threeTimer, the button dims five seconds after release and docks three
        // seconds later.
        fiveTimer = object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                chatheadImageView.alpha = this@FloatButton.alpha / 2f
                this@FloatButton.invalidate()
                threeTimer.start()
            }
        }
        // The button starts dimmed until the first touch.
        chatheadImageView.alpha = alpha / 2f
        windowManager!!.addView(chatHeadView, params)
        setListeners()
    }

    private fun setListeners() {
        // Taps are ignored until a listener has been set.
        chatheadImageView.setOnClickListener { v -> if (onChatHeadListener != null) onChatHeadListener!!.onClick(chatHeadView!!) }
        chatheadImageView.setOnTouchListener(object : View.OnTouchListener {
            private var initialX: Int = 0
            private var initialY: Int = 0
            private var initialTouchX: Float = 0f
            private var initialTouchY: Float = 0f
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                when (event.action) {
                    MotionEvent.ACTION_DOWN -> {

                        // Records the start position and touch point that ACTION_MOVE offsets
                        // from, and restores full opacity. The previous release's dim and dock
                        // wait for this one's release.
                        fiveTimer.cancel()
                        threeTimer.cancel()
                        initialX = params.x
                        initialY = params.y
                        initialTouchX = event.rawX
                        initialTouchY = event.rawY

                        chatheadImageView.alpha = alpha
                        this@FloatButton.invalidate()
                        return true
                    }

                    MotionEvent.ACTION_UP -> {
                        fiveTimer.start()
                        val xDiff = (event.rawX - initialTouchX).toInt()
                        val yDiff = (event.rawY - initialTouchY).toInt()

                        // The drag test weights each axis by the other side of the image; for a
                        // 100 by 100 image, an 11 px horizontal drag gives 1100 and counts as a
                        // move, while 10 px gives 1000 and counts as a tap.
                        val width = chatheadImageView.width
                        val height = chatheadImageView.height

                        // A large enough drag counts as a move, otherwise as a click
                        if (Math.abs(xDiff) * height + Math.abs(yDiff) * width > 1000) {
                            // Realigns only when the button is past the left or top edge, or more
                            // than half its size past the right or bottom edge.
                            if (params.x < 0 || params.x > getDisplayWidth() - buttonSize / 2 || params.y < 0 || params.y > getDisplayHeight() - buttonSize / 2) {
                                this@FloatButton.alignView()
                            }
                            return true
                        } else {
                            // The tap path does not return here and reaches return false below
                            // after the click runs.
                            this@FloatButton.moveToTop()
                            v.performClick()
                        }
                    }
                    MotionEvent.ACTION_MOVE -> {

                        //Calculate the X and Y coordinates of the view.
                        params.x = initialX + (event.rawX - initialTouchX).toInt()
                        params.y = initialY + (event.rawY - initialTouchY).toInt()

                        try {
                            windowManager!!.updateViewLayout(chatHeadView, params)
                        } catch (e: Exception) {
                        }

                        return true
                    }
                }
                return false
            }
        })
    }

    /**
     * Pulls an off-screen button back; with width 1080 and buttonSize 100, x -80 becomes -50 and x
     * 1000 (past 880) becomes 1030, and y is clamped the same way against the height.
     */
    fun alignView() {

        if (params.x < -buttonSize / 2) {
            params.x = -buttonSize / 2
        } else if (params.x > getDisplayWidth() - buttonSize * 2) {
            params.x = getDisplayWidth() - buttonSize / 2
        }

        if (params.y < -buttonSize / 2) {
            params.y = -buttonSize / 2
        } else if (params.y > getDisplayHeight() - buttonSize) {
            params.y = getDisplayHeight() - buttonSize / 2
        }

        try {
            windowManager!!.updateViewLayout(chatHeadView, params)
        } catch (e: Exception) {
        }
    }

    fun cleanResources() {
        // Safe to call twice: once windowManager is null it does nothing. After this, methods
        // using windowManager!! or chatHeadView!! throw, so the pending timers are cancelled first.
        fiveTimer.cancel()
        threeTimer.cancel()
        if (windowManager != null) {
            if (chatHeadView != null) {
                try {
                    windowManager!!.removeView(chatHeadView)
                    Log.i("Button", "Remove button")
                } catch (ex: Exception) {
                    ex.printStackTrace()
                }

            }

            chatHeadView = null
            windowManager = null
        }
    }

    /**
     * Reuses one DisplayMetrics object, refilled on each call so that rotation changes are seen.
     */
    fun getDisplayHeight(): Int {
        if (displayMetrics == null) displayMetrics = DisplayMetrics()
        windowManager!!.defaultDisplay.getMetrics(displayMetrics!!)
        return displayMetrics!!.heightPixels
    }

    fun getDisplayWidth(): Int {
        if (displayMetrics == null) displayMetrics = DisplayMetrics()
        windowManager!!.defaultDisplay.getMetrics(displayMetrics!!)
        return displayMetrics!!.widthPixels
    }

    fun hide() {
        chatHeadView!!.visibility = View.GONE
    }

    fun moveToTop() {
        chatheadImageView.alpha = alpha
        this@FloatButton.invalidate()
        // Centres horizontally: width 1080 and buttonSize 100 give x 490.
        params.x = (getDisplayWidth() - buttonSize) / 2
        params.y = 0
        try {
            windowManager!!.updateViewLayout(chatHeadView, params)
        } catch (e: Exception) {
        }
    }

    fun setOnChatheadClickListener(listener: ChatHeadListener?) {
        // A null listener is ignored, so the previous one stays.
        if (listener != null) this.onChatHeadListener = listener
    }

    /**
     * Picks the screen quarter from the button position, then docks to whichever of its two edges
     * is nearer, leaving half the button beyond that edge; with a 1080 by 1920 screen and
     * buttonSize 100, x 200 y 300 is nearer the left than the top, so x becomes -50.
     */
    fun setPositionToEdge() {
        if (params.x < getDisplayWidth() / 2) {
            if (params.y < getDisplayHeight() / 2) {
                if (params.x > params.y) {
                    params.y = -buttonSize / 2
                } else {
                    params.x = -buttonSize / 2
                }
            } else if (params.y >= getDisplayHeight() / 2) {
                if (params.x > getDisplayHeight() - params.y) {
                    params.y = getDisplayHeight() - buttonSize / 2
                } else {
                    params.x = -buttonSize / 2
                }
            }
        } else if (params.x >= getDisplayWidth() / 2) {
            if (params.y < getDisplayHeight() / 2) {
                if (getDisplayWidth() - params.x > params.y) {
                    params.y = -buttonSize / 2
                } else {
                    params.x = getDisplayWidth() - buttonSize / 2
                }
            } else if (params.y >= getDisplayHeight() / 2) {
                if (getDisplayWidth() - params.x > getDisplayHeight() - params.y) {
                    params.y = getDisplayHeight() - buttonSize / 2
                } else {
                    params.x = getDisplayWidth() - buttonSize / 2
                }
            }
        }
        // Layout update errors, such as when the window is not attached, are silently ignored.
        try {
            windowManager!!.updateViewLayout(chatHeadView, params)
        } catch (e: Exception) {
        }
    }

    fun show() {
        chatHeadView!!.visibility = View.VISIBLE
    }

    /**
     * Receives the button itself so one listener can serve several buttons.
     */
    interface ChatHeadListener {
        fun onClick(floatButton: FloatButton)
    }
}
