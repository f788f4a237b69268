/*
 * Draws a loading spinner: a full ring plus a 100-degree arc whose start angle is driven by a
 * repeating ValueAnimator. onMeasure takes the smaller measured side as a square drawing area and
 * fixes a 5px inset. onDraw strokes the ring and the arc in that square with one shared Paint,
 * switching its color between the two. startAnim stops any earlier animator, then starts a
 * one-second linear animator from 0 to 1 that restarts forever. Each update turns the fraction
 * into an angle and invalidates the view, so onDraw runs again.
 */
package com.renlalio.baselibrary.dialog.loaddialog

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.animation.AnimatorListenerAdapter

import com.renlalio.baselibrary.R

/**
 * 加载动画的圆环视图
 * */
class LVCircularRing @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    View(context, attrs, defStyleAttr) {
    private var mWidth: Float = 0f
    // 画笔
    private var mPaint: Paint? = null
    // 圆环内边距
    private var mPadding: Float = 0f
    // 旋转的起始角度
    private var startAngle: Float = 0f
    // 圆环背景色
    private var bgColor = Color.argb(100, 245, 245, 245)
    // 圆环颜色
    private var barColor = Color.argb(100, 245, 245, 245)

    init {
        // Each color keeps its field default when no value resolves for it, and the TypedArray is
        // recycled once both colors are read.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.LVCircularRing)
        bgColor = ta.getColor(R.styleable.LVCircularRing_bgColor, bgColor)
        barColor = ta.getColor(R.styleable.LVCircularRing_barColor, barColor)
        ta.recycle()
        // mPaint must exist before the first onDraw, which dereferences it with !!.
        initPaint()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        // For a 200x120 view, mWidth is 120, so drawing fills the square from 0 to 120 at the top
        // left and the extra width stays empty.
        mWidth = (if (measuredWidth > measuredHeight) measuredHeight else measuredWidth).toFloat()
        mPadding = 5.0f
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // 画背景圆圈
        mPaint!!.color = bgColor
        // With mWidth 120, the circle is centered at (60,60) with radius 55.
        canvas.drawCircle(mWidth / 2, mWidth / 2, mWidth / 2 - mPadding, mPaint!!)
        // 画圆弧
        mPaint!!.color = barColor
        // The oval is the same square inset by mPadding, e.g. RectF(5,5,115,115) with a radius of
        // 55, so the arc lies exactly on the background ring.
        val rectF = RectF(mPadding, mPadding, mWidth - mPadding, mWidth - mPadding)
        canvas.drawArc(rectF, startAngle, 100f, false, mPaint!!)
    }

    // 初始化画笔
    private fun initPaint() {
        mPaint = Paint()
        mPaint!!.isAntiAlias = true
        // STROKE makes the circle and the arc outlines rather than filled shapes.
        mPaint!!.style = Paint.Style.STROKE
        mPaint!!.strokeWidth = 4.0f
    }

    // 开始动画
    fun startAnim() {
        // Stopping first matters because valueAnimator is overwritten, so an earlier infinite
        // animator would otherwise keep running unreachable.
        stopAnim()
        startViewAnim(0f, 1f, 1000)
    }

    // 停止动画
    fun stopAnim() {
        valueAnimator?.let {
            clearAnimation()
            it.repeatCount = 1
            it.cancel()
            it.end()
        }
    }

    var valueAnimator: ValueAnimator? = null

    // 属性动画
    private fun startViewAnim(startF: Float, endF: Float, time: Long): ValueAnimator {
        valueAnimator = ValueAnimator.ofFloat(startF, endF)
        valueAnimator!!.duration = time
        valueAnimator!!.interpolator = LinearInterpolator()
        // RESTART jumps the value from 1 back to 0, and angles 360 and 0 coincide, so the spin
        // looks continuous.
        valueAnimator!!.repeatCount = ValueAnimator.INFINITE//设置重复次数
        valueAnimator!!.repeatMode = ValueAnimator.RESTART//设置模式,重头播放
        valueAnimator!!.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            // 根据过度属性的当前值更新试图
            // 数字的动画是根据时间的流逝重复执行，值与值之间的过度是匀速的，这样动画也是“匀速”的播放
            override fun onAnimationUpdate(animation: ValueAnimator) {
                val value = animation.animatedValue as Float
                // A value of 0.25 gives 90, so the arc starts at six o'clock and sweeps 100
                // degrees clockwise.
                startAngle = 360 * value
                invalidate()
            }
        })
        valueAnimator!!.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
            }
        })
        if (!valueAnimator!!.isRunning) {
            valueAnimator!!.start()
        }
        return valueAnimator!!
    }
}
