// Stand-in for Media3 RTSP message pair (R8 name d0.c_2), merged with the request sender: as a response, u = status, t_3 = headers, v_3 = body; as a sender, u = next CSeq, v_3 = its client.
package d0;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class c_2 {
    public int u;
    public Object t_3;
    public Object v_3;
    public final List<Object> sent = new ArrayList<>();
    public Object last;

    public c_2(int status, Object headers, Object body) {
        this.u = status;
        this.t_3 = headers;
        this.v_3 = body;
    }

    /** Builds a request with the next CSeq. */
    public Object d(int method, String sessionId, Map extraHeaders, Uri uri) {
        androidx.lifecycle.i0_2 builder = new androidx.lifecycle.i0_2(u++, e4_userAgent(), sessionId);
        for (Object e : extraHeaders.entrySet()) {
            Map.Entry entry = (Map.Entry) e;
            builder.add((String) entry.getKey(), (String) entry.getValue());
        }
        return new e4.f0_2(method, new e4.p_2(builder), uri);
    }

    private String e4_userAgent() {
        return v_3 instanceof e4.o_2 ? ((e4.o_2) v_3).u : "";
    }

    /** Sends a request. */
    public void j(Object request) {
        sent.add(request);
        last = request;
    }

    /** Sends the last request again, with fresh credentials. */
    public void i() {
        if (last != null) {
            sent.add(last);
        }
    }
}
