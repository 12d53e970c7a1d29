// Stand-in for the unidentified library suspend function that app/editor/OffsetCache.kt (kind with a delta
// source) calls: it takes a float delta and returns the amount it applied.
package app.editor

interface OffsetDelta {
    suspend operator fun invoke(delta: Float): Number
}
