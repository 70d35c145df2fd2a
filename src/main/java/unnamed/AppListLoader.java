/*
 * Fetches a JSON app list from a remote endpoint with Volley and stores the raw reply in
 * AppConfig. For the splash request it also stores ad and policy settings, then hands parsed
 * AppItem objects to the caller. fetchAppList picks the exit or splash endpoint and queues a GET
 * request. From Volley's listeners it calls parseAppList and reports through AppListCallback. The
 * context passed in must implement AppListCallback, since each outcome casts it to that type;
 * failures report a null list with the same forExitDialog flag.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.u.securekeys.SecureEnvironment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppListLoader {
    AppListCallback callback;
    /**
     * Builds one AppItem per array entry, with keys from SecureEnvironment.a. An entry that isn't
     * an object or lacks one of the five keys throws, and the catch then returns null for the
     * whole list rather than a partial one. An empty array gives an empty list.
     */
    public ArrayList<AppItem> parseAppList(JSONArray array) {
        ArrayList<AppItem> apps = new ArrayList<>();
        try {
            for (int i = 0; i < array.length(); i++) {
                AppItem app = new AppItem();
                app.setName(array.getJSONObject(i).getString(SecureEnvironment.a("appname")));
                app.setLink(array.getJSONObject(i).getString(SecureEnvironment.a("applink")));
                app.setIcon(array.getJSONObject(i).getString(SecureEnvironment.a("icon")));
                app.setBanner(array.getJSONObject(i).getString(SecureEnvironment.a("banner")));
                app.setPackageName(array.getJSONObject(i).getString(SecureEnvironment.a("package")));
                apps.add(app);
            }
            return apps;
        } catch (Exception ex) {
            return null;
        }
    }
    public void fetchAppList(final Context context, final boolean forExitDialog) {
        try {
            RequestQueue requestQueue = Volley.newRequestQueue(context);
            // The path is endpoint, app id and package name joined by slashes, using the exit
            // endpoint when forExitDialog is true and the splash endpoint otherwise.
            String url = forExitDialog ? SecureEnvironment.a("api_exit") + "/" + SecureEnvironment.a("app_id") + "/" + context.getPackageName() : SecureEnvironment.a("api_splash") + "/" + SecureEnvironment.a("app_id") + "/" + context.getPackageName();
            JsonObjectRequest jsonReq = new JsonObjectRequest(Request.Method.GET, url, new JSONObject(), new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        Log.e("reponse v splash" , response.toString());
                        if (response != null) {
                            // The raw reply is saved under exit_json or splash_json before any
                            // field is read, so it is kept even if later parsing throws.
                            if(forExitDialog)
                                AppConfig.save(context, "exit_json", response.toString());
                            else AppConfig.save(context, "splash_json", response.toString());
                            if(!forExitDialog) {
                                // org.json getters throw when a key is missing. A splash reply
                                // without app_data or any of its keys therefore ends in the catch
                                // below and reports null, while AppConfig fields assigned before
                                // the missing key keep their new values.
                                JSONObject app_data = response.getJSONObject("app_data");
                                if(app_data != null) {
                                    AppConfig.privacy = app_data.getString(SecureEnvironment.a("privacy"));
                                    AppConfig.account = app_data.getString(SecureEnvironment.a("account"));
                                    // approved is true only when approve is exactly the string 1;
                                    // any other value, such as 0 or an empty string, leaves it
                                    // false.
                                    if(app_data.getString(SecureEnvironment.a("approve")) != null && !app_data.getString(SecureEnvironment.a("approve")).equals("") && app_data.getString(SecureEnvironment.a("approve")).equals("1"))
                                        AppConfig.approved = true;
                                    else AppConfig.approved = false;
                                    AppConfig.save(context, SecureEnvironment.a("fb_banner"), app_data.getString(SecureEnvironment.a("fb_banner")));
                                    AppConfig.save(context, SecureEnvironment.a("fb_inter"), app_data.getString(SecureEnvironment.a("fb_inter")));
                                    AppConfig.save(context, SecureEnvironment.a("fb_native"), app_data.getString(SecureEnvironment.a("fb_native")));
                                    AppConfig.save(context, SecureEnvironment.a("admob_inter"), app_data.getString(SecureEnvironment.a("admob_inter")));
                                    AppConfig.save(context, SecureEnvironment.a("admob_native"), app_data.getString(SecureEnvironment.a("admob_native")));
                                    AppConfig.save(context, SecureEnvironment.a("admob_banner"), app_data.getString(SecureEnvironment.a("admob_banner")));
                                    AppConfig.save(context, SecureEnvironment.a("admob_video"), app_data.getString(SecureEnvironment.a("admob_video")));
                                }
                            }
                            // app_list is read for both request kinds and after the splash
                            // settings are saved, so a splash reply with settings but no app_list
                            // keeps them and still reports null.
                            JSONArray apps = response.getJSONArray("app_list");
                            if (apps != null) {
                                callback = (AppListCallback) context;
                                callback.onAppsLoaded(parseAppList(apps), forExitDialog);
                            }
                        } else {
                            callback = (AppListCallback) context;
                            callback.onAppsLoaded(null, forExitDialog);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        callback = (AppListCallback) context;
                        callback.onAppsLoaded(null, forExitDialog);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network and HTTP errors land here and, like parse failures, give the
                    // callback a null list.
                    Log.e("Error", "Error: " + error.getMessage());
                    callback = (AppListCallback) context;
                    callback.onAppsLoaded(null, forExitDialog);
                }

            });
            requestQueue.add(jsonReq);
        } catch (Exception e) {
            e.printStackTrace();
            callback = (AppListCallback) context;
            callback.onAppsLoaded(null, forExitDialog);
        }
    }
    public interface AppListCallback {
        void onAppsLoaded(ArrayList<AppItem> apps, boolean forExitDialog);
    }
}
