/*
 * Runs the device VPN: a START intent becomes a VpnConfig and a connection attempt, and a STOP
 * intent or a revocation becomes requestStop, which runs the disconnect and shutdown coroutines.
 * The companion's static functions take the service as a parameter. startConnection launches the
 * worker. runConnectLoop waits for a network, calls establishSession to open the native TCP
 * channels and the TUN interface, starts the keep-alive, network-watch and stats loops, then
 * sleeps on signals and rebuilds when woken. stopTunnel tears everything down. The generation
 * counter and the sessionActive, stopRequested and stopped flags are shared state, and
 * isCurrentSession checks them together so outdated work returns without acting. Failed rounds
 * back off through recoveryAction, doubling retryDelayMs between 3 s and 60 s.
 */
package ru.calsatra.network.vpn

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Intent
import android.content.IntentFilter
import android.net.Network
import android.net.VpnService
import android.os.ParcelFileDescriptor
import android.os.PowerManager
import android.util.Log
import androidx.core.content.ContextCompat
import app.async.DispatchFunction
import app.controlplane.ConfigRetryCoroutine
import app.controlplane.ConnectSetupCoroutine
import app.controlplane.ConnectWorker
import app.controlplane.ConnectionState
import app.controlplane.ControlPlaneClient
import app.controlplane.DefaultNetworkListener
import app.controlplane.DisconnectTask
import app.controlplane.KeepAliveLoop
import app.controlplane.NetworkWatchLoop
import app.controlplane.PortUtils
import app.controlplane.RecoveryAction
import app.controlplane.ScreenStateReceiver
import app.controlplane.ServiceShutdownCoroutine
import app.controlplane.SessionStores
import app.controlplane.ShutdownCleanup
import app.controlplane.ShutdownSequencer
import app.controlplane.TcpLoopStopCoroutine
import app.controlplane.TrafficMonitor
import app.controlplane.TunnelMode
import app.controlplane.VpnConfig
import app.controlplane.VpnConfigException
import app.controlplane.VpnExcludedApps
import app.controlplane.VpnStateFlows
import app.controlplane.WakeLockHolder
import app.controlplane.Watchdog
import app.core.DatabaseOpener
import common.MultiProvider0
import java.net.InetAddress
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import ru.calsatra.core.NativeCore
import ru.calsatra.network.BootReceiver
import ru.calsatra.network.R

/**
 * The VPN service. START (extras from [SessionStores.buildVpnServiceIntent]) resolves the server
 * through the control plane, brings up the TUN interface and the native channel transport and
 * keeps it up (heartbeat, presence, traffic, reconnects); STOP tears it down and releases the
 * assignment. Every connection attempt has a generation number: work started for an older one
 * finds the number moved on and does nothing.
 */
class CalsaTraNetworkService : VpnService() {
    /**
     * Bumped by connect, requestStop and onDestroy. Work captures the value it started with, and
     * isCurrentSession compares it to this counter. For example, a reconnect scheduled at 4 finds
     * 5 after a stop and does nothing.
     */
    @JvmField val generation = AtomicInteger(0)
    /** Set once the service is destroyed. */
    @Volatile var stopped = false
    /** A user stop is under way; cleared when the shutdown finished (or restarted a queued config). */
    @JvmField val stopRequested = AtomicBoolean(false)
    /**
     * True from connect until requestStop, stopTunnel or onDestroy. While it is false, an intent
     * with no known action stops the service and scheduleReconnect returns at once.
     */
    @JvmField @Volatile var sessionActive = false
    @JvmField val cleanupStarted = AtomicBoolean(false)
    /** The config the current session runs with (assignment applied). */
    @Volatile var appliedConfig: VpnConfig? = null
    /** The applied config when it holds a control-plane assignment, to release on disconnect. */
    @Volatile var releasableConfig: VpnConfig? = null
    /** A config that arrived during a stop, started once the stop is done. */
    @JvmField @Volatile var queuedConfig: VpnConfig? = null
    @Volatile var killSwitchEnabled = false
    /**
     * Set by startConnection to the worker's job; stopTunnel cancels and joins it before closing
     * anything.
     */
    @Volatile var tunnelJob: Job? = null
    val mutex = Mutex()
    /** Wakes the connection loop: network change, reconnect request. */
    val signals = Channel<Unit>(Channel.CONFLATED)
    /** Screen on: traffic is sampled every second instead of every five. */
    @JvmField @Volatile var screenOn = true
    /**
     * The next backoff delay. recoveryAction advances it on each failed round or scheduled
     * reconnect, and a session that comes up resets it to 3 s.
     */
    @Volatile var retryDelayMs = INITIAL_RETRY_DELAY_MS
    /**
     * Kept so onRevoke, which receives no start id, can pass one to requestStop.
     */
    @JvmField @Volatile var startId = 0
    /** The app's uid, for TrafficStats. */
    @JvmField val appUid: Lazy<Int> = lazy { applicationInfo.uid }
    /**
     * Read first by awaitNetwork and compared by isCurrentSession. While it is null,
     * pickBestNetwork is asked instead, and the network check in isCurrentSession is skipped.
     */
    @Volatile var underlyingNetwork: Network? = null
    val networkLock = Any()

    val notificationManager: NotificationManager by lazy { MultiProvider0(3, this).invoke() as NotificationManager }

    /**
     * A supervisor on the main thread: one failing child coroutine does not cancel its siblings.
     * The whole scope is cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)
    /**
     * The live TUN descriptor. establishSession replaces it, and runConnectLoop may move it to
     * killSwitch when rebuilding.
     */
    private var tunnel: ParcelFileDescriptor? = null
    private var killSwitch: ParcelFileDescriptor? = null
    /**
     * Raw socket fds of the native channels. The list is locked on itself because establishSession
     * adds to it on the IO dispatcher while closeChannelFds drains it from other threads.
     */
    private val channelFds = ArrayList<Int>()
    private var statsJob: Job? = null
    private var sessionJob: Job? = null
    private var wakeLock: WakeLockHolder? = null
    private var screenReceiver: ScreenStateReceiver? = null
    /**
     * Set once establishSession has used the native core, so awaitJobsAndClear calls
     * stopTcpChannelLoop only after channels were prepared at least once.
     */
    @Volatile private var nativeUsed = false
    /**
     * Keeps connect from registering the default-network listener twice; stopTunnel and onDestroy
     * unregister it and clear the flag.
     */
    @Volatile private var networkListenerRegistered = false

    override fun onCreate() {
        super.onCreate()
        notificationManager.createNotificationChannel(
            NotificationChannel(CHANNEL_ID, "VPN", NotificationManager.IMPORTANCE_LOW),
        )
        // Read before the receiver exists, so the stats interval is right from the start.
        refreshScreenState()
        val receiver = ScreenStateReceiver(this)
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_SCREEN_ON)
            addAction(Intent.ACTION_SCREEN_OFF)
            addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)
        }
        // Not exported: other apps cannot send these actions to the receiver, while system
        // broadcasts still arrive.
        ContextCompat.registerReceiver(this, receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED)
        screenReceiver = receiver
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Stored for onRevoke, which gets no start id of its own.
        this.startId = startId
        when (intent?.action) {
            ACTION_START -> {
                val config = configFromIntent(intent)
                // The notification goes up before the config is checked, so even a START that is
                // about to fail enters the foreground before it stops itself.
                startForeground(NOTIFICATION_ID, buildNotification(ConnectionState.CONNECTING))
                if (config == null) {
                    Log.e(TAG, "START without a config id")
                    stopForeground(STOP_FOREGROUND_REMOVE)
                    stopSelfResult(startId)
                } else {
                    // Records this config id with BootReceiver; requestStop records null.
                    BootReceiver.setAutoStartProfile(this, config.id)
                    // A start during a stop waits for it; the shutdown then connects with it.
                    if (stopRequested.get()) queuedConfig = config else connect(config, false)
                }
            }
            ACTION_STOP -> {
                startForeground(NOTIFICATION_ID, buildNotification(ConnectionState.DISCONNECTING))
                requestStop(startId)
            }
            else -> if (!sessionActive) stopSelfResult(startId)
        }
        // Not sticky: after killing the service, the system does not recreate it with a null
        // intent.
        return START_NOT_STICKY
    }

    override fun onRevoke() {
        // Another VPN took over or the user revoked consent: stop as a user stop would.
        requestStop(startId)
    }

    override fun onDestroy() {
        // Setting stopped and bumping generation first makes isCurrentSession false for every
        // running coroutine before the scope is cancelled below.
        stopped = true
        generation.incrementAndGet()
        sessionActive = false
        screenReceiver?.let { runCatching { unregisterReceiver(it) } }
        screenReceiver = null
        DefaultNetworkListener.unregister(this)
        networkListenerRegistered = false
        // Released only if held, since releasing an unheld wake lock throws.
        wakeLock?.wakeLock?.let { if (it.isHeld) it.release() }
        // Emergency cleanup outlives the service's own scope.
        ControlPlaneClient.ioScope.launch { ShutdownCleanup(nativeLoader, this@CalsaTraNetworkService).run() }
        serviceScope.cancel()
        super.onDestroy()
    }

    /** Reads the START extras; the key and token come from [SessionStores] by the config id. */
    private fun configFromIntent(intent: Intent): VpnConfig? {
        // A missing or blank CONFIG_ID fails the whole start. Other missing extras fall back to
        // empty strings or the defaults below: a START carrying only CONFIG_ID gets the default
        // ports, an 8 MB window, 16 384-byte chunks, the kill switch on and TCP-only transport.
        val id = intent.getStringExtra("CONFIG_ID")?.takeIf { it.isNotBlank() } ?: return null
        return VpnConfig(
            id = id,
            name = id,
            host = intent.getStringExtra("SERVER").orEmpty(),
            serverKeyHex = intent.getStringExtra("SERVER_KEY_HEX").orEmpty(),
            clientAccessKey = SessionStores.loadClientAccessKey(this, id),
            tlsSpkiPinSha256 = intent.getStringExtra("TLS_SPKI_PIN_SHA256").orEmpty(),
            controlPlaneUrl = intent.getStringExtra("CONTROL_PLANE_URL").orEmpty(),
            controlPlaneClientToken = SessionStores.loadControlPlaneToken(this, id),
            bootstrapIpv4 = intent.getStringExtra("BOOTSTRAP_IPV4").orEmpty(),
            assignedServerId = intent.getStringExtra("ASSIGNED_SERVER_ID").orEmpty(),
            requestedServerTier = intent.getStringExtra("REQUESTED_SERVER_TIER").orEmpty(),
            tunnelMode = PortUtils.parseTunnelMode(intent.getStringExtra("TUNNEL_MODE")),
            selectedPackages = intent.getStringArrayListExtra("SELECTED_PACKAGES").orEmpty(),
            customRoutes = intent.getStringArrayListExtra("CUSTOM_ROUTES").orEmpty(),
            killSwitchEnabled = intent.getBooleanExtra("KILL_SWITCH", true),
            tcpOnlyTransport = intent.getBooleanExtra("TCP_ONLY", true),
            tcpAccelerator = intent.getBooleanExtra("TCP_ACCELERATOR", true),
            dropUdp443 = intent.getBooleanExtra("DROP_UDP443", false),
            channelPorts = intent.getIntArrayExtra("CHANNEL_PORTS")?.toList() ?: PortUtils.defaultPorts,
            streamWindowMb = intent.getIntExtra("STREAM_WINDOW_MB", 8),
            chunkSize = intent.getIntExtra("CHUNK_SIZE", 16_384),
        ).normalized()
    }

    /** Starts a new connection attempt; [force] asks the control plane for a new server. */
    fun connect(config: VpnConfig, force: Boolean) {
        // The new generation is taken first, so every coroutine from an earlier attempt is
        // outdated from here on.
        val gen = generation.incrementAndGet()
        sessionActive = true
        // The best underlying network is followed while a session runs (DispatchFunction kind 5).
        if (!networkListenerRegistered) {
            networkListenerRegistered = DefaultNetworkListener.register(this) { DispatchFunction(5, this).invoke(it) }
        }
        setState(if (force) ConnectionState.RECONNECTING else ConnectionState.CONNECTING)
        // The setup coroutine carries the generation it was started under and checks it against
        // later bumps.
        serviceScope.launch { ConnectSetupCoroutine(this, this@CalsaTraNetworkService, gen, config, force).run() }
    }

    private fun requestStop(startId: Int) {
        // Only the first stop proceeds. A repeated STOP, or a revoke during a stop, returns here
        // until stopRequested is cleared again.
        if (!stopRequested.compareAndSet(false, true)) return
        Watchdog.cancelRecovery(this)
        BootReceiver.setAutoStartProfile(this, null)
        // Captured before the generation bump and the state change, so the disconnect can still
        // release this config's assignment after the session is marked over.
        val releasing = releasableConfig
        generation.incrementAndGet()
        sessionActive = false
        setState(ConnectionState.DISCONNECTING)
        serviceScope.launch {
            // Runs before the shutdown coroutine, in the same coroutine, so the shutdown starts
            // only after the disconnect returns.
            DisconnectTask(this@CalsaTraNetworkService, releasing?.name, releasing, NOTIFICATION_ID).run()
            @Suppress("UNCHECKED_CAST")
            (ServiceShutdownCoroutine(this@CalsaTraNetworkService, startId, null) as suspend CoroutineScope.() -> Unit)
                .invoke(this)
        }
    }

    fun setState(state: ConnectionState) {
        VpnStateFlows.setConnectionState(state)
        // Only CONNECTED stamps the time, which marks when the session came up.
        if (state == ConnectionState.CONNECTED) VpnStateFlows.setTimestamp(System.currentTimeMillis())
        // After onDestroy the notification is left alone, and a failed notify is swallowed rather
        // than thrown.
        if (!stopped) runCatching { notificationManager.notify(NOTIFICATION_ID, buildNotification(state)) }
    }

    fun buildNotification(state: ConnectionState): Notification {
        // Tapping opens the app's launch activity, or an empty intent when the package has none.
        val open = PendingIntent.getActivity(
            this, 0, packageManager.getLaunchIntentForPackage(packageName) ?: Intent(),
            PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT,
        )
        return Notification.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification)
            .setContentTitle(appliedConfig?.name ?: "VPN")
            .setContentText(state.name)
            .setContentIntent(open)
            .setOngoing(state != ConnectionState.DISCONNECTED && state != ConnectionState.ERROR)
            .build()
    }

    /** Re-reads whether the screen is on. */
    fun refreshScreenState() {
        getSystemService(PowerManager::class.java)?.let { screenOn = it.isInteractive }
    }

    fun acquireWakeLock() {
        // The holder is created once and reused. Each call acquires again with a 30 s timeout, so
        // the lock lapses on its own if nobody releases it.
        val holder = wakeLock ?: WakeLockHolder(
            getSystemService(PowerManager::class.java)!!.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "CalsaTra:reconnect"),
        ).also { wakeLock = it }
        holder.wakeLock.acquire(WAKE_LOCK_TIMEOUT_MS)
    }

    /** Reconnects the current session after the backoff delay, unless it ended meanwhile. */
    fun scheduleReconnect(reason: String) {
        // Nothing to reconnect without an applied config, an active session and a running,
        // unstopped service.
        val config = appliedConfig ?: return
        if (!sessionActive || stopRequested.get() || stopped) return
        // Captured now, so a connect or stop that happens during the delay makes this reconnect
        // outdated.
        val gen = generation.get()
        // Worked example: with 3 s stored it waits 3 s and stores 6 s; with 48 s stored it waits
        // 48 s and stores 60 s.
        val action = recoveryAction(underlyingNetwork != null || ControlPlaneClient.pickBestNetwork(this) != null, retryDelayMs)
        retryDelayMs = action.nextDelayMs
        Log.i(TAG, "Reconnect in ${action.delayMs} ms: $reason")
        serviceScope.launch {
            delay(action.delayMs)
            @Suppress("UNCHECKED_CAST")
            (ConfigRetryCoroutine(this@CalsaTraNetworkService, gen, config, null) as suspend CoroutineScope.() -> Unit)
                .invoke(this)
        }
    }

    /** Waits up to [timeoutSeconds] for a usable network; null when none came. */
    suspend fun awaitNetwork(timeoutSeconds: Int): Network? {
        // Each round waits at most one second for a signal, and a signal ends the wait early.
        // waited counts rounds, not seconds, so a burst of signals can reach timeoutSeconds
        // sooner. With a timeout of 0, it checks once and returns null if nothing is available.
        var waited = 0
        while (true) {
            val network = underlyingNetwork ?: ControlPlaneClient.pickBestNetwork(this)
            if (network != null) return network
            if (waited >= timeoutSeconds) return null
            withTimeoutOrNull(1000) { signals.receive() }
            waited++
        }
    }

    /** Stops the session's loops (stats, heartbeat, presence) and the native channels. */
    suspend fun awaitJobsAndClear() {
        // The fields are cleared before cancelling. The block passed to ShutdownSequencer stops
        // the native loop and closes the channel sockets.
        val stats = statsJob
        val session = sessionJob
        statsJob = null
        sessionJob = null
        ShutdownSequencer.cancelJoinAndRun(stats, session) {
            if (nativeUsed) NativeCore.INSTANCE.stopTcpChannelLoop()
            closeChannelFds()
        }
    }

    fun closeTunnel() {
        tunnel?.let { runCatching { it.close() } }
        tunnel = null
    }

    fun closeChannelFds() {
        // The list is copied and emptied under the lock and the fds are closed outside it, so each
        // fd is closed by only one caller and a second call finds nothing.
        val fds = synchronized(channelFds) { channelFds.toList().also { channelFds.clear() } }
        for (fd in fds) NativeCore.INSTANCE.closeFd(fd)
    }

    /** Drops the interface kept up between sessions so no traffic leaked while reconnecting. */
    fun closeKillSwitch() {
        killSwitch?.let { runCatching { it.close() } }
        killSwitch = null
    }

    /** Brings up channels and the TUN interface for one session; false when either fails. */
    private fun establishSession(
        config: VpnConfig,
        serverHost: String,
        profileName: String?,
        mode: TunnelMode,
        excludedPackages: List<String>,
        customRoutes: List<String>?,
        gen: Int,
        network: Network,
    ): Boolean {
        val core = NativeCore.INSTANCE
        nativeUsed = true
        // Only the first CHANNEL_COUNT ports are used, one channel per port; with fewer ports, all
        // of them are used.
        val ports = config.channelPorts.take(NativeCore.CHANNEL_COUNT)
        // The bootstrap IPv4 address, when set, is given instead of the host name.
        core.setServerAddr(config.bootstrapIpv4.ifEmpty { serverHost })
        // The third argument is empty for TCP-only transport and the first port otherwise. Channel
        // indices 0..n-1 and the ports go in as parallel arrays, and a null result ends the setup.
        val channels = core.prepareTcpChannelLoop(
            serverHost,
            ports.first().toString(),
            if (config.tcpOnlyTransport) "" else ports.first().toString(),
            config.clientAccessKey,
            ports.size,
            gen,
            config.tlsSpkiPinSha256.isNotEmpty(),
            config.streamWindowMb,
            IntArray(ports.size) { it },
            ports.toIntArray(),
        ) ?: return false.also { Log.w(TAG, "Native transport refused the channels") }
        for ((index, port) in ports.withIndex()) {
            // Each fd is recorded in channelFds before anything can fail, so a later failure still
            // leaves it for closeChannelFds to close.
            val fd = core.createRawTcpSocket()
            if (fd < 0) return false.also { Log.w(TAG, "No socket for channel $index") }
            synchronized(channelFds) { channelFds.add(fd) }
            // protect keeps this socket's own traffic out of the VPN, so the channel does not loop
            // back through the tunnel.
            if (!protect(fd) || !core.connectPortFd(port, fd)) return false.also { Log.w(TAG, "Channel $index on port $port failed") }
            // A channel loop is started only for indices that the array returned by
            // prepareTcpChannelLoop covers.
            if (index < channels.size) core.startTcpChannelLoop(index)
        }
        val builder = Builder()
            .setSession(profileName ?: config.name)
            .setMtu(TUN_MTU)
            .addAddress(InetAddress.getByName(TUN_ADDRESS), TUN_PREFIX)
            .addDnsServer(InetAddress.getByName(TUN_DNS))
        // No custom routes means the default route, so all IPv4 traffic goes through the TUN.
        if (customRoutes.isNullOrEmpty()) {
            builder.addRoute(InetAddress.getByName("0.0.0.0"), 0)
        } else {
            for (route in customRoutes) {
                val parts = route.split('/')
                runCatching { builder.addRoute(InetAddress.getByName(parts[0]), parts.getOrNull(1)?.toInt() ?: 32) }
                    .onFailure { Log.w(TAG, "Route $route skipped: ${it.message}") }
            }
        }
        if (mode == TunnelMode.EXCLUDE_APPS) {
            // addDisallowedApplication throws for a package that is not installed; such packages
            // are skipped.
            for (pkg in excludedPackages) runCatching { builder.addDisallowedApplication(pkg) }
        }
        // The tunnel's traffic is tied to the network this session was brought up on.
        builder.setUnderlyingNetworks(arrayOf(network))
        // The new interface is established before the old tunnel and kill-switch interfaces are
        // closed, so a VPN interface stays up throughout.
        val established = builder.establish() ?: return false.also { Log.w(TAG, "TUN interface not established") }
        closeTunnel()
        tunnel = established
        closeKillSwitch()
        return true
    }

    private fun startSessionLoops(config: VpnConfig, gen: Int, network: Network) {
        // A child of the service's job: cancelling sessionJob stops the keep-alive and
        // network-watch loops without touching the scope, while serviceScope.cancel still reaches
        // them.
        val session = SupervisorJob(serviceScope.coroutineContext[Job])
        sessionJob = session
        serviceScope.launch(session) { with(KeepAliveLoop(this@CalsaTraNetworkService)) { run() } }
        serviceScope.launch(session) { with(NetworkWatchLoop(this@CalsaTraNetworkService, gen, network, config)) { run() } }
        // The stats loop is a separate job on the Default dispatcher, not under sessionJob;
        // awaitJobsAndClear cancels both.
        statsJob = serviceScope.launch(Dispatchers.Default) {
            val core = NativeCore.INSTANCE
            val monitor = TrafficMonitor(this@CalsaTraNetworkService, core.getMultipathHealthSnapshot())
            while (isActive) {
                // The interval is read every round, so a screen change takes effect from the next
                // sample.
                delay(if (screenOn) 1000L else 5000L)
                // A null snapshot skips the round without ending the loop.
                val snapshot = core.getMultipathHealthSnapshot() ?: continue
                monitor.sample(snapshot)
                VpnStateFlows.updateTransfer(
                    -1L,
                    snapshot.counters[3].toInt(),
                    snapshot.counters[4].toInt(),
                    tunnel != null,
                    core.getMultipathStats(),
                )
            }
        }
    }

    companion object {
        private const val TAG = "CalsaTra"
        const val ACTION_START = "ru.calsatra.network.action.START"
        const val ACTION_STOP = "ru.calsatra.network.action.STOP"
        const val NOTIFICATION_ID = 1
        private const val CHANNEL_ID = "calsatra_vpn"
        const val INITIAL_RETRY_DELAY_MS = 3_000L
        const val MAX_RETRY_DELAY_MS = 60_000L
        /**
         * Only counted failures reach this limit; rounds without a network leave the count
         * unchanged.
         */
        private const val MAX_FAILED_ATTEMPTS = 8
        private const val NETWORK_WAIT_SECONDS = 30
        private const val WAKE_LOCK_TIMEOUT_MS = 30_000L
        private const val TUN_ADDRESS = "10.111.0.2"
        private const val TUN_PREFIX = 24
        private const val TUN_DNS = "10.111.0.1"
        private const val TUN_MTU = 1400

        /** Loads the native transport once, in the background, before the first session needs it. */
        @JvmField
        val nativeLoader = DatabaseOpener(ControlPlaneClient.ioScope) { NativeCore.INSTANCE }

        /**
         * Backoff step: wait [delayMs] (kept within 3 s..60 s), then twice as long next time. Without a
         * network the step waits for one and the failure does not count.
         */
        @JvmStatic
        fun recoveryAction(hasNetwork: Boolean, delayMs: Long): RecoveryAction {
            // Examples: 1 s stored becomes a 3 s wait with 6 s next; 40 s stored waits 40 s with
            // 60 s next; 60 s stays 60 s.
            val delay = delayMs.coerceIn(INITIAL_RETRY_DELAY_MS, MAX_RETRY_DELAY_MS)
            return RecoveryAction(!hasNetwork, hasNetwork, delay, (delay * 2).coerceAtMost(MAX_RETRY_DELAY_MS))
        }

        @JvmStatic
        fun logError(message: String, error: Throwable) {
            Log.e(TAG, message, error)
        }

        /** The session started with [gen] on [network] is still the one running. */
        @JvmStatic
        fun isCurrentSession(service: CalsaTraNetworkService, gen: Int, network: Network?): Boolean =
            service.sessionActive && !service.stopRequested.get() && !service.stopped && service.generation.get() == gen &&
                (network == null || service.underlyingNetwork == null || service.underlyingNetwork == network)

        /** Starts the tunnel worker for a resolved config (all packages of [VpnExcludedApps] bypass it). */
        @JvmStatic
        fun startConnection(service: CalsaTraNetworkService, config: VpnConfig, gen: Int) {
            // An outdated generation or a destroyed service means the worker is never launched.
            if (service.generation.get() != gen || service.stopped) return
            // A copy, so adding the selected packages leaves VpnExcludedApps' list unchanged.
            val excluded = ArrayList(VpnExcludedApps.excludedPackages)
            // In EXCLUDE_APPS mode the user's selected packages bypass the tunnel as well; in
            // other modes only the fixed list does.
            if (config.tunnelMode == TunnelMode.EXCLUDE_APPS) excluded.addAll(config.selectedPackages)
            service.tunnelJob = service.serviceScope.launch(Dispatchers.IO) {
                // Empty custom routes are passed as null. establishSession treats null and empty
                // the same way, as the default route.
                ConnectWorker(service, config.host, config.name, excluded, config.customRoutes.ifEmpty { null }, config, gen).run()
            }
        }

        /**
         * Keeps one session up: waits for a network, brings the session up (CONNECTED), then waits for a
         * signal and brings it up again; failures back off. Gives up with [VpnConfigException] after
         * [MAX_FAILED_ATTEMPTS] counted failures.
         */
        @JvmStatic
        suspend fun runConnectLoop(
            service: CalsaTraNetworkService,
            serverHost: String?,
            profileName: String?,
            mode: TunnelMode,
            excludedPackages: List<String>,
            customRoutes: List<String>?,
            config: VpnConfig?,
            gen: Int,
        ) {
            // Without a config, it returns at once.
            val cfg = config ?: return
            var failures = 0
            // Each round starts only if the session is still current, so a stop, a destroy or a
            // newer connect ends the loop.
            while (isCurrentSession(service, gen, null)) {
                val network = service.awaitNetwork(NETWORK_WAIT_SECONDS)
                // Checked again because awaitNetwork can take about 30 rounds, during which the
                // session may have ended.
                if (network != null && isCurrentSession(service, gen, null)) {
                    service.setState(ConnectionState.HANDSHAKING)
                    val up = withContext(Dispatchers.IO) {
                        // Runs on the IO dispatcher because it connects sockets and establishes
                        // the interface.
                        service.establishSession(cfg, serverHost ?: cfg.host, profileName, mode, excludedPackages, customRoutes, gen, network)
                    }
                    // A session that came up after it stopped being current falls through to the
                    // backoff, and the while check then ends the loop.
                    if (up && isCurrentSession(service, gen, null)) {
                        // Success resets both the failure count and the backoff to 3 s.
                        failures = 0
                        service.retryDelayMs = INITIAL_RETRY_DELAY_MS
                        // State, endpoint and loops are set up on the main thread, where the rest
                        // of serviceScope's work runs.
                        withContext(Dispatchers.Main) {
                            service.setState(ConnectionState.CONNECTED)
                            VpnStateFlows.setEndpoint(serverHost ?: cfg.host, cfg.channelPorts.first(), TUN_ADDRESS, TUN_PREFIX)
                            service.startSessionLoops(cfg, gen, network)
                        }
                        // The channel is conflated: several signals while the session is up wake
                        // it only once.
                        service.signals.receive()
                        if (!isCurrentSession(service, gen, null)) return
                        // Woken while up: the network changed or was lost. Keep the old interface as
                        // the kill switch while the channels come up again.
                        @Suppress("UNCHECKED_CAST")
                        withContext(Dispatchers.IO, TcpLoopStopCoroutine(service, gen, "signal", null) as suspend CoroutineScope.() -> Unit)
                        // The native loop is stopped first, then the session's loops and channel
                        // sockets are cleared, before rebuilding.
                        service.awaitJobsAndClear()
                        // With the kill switch on, any older kill-switch interface is closed and
                        // the current TUN moves to killSwitch. The next successful
                        // establishSession then closes it through closeKillSwitch; with the switch
                        // off, it is closed through closeTunnel instead.
                        if (cfg.killSwitchEnabled) {
                            service.closeKillSwitch()
                            service.killSwitch = service.tunnel
                            service.tunnel = null
                        }
                        // Goes straight back to the top: a rebuild after a signal is not counted
                        // as a failure and has no delay.
                        continue
                    }
                }
                // Reached on no network, a failed setup or an outdated session. With 3 s stored
                // and a network, failures 1 to 7 wait 3, 6, 12, 24, 48, 60 and 60 s, and the
                // eighth throws instead of waiting. Without a network the count stays the same and
                // only the delay grows.
                val action = recoveryAction(network != null, service.retryDelayMs)
                if (action.countFailure && ++failures >= MAX_FAILED_ATTEMPTS) {
                    throw VpnConfigException("No session after $failures attempts")
                }
                service.retryDelayMs = action.nextDelayMs
                delay(action.delayMs)
            }
        }

        /** Ends the running session: loops, native channels, interfaces and the network listener. */
        @JvmStatic
        suspend fun stopTunnel(service: CalsaTraNetworkService) {
            // Cleared first so that isCurrentSession is already false for the worker when it is
            // cancelled.
            service.sessionActive = false
            // The worker is cancelled and joined before the interfaces close, so it cannot
            // establish a new one afterwards.
            service.tunnelJob?.cancelAndJoin()
            service.tunnelJob = null
            service.awaitJobsAndClear()
            service.closeTunnel()
            service.closeChannelFds()
            service.closeKillSwitch()
            // The listener is unregistered, and the flag cleared, so the next connect registers it
            // again.
            DefaultNetworkListener.unregister(service)
            service.networkListenerRegistered = false
        }
    }
}
