package co.belvirex.datamodel

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import kotlinx.coroutines.CoroutineScope

/**
 * The app's local database. This part of the app keeps no tables in it yet.
 */
class AppDatabase private constructor(context: Context) : SQLiteOpenHelper(context, NAME, null, VERSION) {

    override fun onCreate(db: SQLiteDatabase) = Unit

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    companion object {
        const val NAME = "belvirex.db"
        private const val VERSION = 1

        /**
         * Opens (and on first use creates) the database file. [scope] is the application's; no
         * background work runs in it yet.
         */
        fun buildDatabase(context: Context, scope: CoroutineScope): AppDatabase =
            AppDatabase(context.applicationContext).apply { writableDatabase }
    }
}
