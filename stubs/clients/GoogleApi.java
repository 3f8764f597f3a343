// Stand-in for Play services' GoogleApi (invented package clients): holds what a client is made with.
// No Play services are present, so it connects to nothing.
package clients;

import android.content.Context;

import androidx.credentials.playservices.HiddenActivity;

import api.Api;

public class GoogleApi {
    public final Context context;
    public final HiddenActivity activity;
    public final Api api;
    public final ApiOptions options;
    public final ClientSettings settings;

    public GoogleApi(Context context, HiddenActivity activity, Api api, ApiOptions options, ClientSettings settings) {
        this.context = context;
        this.activity = activity;
        this.api = api;
        this.options = options;
        this.settings = settings;
    }
}
