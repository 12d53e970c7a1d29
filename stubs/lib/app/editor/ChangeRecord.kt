// Stand-in name for the unidentified value that app/editor/ChangeForwarder.kt hands from a function to a
// ChangeListener; nothing reads a member of it.
package app.editor

typealias ChangeRecord = Any?
