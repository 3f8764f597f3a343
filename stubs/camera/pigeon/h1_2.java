// Stand-in for shared_preferences_android's ListEncoder (R8 name camera.pigeon.h1_2): c encodes a string list, b decodes it.
package camera.pigeon;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class h1_2 {
    public String c(List list) {
        return new JSONArray(list).toString();
    }

    public List b(String encoded) {
        try {
            JSONArray array = new JSONArray(encoded);
            ArrayList list = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.get(i));
            }
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
