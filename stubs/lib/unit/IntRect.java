// Stand-in for compose-ui-unit's androidx.compose.ui.unit.IntRect as app/menu/OffsetModifier.java reads it
// (fields, not the Kotlin getters): left and top.
package unit;

public final class IntRect {
    public final int left;
    public final int top;

    public IntRect(int left, int top) {
        this.left = left;
        this.top = top;
    }
}
