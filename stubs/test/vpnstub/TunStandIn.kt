/*
 * Stand-in for the TUN device: the two VpnService calls Robolectric leaves to the real system.
 * VpnService.protect(fd) exempts a socket from the VPN (here: any valid descriptor succeeds) and
 * VpnService.Builder.establish() hands out the TUN interface (here: a descriptor of a scratch file
 * in the app's cache dir; no packets flow). Registered for every test in robolectric.properties.
 */
package vpnstub

import android.net.VpnService
import android.os.ParcelFileDescriptor
import java.io.File
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowVpnService

@Implements(VpnService::class)
class TunServiceStandIn : ShadowVpnService() {
    @Implementation
    fun protect(socket: Int): Boolean = socket >= 0
}

@Implements(VpnService.Builder::class)
class TunBuilderStandIn {
    @Implementation
    fun establish(): ParcelFileDescriptor {
        val tun = File(RuntimeEnvironment.getApplication().cacheDir, "tun0")
        tun.createNewFile()
        return ParcelFileDescriptor.open(tun, ParcelFileDescriptor.MODE_READ_WRITE)
    }
}

/**
 * Stand-in for a connection bound to one network (Network.openConnection): Robolectric runs the
 * real code, which needs Android's per-network resolver; here the connection goes out as the JVM
 * makes it (the hosts file maps the stand-in server's names).
 */
@Implements(android.net.Network::class)
class NetworkStandIn {
    @Implementation
    fun openConnection(url: java.net.URL): java.net.URLConnection = url.openConnection()
}
