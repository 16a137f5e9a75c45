/*
 * Handles a tapped push notification by checking whether its Parse payload carries a postID key,
 * and logs the result.
 */
package io.norveRo.norveRo.activities;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import org.json.JSONException;
import org.json.JSONObject;

public class PushBroadcastReceiver extends ParsePushBroadcastReceiver{
    /**
     * super is not called, so the base receiver's open handling does not run; the only effect is a
     * log line.
     */
    @Override
    protected void onPushOpen(Context context, Intent intent) {
       if (storyJSONExists(intent)) {

           Log.d("story", "exists");

        } else {

            Log.d("story", "doesn't exist");

        }
    }

    /**
     * Parses the com.parse.Data extra as JSON. Text that fails to parse returns false, and only
     * the presence of postID is checked, not its value.
     */
    private boolean storyJSONExists(Intent intent) {
        try {
            JSONObject json = null;
            String data = intent.getExtras().getString("com.parse.Data");
            json = new JSONObject(data);
            //If our JSONObject doesn't have the postId then return false
            if(json.has("postID")) {
                return true;
            } else {
                return false;
            }
        } catch (JSONException jsonE) {
            jsonE.printStackTrace();
            return false;
        }
    }
}
