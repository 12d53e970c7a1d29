package account.api;

import java.util.ArrayList;
import java.util.Iterator;

import app.coroutine.LambdaWithArity;

import suspension.CoroutineSingletons;

import functions.Function2;

import results.CoroutineUtils;

import core.Unit;

import collections.CollectionCopies;

import continuation.Continuation;

import kotlinx.coroutines.CoroutineScope;

import org.json.JSONObject;

/**
 * Lists the devices bound to the account. An empty server list gives an empty ArrayList.
 */
public final class ListDevicesRequest extends LambdaWithArity implements Function2 {
    public final String $token;

    public ListDevicesRequest(String str, Continuation continuation) {
        super(2, continuation);
        this.$token = str;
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
        CoroutineUtils.throwOnFailure(obj);
        Iterable requestObjectList = ApiClient.requestObjectList("/api/v2/account/devices", this.$token);
        // Presizes the result list from the source's size when it is known.
        ArrayList arrayList = new ArrayList(CollectionCopies.sizeOrDefault(requestObjectList));
        Iterator it = requestObjectList.iterator();
        while (it.hasNext()) {
            // Every element must be a JSON object; any other element throws ClassCastException.
            // There is no try/catch here, so errors propagate as thrown.
            arrayList.add(ApiClient.parseDeviceInfo((JSONObject) it.next()));
        }
        return arrayList;
    }
}
