/*
 * Data access for VpnConfigEntity rows keyed by a String id; methods taking a Continuation are
 * Kotlin suspend functions, while getAllAsFlow returns a Flow of the full list.
 */
package ru.calsatra.network.db;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface VpnConfigDao {

    Object deleteById(String id, Continuation<? super Unit> continuation);

    Flow<List<VpnConfigEntity>> getAllAsFlow();

    Object getById(String id, Continuation<? super VpnConfigEntity> continuation);

    Object upsert(VpnConfigEntity vpnConfigEntity, Continuation<? super Unit> continuation);
}
