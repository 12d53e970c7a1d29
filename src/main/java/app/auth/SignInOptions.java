/*
 * Immutable sign-in options holding a flag and an optional text, both copied from an
 * ApiDescriptor; DEFAULT_OPTIONS is built once at class load with the flag set false.
 */
package app.auth;

import com.google.android.gms.common.api.Api;

import common.ApiDescriptor;

import com.google.android.gms.common.internal.Objects;

import java.util.Arrays;

public final class SignInOptions implements Api.ApiOptions.Optional {
    public static final SignInOptions DEFAULT_OPTIONS;
    public final boolean flag;
    public final String text;

    static {
        ApiDescriptor builder = new ApiDescriptor(13, false);
        builder.flag = Boolean.FALSE;
        DEFAULT_OPTIONS = new SignInOptions(builder);
    }

    public SignInOptions(ApiDescriptor builder) {
        // builder.flag must hold a non-null Boolean or the cast and unboxing fail; builder.text
        // must be a String or null.
        this.flag = ((Boolean) builder.flag).booleanValue();
        this.text = (String) builder.text;
    }

    @Override
    public final boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SignInOptions)) {
            return false;
        }
        SignInOptions signInOptions = (SignInOptions) obj;
        // The first term compares two nulls and is always true, so only flag and text decide
        // equality, matching the fields hashed below.
        return Objects.equal(null, null) && this.flag == signInOptions.flag
                && Objects.equal(this.text, signInOptions.text);
    }

    @Override
    public final int hashCode() {
        return Arrays.hashCode(new Object[]{null, Boolean.valueOf(this.flag), this.text});
    }
}
