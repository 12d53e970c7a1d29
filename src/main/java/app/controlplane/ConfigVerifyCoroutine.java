package app.controlplane;

import kotlinx.coroutines.CoroutineScope;

/**
 * Releases the control-plane assignment for a config when its URL and token pass validation.
 */
public final class ConfigVerifyCoroutine extends B3.i_2 implements J3.e_2 {

    public Object scope;
	public final VpnConfig config;

    public ConfigVerifyCoroutine(final VpnConfig config, final z3.d_2 continuation) {
        super(2, continuation);
        this.config = config;
    }

    @Override
    public final z3.d_2 create(Object value, z3.d_2 continuation)
    {
        ConfigVerifyCoroutine copy = new ConfigVerifyCoroutine(this.config, continuation);
        copy.scope = value;
        return copy;
    }

    @Override
    public final Object invoke(Object value, Object continuation)
    {
        ConfigVerifyCoroutine coroutine = (ConfigVerifyCoroutine) create((CoroutineScope) value,
                (z3.d_2) continuation);
        u3.m_2 unit = u3.m_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object $result) {
        A3.a_2 $COROUTINE_SUSPENDED = A3.a_2.COROUTINE_SUSPENDED;
        o2.l_2.n($result);
        CoroutineScope launchScope = (CoroutineScope) this.scope;

        // Any failure while releasing the assignment is swallowed.
        l1:
        {
            Throwable failure;
            l2:
            {
                String rawUrl;
                // A failure reading the URL goes to the same handler as validation and release
                // failures.
                try {
                    rawUrl = this.config.controlPlaneUrl;
                } catch (Throwable error) {
                    failure = error;
                    break l2;
                }

                String token = this.config.controlPlaneClientToken;
                try {
                    ControlPlaneSettingsValidation settings = ControlPlaneValidationKt.validateSettings(rawUrl, token);
                    // With any URL or token error, or invalid settings, nothing is sent and no
                    // error is raised.
                    if (settings.urlError == null && settings.tokenError == null && settings.isValid()) {
                        CoroutineScope ioScope = ControlPlaneClient.ioScope;
                        // The normalized URL is passed, not the raw one.
                        ControlPlaneClient.releaseAssignment(settings.normalizedUrl, token, null);
                    }
                    break l1;
                } catch (Throwable error) {
                    failure = error;
                }
            }

            o2.l_2.h(failure);
        }

        return u3.m_2.a;
    }
}
