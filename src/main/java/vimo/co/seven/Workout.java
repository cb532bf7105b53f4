/*
 * Holds a workout (its ordered exercises, rest time, workout time and set count) and is
 * Serializable, so activities can pass it as an intent extra. sendToStart publishes it as a
 * Wearable data item at "/startwworkout". The data item holds the two times, the exercise count,
 * and for each exercise index i the keys "exercise.i.name" and "exercise.i.image". The only
 * reaction to the result is a log line when the put fails.
 */
package vimo.co.seven;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Workout implements Serializable
{
    private String     TAG           = this.getClass( ).getSimpleName( );
    /**
     * List order gives each exercise its index i in the data-item keys.
     */
    public List<Exercise> exercises = new ArrayList<Exercise>( );
    public        int              restTime;
    public        int              workoutTime;
    public        int              sets;
    public static final   long     serialVersionUID = 100L;

    /**
     * Index i follows list order, so the second exercise is written as "exercise.1.name" and
     * "exercise.1.image". "numExercises" tells a reader how many indexed key pairs to expect.
     */
    public void sendToStart(GoogleApiClient googleApiClient)
    {
        PutDataMapRequest    putDataMapRequest = PutDataMapRequest.create("/startwworkout");
        putDataMapRequest.getDataMap( ).putInt("workoutTime", workoutTime);
        putDataMapRequest.getDataMap( ).putInt("restTime", restTime);
        putDataMapRequest.getDataMap( ).putInt("numExercises", exercises.size( ));
        int                  i                 = 0;
        for (Exercise exercise : exercises)
        {
            putDataMapRequest.getDataMap( ).putString("exercise." + i + ".name", exercise.name);
            // The exercise image bytes travel as a Wearable Asset rather than as a plain value in
            // the map.
            Asset asset = Asset.createFromBytes(exercise.image);
            putDataMapRequest.getDataMap( ).putAsset("exercise." + i + ".image", asset);
            i++;
        }
        PutDataRequest putDataRequest = putDataMapRequest.asPutDataRequest( );

        PendingResult<DataApi.DataItemResult> pendingResult = Wearable.DataApi
                .putDataItem(googleApiClient, putDataRequest);

        // The callback only logs a failing status code; a failed put is not retried.
        pendingResult.setResultCallback(new ResultCallback<DataApi.DataItemResult>( )
        {

            @Override
            public void onResult(final DataApi.DataItemResult result)
            {
                if (!result.getStatus( ).isSuccess( ))
                {
                    Log.e(TAG, "ERROR: failed to transfer workout, status code: "
                            + result.getStatus( ).getStatusCode( ));
                }
            }
        });
    }
}
