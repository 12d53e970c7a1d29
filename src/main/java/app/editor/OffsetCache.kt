/*
 * Measures the horizontal position of a text offset in a layout and remembers the latest result,
 * keyed by offset and measurement variant, so a repeated identical query skips the layout call.
 * The LayoutSource constructor starts with key -1, which no key computed from a non-negative
 * offset can match. The OffsetDelta constructor takes a key directly and feeds accumulateOffset,
 * which adds deltas onto the cached value.
 */
package app.editor

import layout.LayoutSource
import layout.LayoutUtils

class OffsetCache {

    var cachedKey: Int
    var cachedOffset = 0f
    val source: Any

    constructor(cachedKey: Int, source: OffsetDelta) {
        this.cachedKey = cachedKey
        this.source = source
    }

    constructor(source: LayoutSource) {
        this.source = source
        cachedKey = -1
    }

    fun measureOffset(
        offset: Int,
        isStart: Boolean,
        updateCache: Boolean,
        usePrimaryDirection: Boolean
    ): Float {
        val source = this.source as LayoutSource
        // Boundary status is checked only for start offsets, and it is true when the offset sits
        // at its line's start or end.
        val isBoundary = isStart && run {
            val line: Int = LayoutUtils.lineForOffset(source.layout, offset, isStart)
            val lineStart = source.layout.getLineStart(line)
            val lineEnd = source.lineEnd(line)
            offset == lineStart || offset == lineEnd
        }
        // The key combines the offset with which of the four measurement variants was used.
        val key = offset * 4 + when {
            usePrimaryDirection -> when (isBoundary) {
                true -> 0
                false -> 1
            }
            else -> when (isBoundary) {
                true -> 2
                false -> 3
            }
        }
        // Example: offset 5, measured in the primary direction at a boundary, gives key 5 * 4 + 0
        // = 20, so only the same offset with the same variant hits the cache.
        if (cachedKey == key) return cachedOffset

        val location = when (usePrimaryDirection) {
            true -> source.horizontalOffset(offset, isStart)
            false -> source.trailingOffset(offset, isStart)
        }
        // With updateCache false the fresh result is returned but the previous cached entry stays
        // in place.
        if (updateCache) {
            cachedKey = key
            cachedOffset = location
        }
        return location
    }

    suspend fun accumulateOffset(contributor: Float) {
        // The delta computed for the contributor is added to cachedOffset, while cachedKey is left
        // unchanged.
        val value = (source as OffsetDelta).invoke(contributor)
        cachedOffset += value.toFloat()
    }
}
