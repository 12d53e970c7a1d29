// Stand-in for play-services-base's Api.ApiOptions (optional options), which app/auth/SignInOptions.java
// implements: the real interface.
package api;

import com.google.android.gms.common.api.Api;

public interface ApiOptions extends Api.ApiOptions.Optional {
}
