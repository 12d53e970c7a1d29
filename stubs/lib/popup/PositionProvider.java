// Stand-in for compose-ui's androidx.compose.ui.window.PopupPositionProvider under the unmangled method name
// app/menu/OffsetModifier.java implements (the real one, calculatePosition-llwVHH4, cannot be written in Java):
// the popup's packed position from the anchor bounds, window size, layout direction and content size.
package popup;

import androidx.compose.ui.unit.IntRect;
import androidx.compose.ui.unit.LayoutDirection;

public interface PositionProvider {
    long calculatePosition(IntRect anchorBounds, long windowSize, LayoutDirection layoutDirection, long popupContentSize);
}
