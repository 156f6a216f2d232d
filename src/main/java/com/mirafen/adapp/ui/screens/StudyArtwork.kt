/*
 * Draws the study_atlas drawable as a banner that fills the width and is 128 dp tall. Fit scaling
 * keeps the whole image visible at its own aspect ratio.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.R

@Composable
fun StudyArtwork() {
    val painter = painterResource(R.drawable.study_atlas)
    // A null contentDescription marks the image as decorative for accessibility services.
    Image(
        painter = painter,
        contentDescription = null,
        modifier = Modifier
            .fillMaxWidth()
            .height(128.dp),
        contentScale = ContentScale.Fit,
    )
}
