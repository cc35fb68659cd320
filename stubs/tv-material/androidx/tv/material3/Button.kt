// Stand-in for androidx.tv:tv-material (not served here): the Button and ButtonDefaults.colors
// that EmailConfirmButton calls, drawn with Compose foundation.
package androidx.tv.material3

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

/** Container and content colours of a button, focused or not. */
class ButtonColors(
    val containerColor: Color,
    val contentColor: Color,
    val focusedContainerColor: Color,
    val focusedContentColor: Color,
    val disabledContainerColor: Color,
)

object ButtonDefaults {
    /**
     * Fixed default colours, unlike tv-material, which reads them from MaterialTheme.colorScheme.
     */
    fun colors(
        containerColor: Color = Color(0xFF37474F),
        contentColor: Color = Color.White,
        focusedContainerColor: Color = Color(0xFF1E88E5),
        focusedContentColor: Color = Color.White,
        disabledContainerColor: Color = Color(0xFF263238),
    ) = ButtonColors(containerColor, contentColor, focusedContainerColor, focusedContentColor, disabledContainerColor)
}

/** A focusable button: the container colour tells focused, normal and disabled apart. */
@Composable
fun Button(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    colors: ButtonColors = ButtonDefaults.colors(),
    content: @Composable RowScope.() -> Unit,
) {
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()
    val container = when {
        !enabled -> colors.disabledContainerColor
        focused -> colors.focusedContainerColor
        else -> colors.containerColor
    }
    // Sets compose-material's LocalContentColor, not tv-material's own; disabled content keeps the
    // normal colour.
    CompositionLocalProvider(androidx.compose.material.LocalContentColor provides if (focused) colors.focusedContentColor else colors.contentColor) {
        // Shape and padding are fixed here and focus brings no scale, border or glow, unlike the
        // library Button.
        Row(
            modifier = modifier
                .clip(RoundedCornerShape(8.dp))
                .background(container)
                .clickable(interactionSource = interactionSource, indication = null, enabled = enabled, onClick = onClick)
                .focusable(enabled, interactionSource)
                .padding(PaddingValues(horizontal = 24.dp, vertical = 12.dp)),
            verticalAlignment = Alignment.CenterVertically,
            content = content,
        )
    }
}
