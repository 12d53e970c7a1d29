package app.async

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Network
import android.net.Uri

import androidx.room.G_2
import androidx.room.a_2
import androidx.room.y_2

import box.ValueBox

import composable.ComposableBlock

import connection.ConnectionState
import connection.ConnectionStatus

import content.ItemContentLambda

import errors.ProviderError

import common.MultiFunction1

import holder.ValueTriple

import java.util.concurrent.CompletableFuture
import java.util.regex.Matcher

import kotlinx.coroutines.future.FutureKt
import kotlinx.coroutines.internal.ExceptionsConstructorKt

import lambdas.ItemKeyLambda

import lazylist.ListBuilderScope

import app.tariff.ListElementLambda

import platform.UriOpener

import regex.MatchGroups

import reporting.ErrorReporter

import ru.calsatra.network.vpn.CalsaTraNetworkService

import selector.SelectorController
import selector.SelectorTask

import sqlite.SqlDatabase

import account.api.SupportTicket

/**
 * Applies one of several functions, selected by [kind], to its argument and [target].
 */
class DispatchFunction(
    val kind: Int,
    val target: Any?,
) : Function1<Any?, Any?> {
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                // The error is handed to the action's executor instead of being processed on the
                // calling thread.
                val e = input as ProviderError
                val action = target as ActionLambda
                action.executor().execute(DispatchTask(action, e, 1))
                return Unit
            }
            1 -> {
                val error = input as ProviderError
                val controller = target as SelectorController
                // Same as kind 0, but delivered through the selector controller's executor with
                // task variant 0.
                controller.executor().execute(SelectorTask(controller, error, 0))
                return Unit
            }
            2 -> {
                val groupIndex = input as Int
                val matchResult = (target as MatchGroups).result as ValueBox
                val matcher = matchResult.content as Matcher
                // Matcher.start and end return -1 for a group that took no part in the match. That
                // gives the range -1 until -1.
                val range = matcher.start(groupIndex) until matcher.end(groupIndex)
                // A negative start maps a non-participating group to null instead of a MatchGroup.
                return if (range.first >= 0) {
                    val value: String = (matchResult.content as Matcher).group(groupIndex)
                    MatchGroup(value, range)
                } else {
                    null
                }
            }
            3 -> {
                val scope = input as ListBuilderScope
                val supportTicket = target as SupportTicket
                val ticketMessages = supportTicket.messages
                val carAdUI = MultiFunction1(5)
                val size = (ticketMessages as List<*>).size
                val keyLambda = ItemKeyLambda(12, carAdUI, ticketMessages)
                val elementLambda = ListElementLambda(0, ticketMessages)
                val contentLambda = ItemContentLambda(1, ticketMessages)
                val composable = ComposableBlock(true, -632812321, contentLambda)
                val triple = ValueTriple(keyLambda, elementLambda, composable)
                // Adds one interval holding one item per ticket message. Key, element type and
                // content are all resolved from the same list.
                scope.intervals.addInterval(size, triple)
                return Unit
            }
            4 -> {
                val uriStr = input as String
                val opener = target as UriOpener
                try {
                    opener.context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(uriStr)))
                    return Unit
                } catch (exception: ActivityNotFoundException) {
                    // A missing handler for the URI surfaces as IllegalArgumentException, with the
                    // URI in the message and the original as cause.
                    throw IllegalArgumentException("Can't open $uriStr.", exception)
                }
            }
            5 -> {
                val service = target as CalsaTraNetworkService
                val network = input as Network?
                CalsaTraNetworkService.sharedState
                service.refreshState()
                // The unlocked compare skips the common no-change case. The check under the lock
                // makes only one caller apply a given network.
                if (network != null && service.underlyingNetwork != network) {
                    network.toString()
                    val updated = synchronized(service.networkLock) {
                        if (service.underlyingNetwork == network) {
                            false
                        } else {
                            service.underlyingNetwork = network
                            true
                        }
                    }
                    if (updated) {
                        network.toString()
                        try {
                            // A failure to set underlying networks is reported and not rethrown,
                            // so the reconnect steps below still run.
                            service.setUnderlyingNetworks(arrayOf(network))
                        } catch (th: Throwable) {
                            ErrorReporter.report(th)
                        }
                        ConnectionStatus.mutableState
                        // A network change resets the attempt count and sets the reconnect delay
                        // back to 3000 ms.
                        ConnectionStatus.resetAttempts()
                        service.reconnectDelayMs = 3000L
                        service.reconnectSignal.trySend(Unit)
                        // An explicit reconnect is requested only when the current state is
                        // active.
                        if ((ConnectionStatus.currentState.value as ConnectionState).isActive()) {
                            service.requestReconnect("underlying-network-changed")
                        }
                    }
                } else if (network == null) {
                    // changed is true only when a network was set before, so repeated null
                    // callbacks do nothing.
                    var changed = false
                    synchronized(service.networkLock) {
                        if (service.underlyingNetwork != null) {
                            changed = true
                        }
                        service.underlyingNetwork = null
                    }
                    if (changed) {
                        service.reconnectSignal.trySend(Unit)
                        ConnectionStatus.mutableState
                        val state = ConnectionStatus.currentState.value as ConnectionState
                        // A CONNECTED service moves to RECONNECTING first. States with ordinal 1,
                        // 2, 4 or 5 instead get a reset attempt count and delay before the
                        // reconnect request.
                        if (state == ConnectionState.CONNECTED) {
                            service.updateState(ConnectionState.RECONNECTING)
                            service.requestReconnect("network-lost")
                        } else {
                            val ordinal = state.ordinal
                            if (ordinal == 1 || ordinal == 2 || ordinal == 4 || ordinal == 5) {
                                ConnectionStatus.resetAttempts()
                                service.reconnectDelayMs = 3000L
                                service.requestReconnect("network-lost-transient")
                            }
                        }
                    }
                }
                return Unit
            }
            6 -> {
                val database = input as SqlDatabase
                (target as y_2).g = database
                return Unit
            }
            7 -> {
                return (target as G_2).createOpenHelper(input as a_2)
            }
            8 -> {
                return (target as Function0<*>).invoke()
            }
            9 -> {
                return FutureKt.a(target as CompletableFuture<*>, input as Throwable?)
            }
            10 -> {
                @Suppress("UNCHECKED_CAST")
                return ExceptionsConstructorKt.b(target as Function1<Throwable, Throwable?>, input as Throwable)
            }
            11 -> {
                // A collection that contains itself prints as "(this Collection)" instead of
                // recursing forever in toString.
                return if (input === target as AbstractCollection<*>) {
                    "(this Collection)"
                } else {
                    input.toString()
                }
            }
            else -> {
                val entry = input as Map.Entry<*, *>
                val map = target as AbstractMap<*, *>
                // Keys and values that are the map itself print as "(this Map)", which prevents
                // endless recursion.
                return (if (entry.key === map) {
                    "(this Map)"
                } else {
                    entry.key.toString()
                }) + '=' + (if (entry.value === map) "(this Map)" else entry.value.toString())
            }
        }
    }
}
