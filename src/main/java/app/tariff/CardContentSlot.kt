package app.tariff

import androidx.compose.runtime.Composable

/** A slot of card content, called with no receiver. */
typealias ComposableContent = @Composable () -> Unit

@Composable
fun CardContentSlot(content: ComposableContent) {
                // Invokes the slot as is, with no layout or modifier around it.
                content()
}
