package me.galmevan.core.database

import android.content.Context
import androidx.room.Room

class AppDatabaseHolder private constructor(appContext: Context, dbName: String) {

    val database: AppDatabase

    private val appContext: Context

    init {
        this.appContext = appContext
        // created but not registered with the builder
        val migrationCastColumns = CastColumnMigration(1, 2)
        // The name is kept in the companion because getInstance compares against it to decide
        // whether to rebuild.
        if (InstanceProvider.dbName == null) {
            InstanceProvider.dbName = dbName

        } else if (!InstanceProvider.dbName!!.equals(dbName, ignoreCase = true)) {
            InstanceProvider.dbName = dbName

        }
        // The file name is the stored name plus _data.db, so "main" gives main_data.db.
        val builder = Room.databaseBuilder<AppDatabase>(
            this.appContext,
            AppDatabase::class.java,
            InstanceProvider.dbName + "_data.db"
        )
        builder.fallbackToDestructiveMigration()
        database = builder.build()
    }

    /**
     * The database this holder opened; build() lets callers use the holder as a builder.
     */
    fun build(): AppDatabase = database

    /**
     * Entry point of the repositories: gives the holder of the user's Room database
     * ("<userId>_data.db"), built on the first call and shared while the same name is asked for.
     */
    object DatabaseBuilder {
        fun create(context: Context, userId: String): AppDatabaseHolder =
            InstanceProvider.getInstance(context.applicationContext, userId)
    }

    class CastColumnMigration internal constructor(startVersion: Int, endVersion: Int) :
        androidx.room.migration.Migration(startVersion, endVersion) {
        override fun migrate(database: androidx.sqlite.db.SupportSQLiteDatabase) {
            database.execSQL("ALTER TABLE 'cast' ADD COLUMN 'plan' VARCHAR")
            database.execSQL("ALTER TABLE 'cast' ADD COLUMN 'creator_name' VARCHAR")
        }

    }


    internal companion object InstanceProvider {

        private var dbName: String? = null
        private var instance: AppDatabaseHolder? = null
        @Synchronized
        fun getInstance(appContext: Context, dbName: String): AppDatabaseHolder {

            // A different name, compared ignoring case, replaces the single shared instance with a
            // new one.
            if (instance == null || InstanceProvider.dbName == null || !InstanceProvider.dbName!!.equals(dbName, ignoreCase = true)) {
                instance = AppDatabaseHolder(appContext, dbName)
            }
            return instance!!
        }
    }

}
