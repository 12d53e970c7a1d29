package app.tariff;

import androidx.compose.runtime.Composer;
import androidx.compose.runtime.RecomposeScopeImplKt;
import androidx.compose.ui.Modifier;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;

/**
 * Restart body for SessionInfoContent. channels and minChannels are both plain ints and server and time are
 * both Strings, so constructor order alone decides where each lands.
 */
public final class IconRowLambda implements Function2 {
    public final boolean connected;
    public final String server;
    public final int channels;
    public final int minChannels;
    public final String time;
    public final Modifier modifier;
    public final int changedFlags;

    public IconRowLambda(boolean z, String str, int i, int i2, String str2, Modifier modifier, int changedFlags) {
        this.connected = z;
        this.server = str;
        this.channels = i;
        this.minChannels = i2;
        this.time = str2;
        this.modifier = modifier;
        this.changedFlags = changedFlags;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        Composer composer = (Composer) obj;
        ((Integer) obj2).intValue();
        SessionInfoContentKt.SessionInfoContent(this.connected, this.server, this.channels, this.minChannels, this.time, this.modifier, composer, RecomposeScopeImplKt.updateChangedFlags(this.changedFlags | 1));
        return Unit.INSTANCE;
    }
}
