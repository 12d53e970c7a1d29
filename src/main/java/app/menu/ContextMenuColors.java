/*
 * Value holder for five context-menu colors, each kept as a long, with equals, hashCode and
 * toString written out field by field. Equality compares every color through Color.areEqual in a
 * fixed order and stops at the first mismatch; hashCode folds the same five fields, so equal
 * instances hash alike.
 */
package app.menu;

import shared.HashUtils;

import graphics.Color;

public final class ContextMenuColors {
    public final long backgroundColor;
    public final long textColor;
    public final long iconColor;
    public final long disabledTextColor;
    public final long disabledIconColor;

    public ContextMenuColors(long backgroundColor, long textColor, long iconColor, long disabledTextColor, long disabledIconColor) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.iconColor = iconColor;
        this.disabledTextColor = disabledTextColor;
        this.disabledIconColor = disabledIconColor;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null || !(other instanceof ContextMenuColors)) {
            return false;
        }
        if (!Color.areEqual(this.backgroundColor, ((ContextMenuColors) other).backgroundColor)) {
            return false;
        }
        if (!Color.areEqual(this.textColor, ((ContextMenuColors) other).textColor)) {
            return false;
        }
        if (!Color.areEqual(this.iconColor, ((ContextMenuColors) other).iconColor)) {
            return false;
        }
        if (!Color.areEqual(this.disabledTextColor, ((ContextMenuColors) other).disabledTextColor)) {
            return false;
        }
        if (!Color.areEqual(this.disabledIconColor, ((ContextMenuColors) other).disabledIconColor)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // touches Color so that its class is initialised
        int stability = Color.STABILITY;
        // Starts from backgroundColor's Long.hashCode times 31, passes the running value, 31 and
        // each of the next three colors through HashUtils.combineHash, then adds
        // disabledIconColor's hash without multiplying. Long.hashCode(x) is (int) (x ^ (x >>>
        // 32)), so a color of 0 contributes 0.
        int result = HashUtils.combineHash(HashUtils.combineHash(HashUtils.combineHash(Long.hashCode(this.backgroundColor) * 31, 31, this.textColor), 31, this.iconColor), 31, this.disabledTextColor);
        return Long.hashCode(this.disabledIconColor) + result;
    }

    @Override
    public final String toString() {
        // Each appendColor call writes one color after the current label and then the next label,
        // so labels and values alternate; the last color is formatted directly and followed by
        // ')'.
        StringBuilder builder = new StringBuilder("ContextMenuColors(backgroundColor=");
        HashUtils.appendColor(this.backgroundColor, builder, ", textColor=");
        HashUtils.appendColor(this.textColor, builder, ", iconColor=");
        HashUtils.appendColor(this.iconColor, builder, ", disabledTextColor=");
        HashUtils.appendColor(this.disabledTextColor, builder, ", disabledIconColor=");
        return builder.append((Object) Color.format(this.disabledIconColor)).append(')').toString();
    }
}
