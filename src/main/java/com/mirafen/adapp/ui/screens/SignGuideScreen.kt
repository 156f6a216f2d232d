/*
 * Shows a catalogue of road signs as a three-column grid with a row of category chips above it.
 * SignGuideScreen puts a header with a back action above SignGuideContent. The content keeps the
 * chosen category as state and recomputes the visible list when that choice changes. It passes a
 * route built from a tapped sign's id up through onNavigate. CatChip and SignCell keep no state of
 * their own and draw only from their parameters.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.mirafen.adapp.data.Bank
import com.mirafen.adapp.data.Sign
import com.mirafen.adapp.ui.components.ScreenHeader
import com.mirafen.adapp.ui.components.SignGlyph
import com.mirafen.adapp.ui.navigation.Routes
import com.mirafen.adapp.ui.theme.JiaKaoDimen
import com.mirafen.adapp.ui.theme.amber
import com.mirafen.adapp.ui.theme.asphalt
import com.mirafen.adapp.ui.theme.hair
import com.mirafen.adapp.ui.theme.inkBrown
import com.mirafen.adapp.ui.theme.onBg
import com.mirafen.adapp.ui.theme.onBgDim
import com.mirafen.adapp.ui.theme.panel
import com.mirafen.adapp.ui.theme.pressable
import com.mirafen.adapp.ui.theme.t12

/*
 * 标志图鉴屏。
 *
 *   数据全来自 Bank.signs();筛选走 cat 字段;点击进 Routes.sign 路由。
 */

/* ── 全屏版（带 ScreenHeader） ─────────────────────────────── */
@Composable
fun SignGuideScreen(onBack: () -> Unit, onNavigate: (String) -> Unit) {
    Column(Modifier.fillMaxSize().background(asphalt)) {
        ScreenHeader(title = "标志图鉴", onBack = onBack)
        SignGuideContent(onNavigate)
    }
}

/* ── 内容区（无 header） ──────── */
@Composable
fun SignGuideContent(onNavigate: (String) -> Unit) {
    // Every key except "all" is compared with Sign.cat. "all" means no filter at all. Chips appear
    // in this list's order.
    val cats = listOf("all" to "全部", "warn" to "警告", "ban" to "禁令", "indicate" to "指示", "guide" to "指路")
    // Starts at "all", so the full set shows first. Plain remember keeps the choice across
    // recompositions only.
    var cat by remember { mutableStateOf("all") }
    // Keyed on cat, so the filter reruns only when a different chip is picked. Choosing "ban"
    // keeps just the signs whose cat is "ban". A key that matches no sign gives an empty grid and
    // a count of "0 枚".
    val list = remember(cat) {
        if (cat == "all") Bank.signs() else Bank.signs().filter { it.cat == cat }
    }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().padding(horizontal = JiaKaoDimen.pageH, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            // Each chip gets weight 1f, so the five chips split the row width equally whatever
            // their label length.
            cats.forEach { (k, label) ->
                CatChip(label, selected = cat == k, onClick = { cat = k }, modifier = Modifier.weight(1f))
            }
        }
        // Counts the filtered list, so the number follows the selected chip.
        Text("${list.size} 枚",
            Modifier.padding(horizontal = JiaKaoDimen.pageH, vertical = 4.dp),
            color = onBgDim, style = t12)
        LazyVerticalGrid(
            columns = GridCells.Fixed(3),
            modifier = Modifier.fillMaxSize().padding(horizontal = JiaKaoDimen.pageH).navigationBarsPadding(),
            verticalArrangement = Arrangement.spacedBy(10.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // Keying by id lets the grid track cells across filter changes. Ids must be unique
            // within the list, because the lazy grid rejects duplicate keys.
            items(list.size, key = { list[it].id }) { i ->
                val s = list[i]
                // The lambda captures this cell's sign, so a tap routes to its own id.
                SignCell(s) { onNavigate(Routes.sign(s.id)) }
            }
        }
    }
}

@Composable
private fun CatChip(label: String, selected: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    val r = JiaKaoDimen.radiusPill
    // Clipping comes before background so the fill takes the pill shape. Only an unselected chip
    // gets a border, drawn with the same shape so it follows the rounded edge.
    Row(
        modifier = modifier
            .height(36.dp)
            .clip(RoundedCornerShape(r))
            .background(if (selected) amber else panel)
            .then(if (selected) Modifier else Modifier.border(1.dp, hair, RoundedCornerShape(r)))
            .pressable(onClick = onClick),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) { Text(label, color = if (selected) inkBrown else onBgDim, style = t12, textAlign = TextAlign.Center) }
}

@Composable
internal fun SignCell(sign: Sign, onClick: () -> Unit) {
    // Padding is applied after pressable, so the tappable area covers the whole cell, including
    // its padding.
    Column(
        Modifier.fillMaxWidth().clip(RoundedCornerShape(JiaKaoDimen.radiusSeal)).background(panel).pressable(onClick = onClick).padding(horizontal = 8.dp, vertical = 12.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        SignGlyph(sign, Modifier.size(56.dp))
        Spacer(Modifier.height(8.dp))
        // A name longer than two lines ends in an ellipsis instead of making the cell taller.
        Text(sign.name, color = onBg, style = t12, textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis)
    }
}
