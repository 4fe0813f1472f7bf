/*
 * Provides one process-wide Room database for menu rows, checklist items, transit routes and
 * favorite locations, and exposes a DAO for each. getDatabase builds the instance lazily with
 * double-checked locking and caches it in a volatile field. The schema is at version 3. The two
 * migrations first add the Routes table and then the PlaceFavoritesLocations table, so an older
 * install is upgraded by running them in order.
 */
package edu.duke.dukemobile3.data

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import edu.duke.dukemobile3.data.checklist.ChecklistDao
import edu.duke.dukemobile3.data.checklist.ChecklistItem
import edu.duke.dukemobile3.data.mainmenu.MainMenuDao
import edu.duke.dukemobile3.data.mainmenu.MenuRow
import edu.duke.dukemobile3.data.placefavoritesocations.PlaceFavoriteLocation
import edu.duke.dukemobile3.data.placefavoritesocations.PlacesFavoritesDao
import edu.duke.dukemobile3.data.transit.Route
import edu.duke.dukemobile3.data.transit.TransitRoutesDao

/**
 * Room database for the app's local data
 */
@Database(
    entities = [MenuRow::class, ChecklistItem::class, Route::class, PlaceFavoriteLocation::class], version = 3,
    exportSchema = true
)
abstract class DukeMobileRoomDatabase : RoomDatabase() {
    abstract fun checklistItemDao(): ChecklistDao
    abstract fun mainMenuDao(): MainMenuDao
    abstract fun transitRoutesDao(): TransitRoutesDao
    abstract fun placesFavoritesDao(): PlacesFavoritesDao

    companion object {

        /**
         * Volatile makes the write done inside the lock visible to threads reading INSTANCE on the
         * unlocked fast path.
         */
        @Volatile
        private var INSTANCE: DukeMobileRoomDatabase? = null

        fun getDatabase(
            context: Context
        ): DukeMobileRoomDatabase {
            INSTANCE?.let { return it }
            // Inside the lock INSTANCE is checked again, so two threads racing past the first
            // check build only one database.
            return synchronized(this) {
                INSTANCE?.let { return it }
                // The application context is used so the cached database never keeps an Activity
                // or another short-lived context alive.
                val instance = Room.databaseBuilder(
                    context.applicationContext,
                    DukeMobileRoomDatabase::class.java,
                    "dukemobile_database"
                ).addMigrations(MIGRATION_1_2, MIGRATION_2_3)
                    .build()
                INSTANCE = instance
                instance
            }
        }

        /**
         * This SQL must match the Route entity's table exactly, because Room checks the schema
         * after migrating and throws on a mismatch. Boolean flags are stored as INTEGER columns
         * that default to 0.
         */
        private val MIGRATION_1_2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE 'Routes' (" +
                            "'route_id' TEXT NOT NULL, " +
                            "'name' TEXT NOT NULL, " +
                            "'type' TEXT NOT NULL, " +
                            "'color' TEXT NOT NULL, " +
                            "'user_interaction' INTEGER NOT NULL DEFAULT 0, " +
                            "'is_selected' INTEGER NOT NULL DEFAULT 0, " +
                            "PRIMARY KEY('route_id'))"
                )
            }
        }

        /**
         * The same rule holds for PlaceFavoriteLocation: column names, types, nullability and the
         * location_id primary key must equal what Room generates for that entity.
         */
        private val MIGRATION_2_3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE 'PlaceFavoritesLocations' (" +
                            "'location_id' TEXT NOT NULL, " +
                            "'name' TEXT NOT NULL, " +
                            "'color' TEXT NOT NULL, " +
                            "'coordinates' TEXT NOT NULL, " +
                            "'room_number' TEXT NOT NULL, " +
                            "'description' TEXT NOT NULL, " +
                            "'type' TEXT NOT NULL, " +
                            "'address' TEXT NOT NULL, " +
                            "'category' TEXT NOT NULL, " +
                            "'open_now' INTEGER NOT NULL DEFAULT 0, " +
                            "'user_interaction' INTEGER NOT NULL DEFAULT 0, " +
                            "'is_selected' INTEGER NOT NULL DEFAULT 0, " +
                            "PRIMARY KEY('location_id'))"
                )
            }
        }
    }
}
