/*
 * Shows a one-line status notice whose count comes from the size of ContentEligibility.pendingIds.
 */
package com.mirafen.adapp.ui.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.mirafen.adapp.data.ContentEligibility

/**
 * 内容资格状态小字：提示缺少原图、已暂停计分练习的依图题数量。
 */
@Composable fun ContentEligibilityNotice() {
    // Read at composition time; an empty set shows 0.
    val n = ContentEligibility.pendingIds.size
    Text(
        "资料状态：$n 道依图题缺少原图，已暂停计分练习。原题与历史保留。本轮仅测试客户端，专业内容及许可待核实。",
        Modifier.padding(vertical = 8.dp)
    )
}
