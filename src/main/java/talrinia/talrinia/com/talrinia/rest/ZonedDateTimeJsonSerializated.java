/*
 * Gson deserializer, registered for ZonedDateTime in ApiClientPHP, that parses a JSON string in
 * ISO zoned date-time form into a ZonedDateTime.
 */
package talrinia.talrinia.com.talrinia.rest;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

public class ZonedDateTimeJsonSerializated implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        try {
            // Any other requested type falls through to the IllegalArgumentException below. A
            // parse failure is rethrown as JsonParseException, so Gson reports it as malformed
            // input.
            if (typeOfT == ZonedDateTime.class) {
                return ZonedDateTime.parse(json.getAsJsonPrimitive().getAsString(), DateTimeFormatter.ISO_ZONED_DATE_TIME);
            }
        } catch (DateTimeParseException e) {
            throw new JsonParseException(e);
        }
        throw new IllegalArgumentException("unknown type: " + typeOfT);
    }
}
