/*
 * Routes a single argument to one of twelve behaviours chosen by an integer kind, with a second
 * object held as the target the behaviour works on. The behaviours cover forwarding credential
 * errors to a controller's executor, looking up regex groups, filling a lazy list with ticket
 * messages, opening a URI, reacting to underlying network changes in the network service, wiring
 * Room helpers, settling a future and rendering collection elements as text. Each call casts both
 * values to the types its branch expects. Apart from the network branch, no state is kept between
 * calls.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.async

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Network
import android.net.Uri

import androidx.room.DatabaseConfiguration
import androidx.room.RoomConnectionManager
import androidx.room.RoomDatabase

import android.content.Context

import androidx.compose.foundation.lazy.LazyListScope

import app.controlplane.ConnectionState
import app.controlplane.VpnStateFlows

import content.ItemContentLambda

import androidx.credentials.exceptions.GetCredentialException

import common.MultiFunction1

import androidx.credentials.playservices.controllers.identityauth.beginsignin.CredentialProviderBeginSignInController

import java.util.concurrent.CompletableFuture

import androidx.credentials.playservices.controllers.identityauth.getsigninintent.CredentialProviderGetSignInIntentController

import app.tariff.ListElementLambda

import ru.calsatra.network.vpn.CalsaTraNetworkService

import androidx.sqlite.db.SupportSQLiteDatabase

import account.api.SupportTicket
import java.util.regex.Matcher

/**
 * Applies one of several functions, selected by [kind], to its argument and [target].
 */
class DispatchFunction(
    val kind: Int,
    val target: Any?,
) : Function1<Any?, Any?> {
    /**
     * Both input and target are cast without checks, so a value of the wrong type for the chosen
     * kind throws ClassCastException. Any kind outside 0..11, including negative ones, falls
     * through to the map-entry branch at the end.
     */
    override fun invoke(input: Any?): Any? {
        when (kind) {
            0 -> {
                val e = input as GetCredentialException
                val action = target as CredentialProviderBeginSignInController
                // The error is handed to the controller's executor rather than delivered on the
                // calling thread. The function itself returns Unit at once.
                action.executor.execute { action.callback.onError(e) }
                return Unit
            }
            1 -> {
                val error = input as GetCredentialException
                val controller = target as CredentialProviderGetSignInIntentController
                controller.executor.execute { controller.callback.onError(error) }
                return Unit
            }
            2 -> {
                val groupIndex = input as Int
                // A group that took no part in the match gives null instead of a MatchGroup.
                return (target as MatchGroupCollection)[groupIndex]
            }
            3 -> {
                val scope = input as LazyListScope
                val supportTicket = target as SupportTicket
                val ticketMessages = supportTicket.messages
                val messageKey = MultiFunction1(5)
                val elementLambda = ListElementLambda(0, ticketMessages)
                val contentLambda = ItemContentLambda(1, ticketMessages)
                val size = (ticketMessages as List<*>).size
                // One item is declared per message. Each item's key comes from messageKey applied
                // to the message at that index, and the !! throws NullPointerException if that
                // gives null. Content type and content are built from two lambdas over the same
                // list.
                scope.items(size, key = { messageKey(ticketMessages[it])!! }, contentType = elementLambda) { contentLambda(it) }
                return Unit
            }
            4 -> {
                val uriStr = input as String
                val opener = target as Context
                try {
                    opener.startActivity(Intent("android.intent.action.VIEW", Uri.parse(uriStr)))
                    return Unit
                } catch (exception: ActivityNotFoundException) {
                    // When no activity can handle the URI, the failure surfaces as
                    // IllegalArgumentException with the original exception kept as its cause.
                    throw IllegalArgumentException("Can't open $uriStr.", exception)
                }
            }
            5 -> {
                val service = target as CalsaTraNetworkService
                val network = input as Network?
                CalsaTraNetworkService.nativeLoader
                // A non-null network that is already the current one changes nothing beyond this
                // screen-state refresh. A new network replaces it, and null clears it.
                service.refreshScreenState()
                if (network != null && service.underlyingNetwork != network) {
                    network.toString()
                    // The comparison is repeated under networkLock, so when two callers race with
                    // the same new network only the one that stores it goes on to the reconnect
                    // steps.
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
                            service.setUnderlyingNetworks(arrayOf(network))
                        } catch (th: Throwable) {
                            // A failure here is only logged, and the stats reset, retry delay and
                            // signal below still run.
                            CalsaTraNetworkService.logError("setUnderlyingNetworks failed", th)
                        }
                        VpnStateFlows.connectionState
                        VpnStateFlows.resetStats()
                        // Restoring the initial delay makes the next reconnect attempt start from
                        // the shortest wait instead of a backed-off one.
                        service.retryDelayMs = CalsaTraNetworkService.INITIAL_RETRY_DELAY_MS
                        service.signals.trySend(Unit)
                        // A reconnect is scheduled only while the current connection state reports
                        // itself active.
                        if ((VpnStateFlows.connectionStateFlow.value as ConnectionState).isActive()) {
                            service.scheduleReconnect("underlying-network-changed")
                        }
                    }
                } else if (network == null) {
                    // changed records whether a network was actually held, so a repeated loss with
                    // no network stored sends no signal and schedules nothing.
                    var changed = false
                    synchronized(service.networkLock) {
                        if (service.underlyingNetwork != null) {
                            changed = true
                        }
                        service.underlyingNetwork = null
                    }
                    if (changed) {
                        service.signals.trySend(Unit)
                        VpnStateFlows.connectionState
                        val state = VpnStateFlows.connectionStateFlow.value as ConnectionState
                        // A live connection is first marked RECONNECTING and then reconnected.
                        // States with ordinal 1, 2, 4 or 5 instead get a stats reset, the initial
                        // retry delay and a transient reconnect, and every other state is left
                        // alone.
                        if (state == ConnectionState.CONNECTED) {
                            service.setState(ConnectionState.RECONNECTING)
                            service.scheduleReconnect("network-lost")
                        } else {
                            val ordinal = state.ordinal
                            if (ordinal == 1 || ordinal == 2 || ordinal == 4 || ordinal == 5) {
                                VpnStateFlows.resetStats()
                                service.retryDelayMs = CalsaTraNetworkService.INITIAL_RETRY_DELAY_MS
                                service.scheduleReconnect("network-lost-transient")
                            }
                        }
                    }
                }
                return Unit
            }
            6 -> {
                val database = input as SupportSQLiteDatabase
                (target as RoomConnectionManager).supportDatabase = database
                return Unit
            }
            7 -> {
                // The open helper is built by the target database from the configuration passed as
                // input, and that helper is returned.
                return (target as RoomDatabase).createOpenHelper(input as DatabaseConfiguration)
            }
            8 -> {
                // The input is ignored, and the result of the stored no-argument function is
                // returned as is.
                return (target as Function0<*>).invoke()
            }
            9 -> {
                val future = target as CompletableFuture<Any?>
                val cause = input as Throwable?
                // The job's end completes the future, exceptionally when it failed.
                return if (cause == null) future.complete(Unit) else future.completeExceptionally(cause)
            }
            10 -> {
                @Suppress("UNCHECKED_CAST")
                val block = target as Function1<Throwable, Throwable?>
                val e = input as Throwable
                // The copy is kept only when its message matches the original's (or is its
                // toString), and any failure of the constructor gives null.
                return runCatching {
                    val result = block(e)
                    // Example: the original message is "boom". A copy whose message is "boom" is
                    // returned, while a copy with message null yields null.
                    if (e.message != result?.message && result?.message != e.toString()) null else result
                }.getOrNull()
            }
            11 -> {
                // Identity rather than equality is checked, so only the collection itself prints
                // as "(this Collection)", which keeps a self-containing collection from recursing
                // while it is turned into text.
                return if (input === target as AbstractCollection<*>) {
                    "(this Collection)"
                } else {
                    input.toString()
                }
            }
            else -> {
                val entry = input as Map.Entry<*, *>
                val map = target as AbstractMap<*, *>
                // Key and value are checked on their own, so an entry whose value is the map
                // itself prints as "k=(this Map)" with a normal key.
                return (if (entry.key === map) {
                    "(this Map)"
                } else {
                    entry.key.toString()
                }) + '=' + (if (entry.value === map) "(this Map)" else entry.value.toString())
            }
        }
    }
}
