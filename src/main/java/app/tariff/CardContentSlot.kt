package app.tariff

import androidx.compose.runtime.Composable

@Composable
fun CardContentSlot(content: ComposableContent) {
                // Invokes the slot as is, with no layout or modifier around it.
                content()
}
