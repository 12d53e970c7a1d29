/*
 * Runs one of nineteen tasks selected by an integer kind, each cast from a target object supplied
 * at construction. Most kinds make a single call on their target. The larger ones merge queued
 * keyboard commands into one restart/show/hide sequence, load emoji font metadata and report it to
 * a callback, diff the semantics tree for content capture, emit process lifecycle pause and stop
 * events, and continue a side sheet's settle animation. Several branches clear a pending or posted
 * flag on the target, so the same work can be scheduled again afterwards. Locks are taken only
 * around the font loader's callback.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.async

import app.controlplane.Watchdog
import app.reliability.ActionRunner

import android.graphics.Typeface
import android.os.Trace
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.text.AnnotatedString

import androidx.core.graphics.TypefaceCompatUtil
import androidx.core.os.TraceCompat

import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.credentials.playservices.controllers.identityauth.beginsignin.CredentialProviderBeginSignInController
import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner

import callbacks.PendingInvocation

import capture.CaptureEvent
import capture.CaptureEventType
import capture.ContentCaptureTracker

import com.google.android.material.carousel.CarouselLayoutManager
import com.google.android.material.sidesheet.SideSheetBehavior
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.timepicker.e_2

import deferred.DeferredAction

import emoji.FontMetadataLoader
import emoji.MetadataRepository

import endicon.ClearIconDelegate
import endicon.DropdownIconDelegate

import failures.ExceptionFactory

import host.DeferredRunnableHost
import host.HostTask

import ime.ImeCommand
import ime.ImeController

import keyboard.InsetsHolder

import metadata.MetadataReader

import platform.ComposeHostView
import platform.NodeEntry
import platform.NodeSnapshot
import platform.SemanticsChangeChecker

import sheet.SettleTracker

import tracing.TraceSupport

import typeface.TypefaceSupport

/**
 * Runs one of several tasks, selected by [kind], against [target].
 */
class DispatchRunnable(
    val kind: Int,
    val target: Any?,
) : Runnable {
    /**
     * The target is cast to the type each kind expects, and a mismatch throws ClassCastException.
     * Kinds above 17 and negative kinds all go to the semantics check at the end.
     */
    override fun run() {
        when (kind) {
            // Kinds 0 and 1 report the same launch error. Only the object that
            // supplies the callback differs.
            0 -> (target as CredentialProviderBeginSignInController).callback.onError(GetCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            1 -> (target as CredentialProviderGetSignInIntentController).callback.onError(GetCredentialUnknownException("Failed to launch the selector UI. Hint: ensure the `context` parameter is an Activity-based context."))
            2 -> DeferredAction.execute(target as DeferredAction)
            3 -> {
                val controller = target as ImeController
                // The pending flush is cleared first, so commands queued after this point can
                // schedule another flush.
                controller.pendingFlush = null
                val view = controller.view
                val focused = view.isFocused
                val commands = controller.commands
                if (!focused) {
                    val focusedView = view.rootView.findFocus()
                    if (focusedView != null && focusedView.onCheckIsTextEditor()) {
                        // When this view lacks focus but another text editor in the same window
                        // has it, the queued commands are dropped unapplied.
                        commands.clear()
                        return
                    }
                }
                val results = commands.content
                val size = commands.size
                var startInput: Boolean? = null
                var showKeyboard: Boolean? = null
                // Collapse the queued commands into the final restart and keyboard state.
                for (index in 0 until size) {
                    val command = results[index] as ImeCommand
                    when (command.ordinal) {
                        0 -> {
                            startInput = true
                            showKeyboard = startInput
                        }
                        1 -> {
                            startInput = false
                            showKeyboard = startInput
                        }
                        2, 3 -> if (startInput != false) {
                            showKeyboard = command == ImeCommand.ShowKeyboard
                        }
                    }
                }
                // The queue is emptied before the input manager is called, so commands added
                // during those calls stay queued for the next flush.
                commands.clear()
                val inputManager = controller.inputManager
                // With startInput true, input restarts before the keyboard is shown or hidden.
                if (startInput == true) {
                    ((inputManager.second as Lazy<*>).value as InputMethodManager).restartInput(inputManager.first as View?)
                }
                if (showKeyboard != null) {
                    if (showKeyboard) {
                        (inputManager.third as InsetsHolder).controller.show()
                    } else {
                        (inputManager.third as InsetsHolder).controller.hide()
                    }
                }
                // With startInput false, the keyboard change comes first and input restarts after it.
                if (startInput == false) {
                    ((inputManager.second as Lazy<*>).value as InputMethodManager).restartInput(inputManager.first as View?)
                }
            }
            4 -> {
                val loader = target as FontMetadataLoader
                synchronized(loader.lock) {
                    // A null callback means nobody is waiting for the result, so no font is
                    // fetched. The lock is held only for this check.
                    if (loader.callback == null) {
                        return
                    }
                }
                try {
                    val fontRequestResult = loader.retrieveFontInfo()
                    val resultCode = fontRequestResult.resultCode
                    if (resultCode == 2) {
                        synchronized(loader.lock) {}
                    }
                    // Any result code other than 0 becomes an exception. The catch below turns it
                    // into onFailed, followed by cleanUp.
                    if (resultCode != 0) {
                        throw RuntimeException("fetchFonts result is not OK. ($resultCode)")
                    }
                    // Each trace section that begins here ends in a finally block, so the nesting
                    // stays balanced when the typeface build, the file mapping or the metadata
                    // read throws.
                    val repository = try {
                        TraceSupport.state
                        Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface")
                        val context = loader.context
                        val fonts = arrayOf(fontRequestResult)
                        TypefaceSupport.impl
                        TraceCompat.beginSection("TypefaceCompat.createFromFontInfo")
                        val typeface: Typeface? = try {
                            TypefaceSupport.impl.createTypeface(context, fonts, 0)
                        } finally {
                            Trace.endSection()
                        }
                        val byteBuffer = TypefaceCompatUtil.mmap(loader.context, null, fontRequestResult.uri)
                        // A missing typeface or an unmapped font file aborts the load with the
                        // same exception.
                        if (byteBuffer == null || typeface == null) {
                            throw RuntimeException("Unable to open file.")
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create")
                        try {
                            MetadataRepository(typeface, MetadataReader.read(byteBuffer))
                        } finally {
                            Trace.endSection()
                        }
                    } finally {
                        Trace.endSection()
                    }
                    synchronized(loader.lock) {
                        // The callback is read again under the lock. A callback cleared while the
                        // font was loading gets no result.
                        loader.callback?.onLoaded(repository)
                    }
                    loader.cleanUp()
                } catch (throwable: Throwable) {
                    synchronized(loader.lock) {
                        // A Throwable from fetching, building, onLoaded or cleanUp is reported
                        // through onFailed, and cleanUp runs again afterwards.
                        loader.callback?.onFailed(throwable)
                    }
                    loader.cleanUp()
                }
            }
            5 -> (target as PendingInvocation).invoke()
            6 -> {
                Watchdog.WATCHDOG_REQUEST_CODE
                (target as ActionRunner).invoke()
            }
            7 -> {
                val manager = target as ContentCaptureTracker
                // With capture disabled nothing runs, so the stored snapshots and the
                // pending-changes flag stay as they are.
                if (manager.isCaptureEnabled()) {
                    val owner = manager.view
                    // Layout runs before any semantics data is read, so the passes below see the
                    // nodes as they stand after it.
                    owner.measureAndLayout(true)
                    val previousSnapshots = manager.previousSnapshots
                    val previousIds = previousSnapshots.keys
                    val control = previousSnapshots.metadata
                    // length is the index of the last control word. For a control array of 3
                    // words, length is 1. Word 0 covers 8 slots, and word 1 covers 7 because
                    // groups drops to 7 once index equals length.
                    val length = control.size - 2
                    // Walk the occupied slots of the hash table via its control bytes.
                    if (length >= 0) {
                        var index = 0
                        while (true) {
                            var word = control[index]
                            if ((((word.inv() shl 7) and word) and -9187201950435737472L) != -9187201950435737472L) {
                                val groups = 8 - ((index - length).inv() ushr 31)
                                for (shift in 0 until groups) {
                                    if ((word and 0xFFL) < 128L) {
                                        // The slot number is the word index times 8 plus the byte
                                        // position. For example, word 2 with shift 3 reads key
                                        // slot 19.
                                        val removedId = previousIds[(index shl 3) + shift]
                                        // An id present in the previous snapshots but absent from
                                        // the current nodes is queued as a VIEW_DISAPPEAR event,
                                        // and the channel is signalled for each such id.
                                        if (!manager.currentNodes().containsKey(removedId)) {
                                            manager.pendingEvents.add(
                                                CaptureEvent(removedId, manager.timestamp, CaptureEventType.VIEW_DISAPPEAR, null),
                                            )
                                            manager.eventChannel.trySend(Unit)
                                        }
                                    }
                                    word = word shr 8
                                }
                                if (groups != 8) {
                                    break
                                }
                            }
                            if (index == length) {
                                break
                            }
                            index++
                        }
                    }
                    // Node changes are compared from the current unmerged root against the stored
                    // previous root before the snapshots are rebuilt below.
                    manager.checkForChanges(owner.semanticsOwner.unmergedRootSemanticsNode, manager.previousRoot)
                    val currentNodes = manager.currentNodes()
                    val nodeIds = currentNodes.keys
                    val currentControl = currentNodes.metadata
                    val currentLength = currentControl.size - 2
                    if (currentLength >= 0) {
                        var index = 0
                        while (true) {
                            var word = currentControl[index]
                            if ((((word.inv() shl 7) and word) and -9187201950435737472L) != -9187201950435737472L) {
                                val groups = 8 - ((index - currentLength).inv() ushr 31)
                                for (shift in 0 until groups) {
                                    if ((word and 0xFFL) < 128L) {
                                        val id = nodeIds[(index shl 3) + shift]
                                        val previousNodeSnapshot = previousSnapshots.get(id) as NodeSnapshot?
                                        val currentEntry = currentNodes.get(id) as NodeEntry?
                                        val currentNode = currentEntry?.node
                                            ?: throw ExceptionFactory.createException("no value for specified key")
                                        val config = currentNode.config
                                        val nodeId = currentNode.id
                                        val props = config.props
                                        // A node with no previous snapshot sends its text whenever
                                        // it has a Text property. A known node sends text only
                                        // when the first AnnotatedString differs from the one
                                        // stored earlier.
                                        if (previousNodeSnapshot == null) {
                                            val propertyKeys = props.keys
                                            val propertyControl = props.metadata
                                            val propertyLength = propertyControl.size - 2
                                            if (propertyLength >= 0) {
                                                var propertyIndex = 0
                                                while (true) {
                                                    var propertyWord = propertyControl[propertyIndex]
                                                    if ((((propertyWord.inv() shl 7) and propertyWord) and -9187201950435737472L)
                                                        != -9187201950435737472L
                                                    ) {
                                                        val propertyGroups = 8 - ((propertyIndex - propertyLength).inv() ushr 31)
                                                        for (propertyShift in 0 until propertyGroups) {
                                                            if ((propertyWord and 0xFFL) < 128L) {
                                                                val propertyKey = propertyKeys[(propertyIndex shl 3) + propertyShift] as SemanticsPropertyKey<*>
                                                                val textKey = SemanticsProperties.Text
                                                                if (propertyKey == textKey) {
                                                                    // The first entry of the Text list is what is sent,
                                                                    // passed through toString.
                                                                    val itemList = props.get(textKey) as List<*>?
                                                                    val text = itemList?.firstOrNull() as AnnotatedString?
                                                                    manager.sendTextUpdate(nodeId, text.toString())
                                                                }
                                                            }
                                                            propertyWord = propertyWord shr 8
                                                        }
                                                        if (propertyGroups != 8) {
                                                            break
                                                        }
                                                    }
                                                    if (propertyIndex == propertyLength) {
                                                        break
                                                    }
                                                    propertyIndex++
                                                }
                                            }
                                        } else {
                                            val propertyKeys = props.keys
                                            val propertyControl = props.metadata
                                            val propertyLength = propertyControl.size - 2
                                            if (propertyLength >= 0) {
                                                var propertyIndex = 0
                                                while (true) {
                                                    var propertyWord = propertyControl[propertyIndex]
                                                    if ((((propertyWord.inv() shl 7) and propertyWord) and -9187201950435737472L)
                                                        != -9187201950435737472L
                                                    ) {
                                                        val propertyGroups = 8 - ((propertyIndex - propertyLength).inv() ushr 31)
                                                        for (propertyShift in 0 until propertyGroups) {
                                                            if ((propertyWord and 0xFFL) < 128L) {
                                                                val propertyKey = propertyKeys[(propertyIndex shl 3) + propertyShift] as SemanticsPropertyKey<*>
                                                                val textKey = SemanticsProperties.Text
                                                                if (propertyKey == textKey) {
                                                                    val previousItemList = previousNodeSnapshot.config.props.get(textKey) as List<*>?
                                                                    val previousText = previousItemList?.firstOrNull() as AnnotatedString?
                                                                    val newItemList = props.get(textKey) as List<*>?
                                                                    val newText: AnnotatedString? = if (newItemList != null) {
                                                                        newItemList.firstOrNull() as AnnotatedString?
                                                                    } else {
                                                                        null
                                                                    }
                                                                    // The comparison uses AnnotatedString equality, so a
                                                                    // new list with the same first text sends nothing.
                                                                    if (previousText != newText) {
                                                                        manager.sendTextUpdate(nodeId, newText.toString())
                                                                    }
                                                                }
                                                            }
                                                            propertyWord = propertyWord shr 8
                                                        }
                                                        if (propertyGroups != 8) {
                                                            break
                                                        }
                                                    }
                                                    if (propertyIndex == propertyLength) {
                                                        break
                                                    }
                                                    propertyIndex++
                                                }
                                            }
                                        }
                                    }
                                    word = word shr 8
                                }
                                if (groups != 8) {
                                    break
                                }
                            }
                            if (index == currentLength) {
                                break
                            }
                            index++
                        }
                    }
                    // Once removals and text changes have been found, the old snapshots are
                    // discarded and rebuilt from the current nodes. This order keeps the
                    // comparisons above reading the earlier state.
                    previousSnapshots.clear()
                    val snapshotToDiff = manager.currentNodes()
                    val ids = snapshotToDiff.keys
                    val nodeEntries = snapshotToDiff.values
                    val control2 = snapshotToDiff.metadata
                    val length2 = control2.size - 2
                    if (length2 >= 0) {
                        var index = 0
                        while (true) {
                            var word = control2[index]
                            if ((((word.inv() shl 7) and word) and -9187201950435737472L) != -9187201950435737472L) {
                                val groups = 8 - ((index - length2).inv() ushr 31)
                                for (shift in 0 until groups) {
                                    if ((word and 0xFFL) < 128L) {
                                        val slot = (index shl 3) + shift
                                        val key = ids[slot]
                                        val nodeEntry = nodeEntries[slot] as NodeEntry
                                        // Each current node is stored as a snapshot under its id,
                                        // and these snapshots are the previous state for the next
                                        // run.
                                        previousSnapshots.set(key, NodeSnapshot(nodeEntry.node, manager.currentNodes()))
                                    }
                                    word = word shr 8
                                }
                                if (groups != 8) {
                                    break
                                }
                            }
                            if (index == length2) {
                                break
                            }
                            index++
                        }
                    }
                    manager.previousRoot = NodeSnapshot(owner.semanticsOwner.unmergedRootSemanticsNode, manager.currentNodes())
                    // The pending flag is cleared only after the rebuild, so an exception earlier
                    // in this branch leaves it set.
                    manager.changesPending = false
                }
            }
            8 -> {
                val owner = target as ProcessLifecycleOwner
                val resumed = owner.resumedCount
                val registry = owner.lifecycle as LifecycleRegistry
                // ON_PAUSE is dispatched only when owner.resumedCount is zero. It also sets the flag that the
                // ON_STOP check below requires.
                if (resumed == 0) {
                    owner.isPauseSent = true
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
                }
                // ON_STOP needs owner.startedCount to be zero and the pause flag set by this run or an
                // earlier one.
                if (owner.startedCount == 0 && owner.isPauseSent) {
                    registry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
                    owner.isStopSent = true
                }
            }
            9 -> {
                val owner = target as DeferredRunnableHost
                val pending = owner.pendingTask
                if (pending != null) {
                    // The pending task is cleared only after it runs, so a task that throws stays
                    // stored.
                    pending.run()
                    owner.pendingTask = null
                }
            }
            10 -> HostTask.execute(target as HostTask)
            11 -> (target as e_2).m()
            12 -> (target as CarouselLayoutManager).refreshKeylines()
            13 -> {
                val tracker = target as SettleTracker
                // The posted flag is cleared first, so the settle call below can post this tracker
                // again.
                tracker.isPosted = false
                val behavior = tracker.behavior
                val viewDragHelper = behavior.dragHelper
                // While the drag helper is still settling, settle is called again to continue.
                // Once it stops, the target state is applied only when state equals 2.
                if (viewDragHelper == null || !viewDragHelper.continueSettling(true)) {
                    if (behavior.state != 2) {
                        return
                    }
                    behavior.setSheetStateInternally(tracker.targetState)
                    return
                } else {
                    tracker.settle(tracker.targetState)
                    return
                }
            }
            14 -> (target as ClearIconDelegate).animateIcon(true)
            15 -> {
                val dropdown = target as DropdownIconDelegate
                // The icon's checked state and the dirty flag both follow whether the popup is
                // showing at this moment.
                val isOpen = dropdown.autoCompleteView.isPopupShowing
                dropdown.setIconChecked(isOpen)
                dropdown.popupDirty = isOpen
            }
            16 -> (target as TextInputLayout).inputFrameLayout.requestLayout()
            17 -> {
                val wrapper = target as ComposeHostView
                // The pending flag is cleared before the check below, so it stays false even when
                // this throws.
                wrapper.hoverExitPending = false
                // The !! throws NullPointerException when no motion event is stored.
                val lastHoverEvent = wrapper.previousMotionEvent!!
                // The stored event must be present and have action ACTION_HOVER_EXIT. Otherwise this throws
                // instead of sending a hover exit.
                if (lastHoverEvent.actionMasked != MotionEvent.ACTION_HOVER_EXIT) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
                wrapper.sendHoverExit(lastHoverEvent)
            }
            else -> {
                val owner = target as SemanticsChangeChecker
                // Layout runs first, and the semantics check sees its result. Each trace section
                // ends in a finally block.
                Trace.beginSection("measureAndLayout")
                try {
                    owner.view.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    owner.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // This is set only when both steps finish. If either throws, checkScheduled stays
                // true.
                owner.checkScheduled = false
            }
        }
    }
}
