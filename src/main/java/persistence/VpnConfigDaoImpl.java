/*
 * Each suspend method hands a block to DBUtil.performSuspending, and getAllAsFlow builds its query
 * through FlowUtil.createFlow. getById reads columns by name and decodes 0/1 flags and long
 * integers, the same encoding VpnConfigBinder writes. The only state is the database reference.
 */
package persistence;

import java.util.List;

import androidx.room.RoomDatabase;
import androidx.room.coroutines.FlowUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.SQLiteConnection;
import androidx.sqlite.SQLiteStatement;

import app.reliability.CallbackDispatcher;
import common.MultiFunction1;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.flow.Flow;
import ru.calsatra.network.db.VpnConfigDao;
import ru.calsatra.network.db.VpnConfigEntity;

import static androidx.room.util.SQLiteStatementUtil.getColumnIndexOrThrow;

/**
 * Room DAO for `vpn_configs`: writes and lookups run on Room's connection pool; the list is a
 * Flow that emits again whenever the table changes.
 */
public final class VpnConfigDaoImpl implements VpnConfigDao {

    private final RoomDatabase __db;

    public VpnConfigDaoImpl(RoomDatabase __db) {
        this.__db = __db;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Object upsert(VpnConfigEntity vpnConfigEntity, Continuation<? super Unit> continuation) {
        // The write block is a CallbackDispatcher built with kind 3, this DAO and the entity. It
        // runs as a write inside a transaction.
        return DBUtil.performSuspending(__db, false, true, new CallbackDispatcher(3, this, vpnConfigEntity), (Continuation) continuation);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Flow<List<VpnConfigEntity>> getAllAsFlow() {
        // inTransaction is false, and the table list names only vpn_configs, so changes to other
        // tables do not re-run the query.
        return (Flow) FlowUtil.createFlow(__db, false, new String[]{"vpn_configs"}, new MultiFunction1(3));
    }

    @Override
    public Object getById(String id, Continuation<? super VpnConfigEntity> continuation) {
        Function1<SQLiteConnection, VpnConfigEntity> body = connection -> {
            SQLiteStatement st = connection.prepare("SELECT * FROM vpn_configs WHERE id = ? LIMIT 1");
            try {
                st.bindText(1, id);
                // step() returning false means no row matched, and the suspend call then resumes
                // with null.
                if (!st.step()) {
                    return null;
                }
                // Columns are found by name, so the SELECT * column order does not matter, but a
                // missing column throws. Integer columns are read as long and cast to int, and any
                // nonzero flag reads as true.
                return new VpnConfigEntity(
                        st.getText(getColumnIndexOrThrow(st, "id")),
                        st.getText(getColumnIndexOrThrow(st, "name")),
                        st.getText(getColumnIndexOrThrow(st, "host")),
                        st.getText(getColumnIndexOrThrow(st, "serverKeyHex")),
                        st.getText(getColumnIndexOrThrow(st, "tlsSpkiPinSha256")),
                        st.getText(getColumnIndexOrThrow(st, "controlPlaneUrl")),
                        (int) st.getLong(getColumnIndexOrThrow(st, "sortOrder")),
                        st.getText(getColumnIndexOrThrow(st, "tunnelMode")),
                        st.getText(getColumnIndexOrThrow(st, "selectedPackagesCsv")),
                        st.getText(getColumnIndexOrThrow(st, "customRoutesCsv")),
                        (int) st.getLong(getColumnIndexOrThrow(st, "killSwitchEnabled")) != 0,
                        (int) st.getLong(getColumnIndexOrThrow(st, "tcpOnlyTransport")) != 0,
                        (int) st.getLong(getColumnIndexOrThrow(st, "tcpAccelerator")) != 0,
                        (int) st.getLong(getColumnIndexOrThrow(st, "dropUdp443")) != 0,
                        st.getText(getColumnIndexOrThrow(st, "channelPortsCsv")),
                        (int) st.getLong(getColumnIndexOrThrow(st, "streamWindowMb")),
                        (int) st.getLong(getColumnIndexOrThrow(st, "chunkSize")));
            } finally {
                // finally closes the statement on every path, including the early null return and
                // a throw from a column lookup.
                st.close();
            }
        };
        // Read-only and outside a transaction, since the block only selects.
        return DBUtil.performSuspending(__db, true, false, body, continuation);
    }

    @Override
    public Object deleteById(String id, Continuation<? super Unit> continuation) {
        Function1<SQLiteConnection, Unit> body = connection -> {
            SQLiteStatement st = connection.prepare("DELETE FROM vpn_configs WHERE id = ?");
            try {
                st.bindText(1, id);
                // A missing id deletes zero rows and still completes normally with Unit.
                st.step();
                return Unit.INSTANCE;
            } finally {
                st.close();
            }
        };
        // Same write mode as upsert: not read-only, inside a transaction.
        return DBUtil.performSuspending(__db, false, true, body, continuation);
    }
}
