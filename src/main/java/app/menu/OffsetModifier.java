/*
 * Popup position provider that places content at the anchor's top-left plus a fixed packed offset,
 * letting OffsetMath.position settle each axis against the popup and window sizes.
 */
package app.menu;

import layout.OffsetMath;

import popup.PositionProvider;

import androidx.compose.ui.unit.IntRect;
import androidx.compose.ui.unit.LayoutDirection;

public final class OffsetModifier implements PositionProvider {
    public final long offset;

    public OffsetModifier(long offset) {
        super();
        this.offset = offset;
    }

    // packed values: x in the high 32 bits, y in the low 32 bits
    @Override
    public final long calculatePosition(IntRect anchorBounds, long windowSize, LayoutDirection layoutDirection, long popupContentSize) {
        int left = anchorBounds.getLeft();
        long packedOffset = this.offset;
        // The x axis passes whether the layout is left-to-right, while y always passes true;
        // masking y stops a negative value from sign-extending over x, e.g. y = -4 packs as
        // 0xFFFFFFFC in the low half.
        return (long) OffsetMath.position(left + (int) (packedOffset >> 32), (int) (popupContentSize >> 32), (int) (windowSize >> 32), layoutDirection == LayoutDirection.Ltr) << 32
                | OffsetMath.position(anchorBounds.getTop() + (int) (packedOffset & 0xffffffffL), (int) (popupContentSize & 0xffffffffL), (int) (windowSize & 0xffffffffL), true)
                & 0xffffffffL;
    }
}
