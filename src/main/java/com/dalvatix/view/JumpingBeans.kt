/*
 * Animates a character range of a TextView by wrapping each character in a span whose baseline
 * shift is driven by its own infinite ValueAnimator. The builder installs the spans and starts the
 * animators, and the resulting object holds them. stopJumping cancels them all and restores the
 * text captured at build time.
 */
package com.dalvatix.view

import android.animation.ValueAnimator
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.widget.TextView

/**
 * Makes a range of a TextView's characters jump in a loop, one after the other. stopJumping()
 * ends the animation and puts the text back as it was.
 */
class JumpingBeans private constructor(
    private val textView: TextView,
    private val originalText: CharSequence,
    private val animators: List<ValueAnimator>
) {

    fun stopJumping() {
        animators.forEach { it.cancel() }
        // Restoring the original CharSequence removes the spans, so text changed after build() is
        // lost here.
        textView.text = originalText
    }

    class Builder internal constructor(private val textView: TextView) {
        private var start = 0
        private var end = 0
        /**
         * Loop length in milliseconds for one up-and-down cycle of each character.
         */
        private var loopDuration = 1300

        fun makeTextJump(start: Int, end: Int): Builder {
            // end is exclusive: makeTextJump(4, 7) animates the characters at 4, 5 and 6.
            this.start = start
            this.end = end
            return this
        }

        fun setLoopDuration(loopDuration: Int): Builder {
            this.loopDuration = loopDuration
            return this
        }

        fun build(): JumpingBeans {
            val originalText = textView.text
            val spannable = SpannableString(originalText)
            val count = end - start
            val animators = ArrayList<ValueAnimator>()
            for (i in start until end) {
                val span = JumpingSpan()
                spannable.setSpan(span, i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                // Each character starts a little later than the one before it.
                val jumpHeight = textView.textSize / 4
                // The value goes from 0 to a negative height and back. For 40px text that is 0,
                // -10, 0, and the negative shift draws the character higher.
                val animator = ValueAnimator.ofFloat(0f, -jumpHeight, 0f)
                animator.duration = loopDuration.toLong()
                animator.repeatCount = ValueAnimator.INFINITE
                // The offsets spread across half a loop: with loopDuration 1300 and 5 characters,
                // the third (i - start = 2) waits 1300*2/10 = 260 ms. The delay applies only
                // before the first cycle.
                animator.startDelay = if (count > 0) (loopDuration.toLong() * (i - start)) / (count * 2) else 0
                animator.addUpdateListener {
                    span.shift = (it.animatedValue as Float).toInt()
                    // Changing the span's field does not redraw by itself, so each frame
                    // invalidates the view.
                    textView.invalidate()
                }
                animators.add(animator)
            }
            textView.text = spannable
            // The spannable is set before the animators start, so every update writes to a span
            // that is already attached.
            animators.forEach { it.start() }
            return JumpingBeans(textView, originalText, animators)
        }
    }

    private class JumpingSpan : MetricAffectingSpan() {
        var shift = 0

        override fun updateDrawState(tp: TextPaint) {
            // The shift is applied to both drawing and measuring so the glyph moves and its
            // measured metrics follow.
            tp.baselineShift += shift
        }

        override fun updateMeasureState(tp: TextPaint) {
            tp.baselineShift += shift
        }
    }

    companion object {
        @JvmStatic
        fun with(textView: TextView): Builder = Builder(textView)
    }
}
