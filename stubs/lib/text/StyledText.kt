// Stand-in name for compose-ui's AnnotatedString, the text DispatchRunnable kind 7 reads.
package text

typealias StyledText = androidx.compose.ui.text.AnnotatedString
