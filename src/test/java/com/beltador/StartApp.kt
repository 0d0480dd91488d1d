/*
 * A Robolectric run that launches MainActivity at a fixed phone-sized configuration. Native
 * graphics mode lets captureToImage render real pixels. It waits for the first screen to settle,
 * walks the semantics tree to print every text, then writes a PNG of the root.
 */
package com.beltador

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.captureToImage
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start command's host part (start.sh), not a test of a job: launches MainActivity under
 * Robolectric, prints the texts on the first screen and saves a screenshot under target/.
 */
@RunWith(AndroidJUnit4::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
class StartApp {
    @get:Rule
    val compose = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Waits for the first composition and pending work, so the texts and the image reflect the
        // settled first screen.
        compose.waitForIdle()
        val texts = mutableListOf<String>()
        // Depth-first walk, so texts print in tree order, parents before their children.
        fun collect(node: SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::collect)
        }
        // The unmerged tree keeps each Text as its own node. Merging would fold texts into their
        // clickable parents.
        collect(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("First screen texts:")
        texts.forEach { println("  $it") }
        // The relative path resolves against the process working directory.
        val file = File("target/start-screen.png")
        file.outputStream().use {
            // PNG is lossless, so Bitmap.compress ignores the quality argument of 100.
            compose.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        println("Screenshot: ${file.absolutePath}")
    }
}
