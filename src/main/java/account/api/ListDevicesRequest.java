/*
 * Coroutine body that lists the account's devices: ApiClient.requestObjectList fetches
 * /api/v2/account/devices with the stored token, and ApiClient.parseDeviceInfo turns each JSON
 * object in the result into device info, keeping the server's order. An empty list yields an empty
 * ArrayList.
 */
package account.api;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.coroutines.jvm.internal.SuspendLambda;

import kotlin.coroutines.intrinsics.CoroutineSingletons;

import kotlin.jvm.functions.Function2;

import kotlin.ResultKt;

import kotlin.Unit;

import kotlin.collections.CollectionsKt;

import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;
import app.coroutine.LambdaWithArity;

public final class ListDevicesRequest extends SuspendLambda implements Function2<Object, Object, Object> {
    public final String $token;

    public ListDevicesRequest(String token, Continuation continuation) {
        super(2, continuation);
        this.$token = token;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new ListDevicesRequest(this.$token, continuation);
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((ListDevicesRequest) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        CoroutineSingletons coroutineSingletons = CoroutineSingletons.COROUTINE_SUSPENDED;
        ResultKt.throwOnFailure(obj);
        Iterable requestObjectList = ApiClient.requestObjectList("/api/v2/account/devices", this.$token);
        // collectionSizeOrDefault gives the exact size when the result is a Collection and 10
        // otherwise, so the list is sized before it is filled.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(requestObjectList, 10));
        Iterator it = requestObjectList.iterator();
        while (it.hasNext()) {
            // Each element is cast to JSONObject; any other element type throws
            // ClassCastException.
            arrayList.add(ApiClient.parseDeviceInfo((JSONObject) it.next()));
        }
        return arrayList;
    }
}
