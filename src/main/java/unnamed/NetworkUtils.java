/*
 * Two stateless helpers for network work: a connectivity check over ConnectivityManager, and a
 * sender that gives one Volley request its own queue and stops that queue once the request
 * finishes.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public final class NetworkUtils {

    private NetworkUtils() {
    }

    /** Whether there is an active network and it is connected. */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and a null active network both count as not connected.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Sends the request on a new queue of its own, stopped once the request is done so that its
     * threads don't outlive it.
     */
    public static <T> void sendOnNewQueue(Context context, Request<T> request) {
        final RequestQueue queue = Volley.newRequestQueue(context);
        // The listener is attached before add so the finish can't be missed; it fires on success,
        // error or cancel alike, and stop ends the queue's cache and network threads.
        queue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<T>() {
            @Override
            public void onRequestFinished(Request<T> finished) {
                queue.stop();
            }
        });
        queue.add(request);
    }
}
