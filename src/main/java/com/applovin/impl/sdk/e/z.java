/*
 * Builds a JSON request from the item that b() supplies and hands it, with a callback, to the
 * inherited a(JSONObject, callback); when b() gives nothing, it calls c() instead. The callback
 * sends a failure's code to a(int) and a success's body to b(JSONObject), so subclasses supply the
 * item and handle each outcome.
 */
package com.applovin.impl.sdk.e;

import com.applovin.impl.sdk.utils.JsonUtils;

import java.util.Map;

import org.json.JSONObject;

public abstract class z
    extends ab
{
    public z(String s, com.applovin.impl.sdk.o sdk)
    {
        super(s, sdk);
    }

    /**
     * The body starts from the object i() returns, puts responsehelper.b() under "result", and
     * adds "params" only for a non-null map; a map {k=v} yields "params":{"k":"v"}.
     */
    private JSONObject a(com.applovin.impl.sdk.b.c responsehelper)
    {
        JSONObject jsonobject = i();
        JsonUtils.putString(jsonobject, "result", responsehelper.b());
        Map<String, String> map = responsehelper.a();
        if (map != null)
        {
            JsonUtils.putJSONObject(jsonobject, "params", new JSONObject(map));
        }
        return jsonobject;
    }

    public abstract com.applovin.impl.sdk.b.c b();

    public abstract void b(JSONObject jsonobject);

    public abstract void c();

    @Override
    public int h()
    {
        return f_3.a(com.applovin.impl.sdk.c.b_2.bM).intValue();
    }

    @Override
    public void run()
    {
        // b() is read once per run, and a null result sends nothing.
        com.applovin.impl.sdk.b.c responsehelper = b();
        if (responsehelper != null)
        {
            if (com.applovin.impl.sdk.y.a())
            {
                h_3.b(g_3, "Reporting pending reward: " + responsehelper + "...");
            }
            // The error overload keeps only the code, and the success overload keeps only the
            // object.
            com.applovin.impl.sdk.network.b_2.d<JSONObject> callback = new com.applovin.impl.sdk.network.b_2.d<JSONObject>() {
                @Override
                public void a(int errorCode, String s, JSONObject jsonobject)
                {
                    z.this.a(errorCode);
                }

                @Override
                public void a(JSONObject jsonobject, int responseCode)
                {
                    z.this.b(jsonobject);
                }
            };
            a(a(responsehelper), callback);
            // This return stops c() from also running once a send has begun.
            return;
        }
        if (com.applovin.impl.sdk.y.a())
        {
            h_3.e(g_3, "Pending reward not found");
        }
        c();
    }

}
