/*
 * Room database for VPN configurations that exposes one DAO and a process-wide instance obtained
 * through Companion. Its schema history is kept as fifteen migration objects, each created in the
 * static initializer with its start and end version, covering every step from version 1 to 16 with
 * no gaps.
 */
package ru.calsatra.network.db;

import app.db.migration.DatabaseCompanion;
import app.db.migration.MigrationAddControlPlaneUrl;
import app.db.migration.MigrationAddKillSwitch;
import app.db.migration.MigrationAddPskHex;
import app.db.migration.MigrationAddSortOrderIndex;
import app.db.migration.MigrationAddTlsSpkiPin;
import app.db.migration.MigrationAddTransportColumns;
import app.db.migration.MigrationAddTunnelModeColumns;
import app.db.migration.MigrationAdjustStreamAndPorts;
import app.db.migration.MigrationClearDropUdp443;
import app.db.migration.MigrationDisableTcpAccelerator;
import app.db.migration.MigrationEnableTcpAccelerator;
import app.db.migration.MigrationRebuildVpnConfigs;
import app.db.migration.MigrationRebuildVpnConfigsSlim;
import app.db.migration.MigrationResetChannelPorts;
import app.db.migration.MigrationResetStreamWindow;

import android.content.Context;

import androidx.room.RoomDatabase;

public abstract class AppDatabase extends RoomDatabase {

    public static final DatabaseCompanion Companion = new DatabaseCompanion();

    public static final int $stable = 0;

    public static final MigrationAddTunnelModeColumns MIGRATION_1_2;

    public static final MigrationAddSortOrderIndex MIGRATION_2_3;

    public static final MigrationRebuildVpnConfigsSlim MIGRATION_3_4;

    public static final MigrationAddTransportColumns MIGRATION_4_5;

    public static final MigrationAddPskHex MIGRATION_5_6;

    public static final MigrationClearDropUdp443 MIGRATION_6_7;

    public static final MigrationAddKillSwitch MIGRATION_7_8;

    public static final MigrationDisableTcpAccelerator MIGRATION_8_9;

    public static final MigrationResetStreamWindow MIGRATION_9_10;

    public static final MigrationAdjustStreamAndPorts MIGRATION_10_11;

    public static final MigrationEnableTcpAccelerator MIGRATION_11_12;

    public static final MigrationResetChannelPorts MIGRATION_12_13;

    public static final MigrationRebuildVpnConfigs MIGRATION_13_14;
    public static final MigrationAddTlsSpkiPin MIGRATION_14_15;
    public static final MigrationAddControlPlaneUrl MIGRATION_15_16;

    /**
     * volatile makes a value written by one thread visible to readers on other threads without
     * locking.
     */
    public static volatile AppDatabase INSTANCE;

    /**
     * Abstract; Room supplies the implementation that the database returns for VpnConfigEntity
     * access.
     */
    public abstract VpnConfigDao vpnConfigDao();

    /**
     * Static entry point for Java callers; the result comes entirely from Companion.getInstance.
     */
    public static AppDatabase getInstance(Context context) {
        return Companion.getInstance(context);
    }

    static {
        // Each pair of arguments names consecutive versions, so when Room chains the registered
        // migrations a database at version 13 reaches 16 through MIGRATION_13_14, MIGRATION_14_15
        // and MIGRATION_15_16 in that order. A new schema step needs a new field here whose start
        // equals the previous end.
        MIGRATION_1_2 = new MigrationAddTunnelModeColumns(1, 2);
        MIGRATION_2_3 = new MigrationAddSortOrderIndex(2, 3);
        MIGRATION_3_4 = new MigrationRebuildVpnConfigsSlim(3, 4);
        MIGRATION_4_5 = new MigrationAddTransportColumns(4, 5);
        MIGRATION_5_6 = new MigrationAddPskHex(5, 6);
        MIGRATION_6_7 = new MigrationClearDropUdp443(6, 7);
        MIGRATION_7_8 = new MigrationAddKillSwitch(7, 8);
        MIGRATION_8_9 = new MigrationDisableTcpAccelerator(8, 9);
        MIGRATION_9_10 = new MigrationResetStreamWindow(9, 10);
        MIGRATION_10_11 = new MigrationAdjustStreamAndPorts(10, 11);
        MIGRATION_11_12 = new MigrationEnableTcpAccelerator(11, 12);
        MIGRATION_12_13 = new MigrationResetChannelPorts(12, 13);
        MIGRATION_13_14 = new MigrationRebuildVpnConfigs(13, 14);
        MIGRATION_14_15 = new MigrationAddTlsSpkiPin(14, 15);
        MIGRATION_15_16 = new MigrationAddControlPlaneUrl(15, 16);
    }
}
