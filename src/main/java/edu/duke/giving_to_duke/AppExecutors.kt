/*
 * Holds three executors that the whole app shares: a single-thread executor for disk work, a fixed
 * pool of three threads for network work, and one that runs tasks on the main thread. One instance
 * is created lazily under a lock and then reused. The data sources run their HTTP calls on
 * networkIO, and their results reach the main thread through LiveData.
 */
package edu.duke.giving_to_duke

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The constructor is private, so the companion is the only place that builds an instance.
 */
class AppExecutors private constructor(private val diskIO: Executor, private val networkIO: Executor, private val mainThread: Executor) {
    fun diskIO(): Executor {
        return diskIO
    }

    fun mainThread(): Executor {
        return mainThread
    }

    fun networkIO(): Executor {
        return networkIO
    }

    /**
     * Each command runs later on the main thread by posting it to a Handler bound to the main
     * Looper. execute returns at once and does not wait for the command.
     */
    private class MainThreadExecutor : Executor {
        private val mainThreadHandler = Handler(Looper.getMainLooper())
        override fun execute(command: Runnable) {
            mainThreadHandler.post(command)
        }
    }

    companion object {
        // For Singleton instantiation
        private val LOCK = Any()
        /**
         * Volatile makes a write done under the lock visible to threads that read the field
         * outside the lock.
         */
        @Volatile
        private var sInstance: AppExecutors? = null
        @get:JvmName("instance")
        val instance: AppExecutors?
            get() {
                // The instance is created inside the lock, and the null check is repeated there, so
                // only the first caller creates the executors.
                if (sInstance == null) {
                    synchronized(LOCK) {
                        if (sInstance == null) {
                            sInstance = AppExecutors(Executors.newSingleThreadExecutor(),
                                    Executors.newFixedThreadPool(3),
                                    MainThreadExecutor())
                        }
                    }
                }
                return sInstance
            }

        /**
         * For Java callers: it applies !! to instance, which the getter has already filled, so it
         * returns a non-null value.
         */
        @JvmStatic
        fun getInstance(): AppExecutors = instance!!
    }
}
