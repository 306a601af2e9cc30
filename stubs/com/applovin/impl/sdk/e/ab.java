// Stand-in for the AppLovin SDK network task base (obfuscated "e.ab"; the SDK is not served
// here): posts a task's JSON body to the SDK's server and answers through a callback.
package com.applovin.impl.sdk.e;

import com.applovin.impl.sdk.network.b_2;
import com.applovin.impl.sdk.utils.JsonUtils;

import org.json.JSONObject;

public abstract class ab extends SdkTask {
    protected final com.applovin.impl.sdk.o f_3;
    protected final String g_3;
    protected final com.applovin.impl.sdk.y h_3;

    public ab(String taskName, com.applovin.impl.sdk.o sdk) {
        super(taskName, sdk);
        this.f_3 = sdk;
        this.g_3 = taskName;
        this.h_3 = logger;
    }

    /** Retries after a failed request. */
    public int h() {
        return 0;
    }

    public abstract void a(int errorCode);

    /** The payload every request carries. */
    protected JSONObject i() {
        JSONObject json = new JSONObject();
        JsonUtils.putString(json, "package_name", getContext().getPackageName());
        return json;
    }

    protected void a(JSONObject body, b_2.d<JSONObject> callback) {
        b_2.post(f_3.serverUrl, body, h(), callback);
    }
}
