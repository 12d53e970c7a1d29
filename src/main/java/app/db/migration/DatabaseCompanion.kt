/*
 * Returns the shared Room database: getInstance reads the static AppDatabase.INSTANCE slot and,
 * only when it is empty, builds the database under a lock and stores it there for later callers.
 */
package app.db.migration

import android.content.Context
import androidx.room.Room
import ru.calsatra.network.db.AppDatabase

/**
 * The one database of the app: built once, with every migration from version 1 to 16.
 */
class DatabaseCompanion {
    /**
     * The unlocked read serves the common case; the second read inside synchronized stops two
     * threads that both missed from each building a database.
     */
    fun getInstance(context: Context): AppDatabase =
        AppDatabase.INSTANCE ?: synchronized(AppDatabase::class.java) {
            // applicationContext keeps the database from holding an Activity alive.
            AppDatabase.INSTANCE ?: Room.databaseBuilder(context.applicationContext, AppDatabase::class.java, "vpn_configs.db")
                .addMigrations(
                    AppDatabase.MIGRATION_1_2, AppDatabase.MIGRATION_2_3, AppDatabase.MIGRATION_3_4,
                    AppDatabase.MIGRATION_4_5, AppDatabase.MIGRATION_5_6, AppDatabase.MIGRATION_6_7,
                    AppDatabase.MIGRATION_7_8, AppDatabase.MIGRATION_8_9, AppDatabase.MIGRATION_9_10,
                    AppDatabase.MIGRATION_10_11, AppDatabase.MIGRATION_11_12, AppDatabase.MIGRATION_12_13,
                    AppDatabase.MIGRATION_13_14, AppDatabase.MIGRATION_14_15, AppDatabase.MIGRATION_15_16,
                )
                .build()
                .also { AppDatabase.INSTANCE = it }
        }
}
