// Stand-in for compose-ui-unit's androidx.compose.ui.unit.LayoutDirection, as app/menu/OffsetModifier.java
// compares it with Ltr.
package unit;

public enum LayoutDirection {
    Ltr,
    Rtl
}
