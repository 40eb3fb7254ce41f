/*
 * A WorkManager worker that logs a debug message, makes two calls on the FirebaseInstanceId
 * singleton, then reports success.
 */
package ai.meltabex.android.util.workers

import android.content.Context
import android.util.Log
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.google.firebase.iid.FirebaseInstanceId

class MyPeriodicWorker(context: Context, workerParameters: WorkerParameters) :
    Worker(context, workerParameters) {

    override fun doWork(): Result {
        Log.d("cnrr", "doWork running")

        FirebaseInstanceId.getInstance().b()
        FirebaseInstanceId.getInstance().h()
        // Success is returned whatever the two calls did, so WorkManager does not schedule a retry
        // for this run.
        return Result.success()
    }
}
