/*
 * Provides a Gson for MsisdnObject answers and a few plain types that unwraps the same
 * response/error envelope as FensazoApi, and also copies a long user_id or id into a username
 * property before parsing.
 */
package ru.fensazo.android.api;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Set;

import ru.fensazo.android.api.object.MsisdnObject;

public class MsisdnApi {
    /**
     * Created once at class load; every parse of a registered type passes through
     * MsisdnResponseDeserializer.
     */
    public static Gson gson = createGson();

    /**
     * Same envelope unwrapping as FensazoApi. In addition, a user_id or id longer than 7 characters
     * is copied into a "username" property before parsing. If both qualify, the id value wins
     * because it is written last.
     */
    public static class MsisdnResponseDeserializer<T> implements JsonDeserializer<T> {
        @Override
        public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            if (json.getAsJsonObject().has("response")) {
                JsonElement content = json.getAsJsonObject().get("response");
                try {
                    JsonElement email = content.getAsJsonObject().get("user_id");
                    if (email != null && email.getAsString().length() > 7) {
                        String login = email.getAsString();
                        // addProperty changes the content object itself, so the fromJson call
                        // below sees username; for example user_id "123456789" (9 characters) is
                        // copied, "1234567" (7) is not.
                        content.getAsJsonObject().addProperty("username", login);
                    }
                    email = content.getAsJsonObject().get("id");
                    if (email != null && email.getAsString().length() > 7) {
                        String login = email.getAsString();
                        content.getAsJsonObject().addProperty("username", login);
                    }
                } catch (Exception e) {
                    // Non-object content ends up here; the whole envelope is parsed only when
                    // typeOfT matches MsisdnEx<MsisdnObject>, otherwise the content is parsed
                    // below.
                    if (typeOfT == new TypeToken<MsisdnEx<MsisdnObject>>() {
                    }.getType()) {
                        return new Gson().fromJson(json, typeOfT);
                    }
                    e.printStackTrace();
                }
                // A fresh Gson without adapters keeps this call from re-entering the deserializer.
                return new Gson().fromJson(content, typeOfT);
            } else if (json.getAsJsonObject().has("error")) {
                JsonElement content = json.getAsJsonObject().get("error");
                // An "error" body is parsed into the same requested type.
                return new Gson().fromJson(content, typeOfT);
            } else {
                return new Gson().fromJson(json, typeOfT);
            }
        }
    }

    public static Gson createGson() {
        // One raw deserializer instance is shared by the five registered types.
        JsonDeserializer deserializer = new MsisdnResponseDeserializer();
        return new GsonBuilder()
                .registerTypeAdapter(Integer.class, deserializer)
                .registerTypeAdapter(Boolean.class, deserializer)
                .registerTypeAdapter(Set.class, deserializer)
                .registerTypeAdapter(String.class, deserializer)
                .registerTypeAdapter(MsisdnObject.class, deserializer)
                .create();
    }
}
