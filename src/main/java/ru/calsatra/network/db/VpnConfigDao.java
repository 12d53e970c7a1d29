package ru.calsatra.network.db;

import java.util.List;

import kotlinx.coroutines.flow.Flow;

import coroutines.Continuation;

/**
 * Lookups and writes take a Continuation and return through it; getAllAsFlow streams lists.
 */
public interface VpnConfigDao {

    Object deleteById(String id, Continuation continuation);

    Flow<List<VpnConfigEntity>> getAllAsFlow();

    Object getById(String id, Continuation continuation);

    Object upsert(VpnConfigEntity vpnConfigEntity, Continuation continuation);
}
