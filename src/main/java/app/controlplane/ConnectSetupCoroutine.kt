/*
 * Runs one connection setup attempt tagged with a generation number. It opens the native loader,
 * then, under the service mutex, stops the previous tunnel, resolves a config on the IO
 * dispatcher, applies it on the main thread and starts the connection. The generation is checked
 * again after each wait, so an attempt that a newer one has replaced stops quietly.
 */
package app.controlplane

import android.util.Log
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import ru.calsatra.network.vpn.CalsaTraNetworkService

class ConnectSetupCoroutine(
    private val scope: CoroutineScope,
    private val service: CalsaTraNetworkService,
    private val startGeneration: Int,
    private val config: VpnConfig,
    private val forceFlag: Boolean,
) {
    suspend fun run() {
        try {
            CalsaTraNetworkService.nativeLoader.open()
            // Holding the mutex means two attempts never tear down and restart the tunnel at the
            // same time.
            service.mutex.withLock {
                scope.ensureActive()
                // A changed generation means a newer connection attempt took over.
                if (service.generation.get() == startGeneration) {
                    service.tunnelJob?.cancel()
                    service.tunnelJob = null
                    service.awaitJobsAndClear()
                    // This is checked again because the wait above can outlast a cancellation or a
                    // newer attempt.
                    if (scope.isActive && service.generation.get() == startGeneration) {
                        service.releasableConfig = null
                        // The resolution gives the config to apply and a source tag, which is used
                        // only in the log.
                        val resolution = withContext(Dispatchers.IO) {
                            ActivityStartJob(
                                config,
                                service.applicationContext,
                                forceFlag
                            ).run()
                        }
                        scope.ensureActive()
                        // A stop request made during resolution also ends the attempt here.
                        if (service.generation.get() == startGeneration && !service.stopped) {
                            val applied = resolution.config
                            // Only up to 12 characters of the server id and pin are logged.
                            val sidTrunc = applied.assignedServerId.take(12)
                            val pinTrunc = applied.tlsSpkiPinSha256.take(12)
                            val sourceTag = resolution.source
                            Log.w(
                                "CalsaTra",
                                "\u041d\u0430\u0437\u043d\u0430\u0447\u0435\u043d\u0438\u0435: id=$sidTrunc host=${applied.host} pin=$pinTrunc\u2026 source=$sourceTag"
                            )
                            service.closeKillSwitch()
                            // ApplyConfigTask checks the generation again on the main thread
                            // before it writes any service fields.
                            withContext(Dispatchers.Main.immediate) {
                                ApplyConfigTask(
                                    service,
                                    startGeneration,
                                    applied
                                ).run()
                            }
                            CalsaTraNetworkService.startConnection(
                                service,
                                applied,
                                startGeneration
                            )
                        }
                    }
                }
            }
        } catch (e: CancellationException) {
            // Cancellation is rethrown so that it is not handled as a setup failure that stops the
            // service.
            throw e
        } catch (e: Exception) {
            // Any other failure is logged, and the service is stopped for this generation on the
            // main thread.
            CalsaTraNetworkService.logError("Connection setup failed", e)
            @Suppress("UNCHECKED_CAST")
            withContext(Dispatchers.Main.immediate, ServiceStopCoroutine(service, startGeneration, null) as suspend CoroutineScope.() -> Unit)
        }
    }
}
