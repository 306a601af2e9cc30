/*
 * Reshapes org.json objects into a URL query string, one flat object, or a list of every string
 * value, and converts arbitrary objects to JSONObject through Gson. The flattening and
 * string-collecting walks turn each non-empty array into an object keyed by index, using
 * buildIndexArray, so one recursion handles both objects and arrays. The one-argument flattenJson
 * and collectStringValues catch JSONException and return whatever was built before it.
 */
package p.haeg.adcore;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.ExclusionStrategy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonIOException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class JsonUtils2 {

    @NonNull
    public static String getQuery(@NonNull JSONObject jsonObject) throws JSONException, UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        String joiner = "";
        JSONArray keys = jsonObject.names();

        // Checked before any key is read, since names() returns null for an empty object.
        if (jsonObject.length() == 0) {
            return "";
        }

        // Example: {"q":"a b","n":"1"} becomes q=a%20b&n=1, in the object's key order; only values
        // are URL-encoded, and names are appended as given.
        sb.append(encodeParam(keys.getString(0), jsonObject.getString(keys.getString(0)), joiner));

        if (jsonObject.length() == 1) return sb.toString();

        for (int i = 1; i < jsonObject.names().length(); i++) {
            sb.append(encodeParam(keys.getString(i), jsonObject.getString(keys.getString(i)), "&"));
        }

        return sb.toString();
    }

    public static String encodeParam(@NonNull final String param, @NonNull final String value, @NonNull final String joiner) throws JSONException, UnsupportedEncodingException {
        // URLEncoder writes spaces as "+", rewritten here to %20; a literal plus was already
        // encoded as %2B, so it is unaffected.
        return joiner + param + "="
                + URLEncoder.encode(value, "UTF-8").replace("+", "%20");
    }


    @NonNull
    public static JSONObject flattenJson(@NonNull JSONObject jsonObject) {
        JSONObject result = new JSONObject();
        try {
            // result is the target that flattenInto fills, so on a JSONException the keys copied
            // before the failure are still returned.
            return flattenInto(jsonObject, result, new HashSet<>());
        } catch (JSONException ignored) {
        }
        return result;
    }

    @NonNull
    public static JSONObject flattenInto(@NonNull JSONObject input, @NonNull JSONObject target, @NonNull Set<Object> visited) throws JSONException {
        Iterator<String> it = input.keys();
        while (it.hasNext()) {
            String name = it.next();
            Object value = input.get(name);
            // Nested objects merge into the same target and lose their nesting: {"a":{"b":1}}
            // yields {"b":1}.
            if (value instanceof JSONObject) {
                flattenInto((JSONObject) value, target, visited);
                continue;
            } else if (value instanceof JSONArray) {
                JSONArray array = input.getJSONArray(name);
                if (array.length() > 0) {
                    // Elements land under their index as key: ["x","y"] adds "0":"x" and "1":"y",
                    // so a second array collides on those keys.
                    flattenInto(array.toJSONObject(buildIndexArray(array.length())), target, visited);
                }
                continue;
            }

            // A value already copied is skipped even under another name, by equals: {"a":1,"b":1}
            // keeps only a. Every call clears visited before returning, so once a nested object or
            // array finishes, values seen earlier can be copied again.
            if (visited.contains(value)) {
                continue;
            }
            visited.add(value);

            // A name already in target keeps its value; the new one goes under name_N, with N
            // random in 0..99999.
            if (!target.has(name)) {
                // vast_xml is not stored as-is; each text node parsed from it gets its own
                // suffixed key.
                if (name.equalsIgnoreCase("vast_xml")) {
                    addVastXml(value, target);
                } else {
                    target.put(name, value);
                }
            } else {
                target.put(appendRandomSuffix(name), value);
            }
        }

        visited.clear();

        return target;
    }

    @NonNull
    public static String appendRandomSuffix(@NonNull String name) {
        return name + "_" + new Random().nextInt(100000);
    }

    public static void addVastXml(@Nullable Object value, @NonNull JSONObject target) {
        try {
            if (value instanceof String) {
                // Non-string values and parse failures add nothing, though nodes stored before a
                // failure remain.
                final Set<String> vastStringSet = AdXmlParser.parseTextNodes((String) value);
                for (String vastParsedValue : vastStringSet) {
                    target.put(appendRandomSuffix("vast_xml"), vastParsedValue);
                }
            }
        } catch (XmlPullParserException | IOException | JSONException e) {
        }
    }

    @NonNull
    public static JSONArray buildIndexArray(int size) {
        JSONArray array = new JSONArray();
        for (int i = 0; i < size; i++) {
            array.put(i);
        }
        return array;
    }

    @NonNull
    public static List<String> collectStringValues(@NonNull JSONObject jsonObject) {
        List<String> result = new ArrayList<>();
        try {
            return collectStringValues(jsonObject, result);
        } catch (JSONException ignored) {
        }
        return result;
    }

    @NonNull
    public static List<String> collectStringValues(@NonNull JSONObject input, @NonNull List<String> output) throws JSONException {
        Iterator<String> it = input.keys();
        while (it.hasNext()) {
            String name = it.next();
            Object value = input.get(name);
            // Only strings are gathered; numbers, booleans and nulls are skipped, and nested
            // containers are walked depth-first into the same list.
            if (value instanceof String) {
                output.add((String) value);
            } else if (value instanceof JSONObject) {
                collectStringValues((JSONObject) value, output);
            } else if (value instanceof JSONArray) {
                JSONArray array = input.getJSONArray(name);
                if (array.length() > 0) {
                    collectStringValues(array.toJSONObject(buildIndexArray(array.length())), output);
                }
            }
        }
        return output;
    }


    @Nullable
    public static JSONObject toJsonObject(@NonNull Object object) {
        Gson gson = new GsonBuilder().create();
        try {
            String json = gson.toJson(object);
            if (!TextUtils.isEmpty(json)) {
                // Null results when the JSON is empty, Gson fails, or the object serializes to a
                // non-object such as an array or a string, which the JSONObject constructor
                // rejects.
                return new JSONObject(json);
            }
        } catch (JSONException | JsonIOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static JSONObject toJsonObject(@NonNull Object impressionObject, @NonNull ExclusionStrategy strategy) {
        // Only the serialization strategy affects toJson here; fields it excludes are absent from
        // the result.
        Gson gson = new GsonBuilder().addSerializationExclusionStrategy(strategy).addDeserializationExclusionStrategy(strategy).create();
        try {
            String json = gson.toJson(impressionObject);
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (JSONException | JsonIOException e) {
            e.printStackTrace();
        }
        return null;
    }
}
