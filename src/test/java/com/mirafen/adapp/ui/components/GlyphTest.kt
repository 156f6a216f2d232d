package com.mirafen.adapp.ui.components

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.ViewGroup
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.data.Sign
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLooper

// Draws the glyphs for real and reads their pixels; positions are fractions of the square canvas.
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class GlyphTest {
    private val side = 200

    private fun render(content: @Composable () -> Unit): Bitmap {
        val activity = Robolectric.buildActivity(ComponentActivity::class.java).setup().get()
        activity.setContent { Box(Modifier.size(side.dp).background(Color.White)) { content() } }
        ShadowLooper.idleMainLooper()
        val view = activity.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        return Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888).also { view.draw(Canvas(it)) }
    }

    private fun warnSign(sym: String) = render { SignGlyph(Sign(sym, "warn", sym, "", sym), Modifier.size(side.dp)) }

    private fun Bitmap.ink(x: Int, y: Int) = getPixel(x, y).let { android.graphics.Color.red(it) < 100 && android.graphics.Color.blue(it) < 100 }
    private fun Bitmap.ink(fx: Float, fy: Float) = ink((fx * side).toInt(), (fy * side).toInt())

    /** Pixels inked in one drawing and not the other, with b mirrored left to right. */
    private fun mirrorMismatch(a: Bitmap, b: Bitmap) =
        (0 until side).sumOf { y -> (0 until side).count { x -> a.ink(x, y) != b.ink(side - 1 - x, y) } }

    @Test
    fun warningSymbolsPointAlongTheirRoadsAndMirrorTheirPairs() {
        assertTrue(mirrorMismatch(warnSign("curveL"), warnSign("curveR")) < 10)
        val narrowL = warnSign("narrowL")
        val narrowR = warnSign("narrowR")
        // Only one side narrows, so each is lopsided, and the two are mirror images.
        assertTrue(mirrorMismatch(narrowL, narrowL) > 100)
        assertTrue(mirrorMismatch(narrowL, narrowR) < 10)
        // Beyond the end of the road the arrow points along, there is no ink.
        assertFalse(warnSign("hillUp").ink(0.84f, 0.36f))
        assertFalse(warnSign("zigzag").ink(0.87f, 0.50f))
    }

    @Test
    fun milestoneMountainIsFilledDownToItsBase() {
        assertTrue(render { MilestoneGlyph(side) }.getPixel((0.36f * side).toInt(), (0.70f * side).toInt()) != android.graphics.Color.WHITE)
    }
}
