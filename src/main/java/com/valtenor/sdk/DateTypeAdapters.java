package com.valtenor.sdk;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Gson adapters that write and read every Date of the server models, the posted visits and the
 * posted events as a UTC string in the format the SDK sends in modifiedAfter
 * (yyyy-MM-dd'T'HH:mm:ss'Z', see {@link AdDataParser#formatUtcDate(Date)}).
 */
final class DateTypeAdapters {

    private DateTypeAdapters() {
    }

    static final JsonSerializer<Date> serializer = new JsonSerializer<Date>() {
        @Override
        public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
            // The date is written in UTC. For example, 14:30 on a device set to UTC+2 goes out as
            // 12:30:00Z.
            return new JsonPrimitive(AdDataParser.formatUtcDate(src));
        }
    };

    static final JsonDeserializer<Date> deserializer = new JsonDeserializer<Date>() {
        @Override
        public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
            // A new format per call, since SimpleDateFormat is not thread safe.
            SimpleDateFormat utcDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            // The 'Z' in the pattern is a literal, not a zone. Without the UTC zone the string
            // would be read as local time.
            utcDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                // A string with fractional seconds, such as 12:30:00.123Z, fails at the dot. The
                // JsonParseException then ends the whole Gson parse.
                return utcDateFormat.parse(json.getAsString());
            } catch (ParseException e) {
                throw new JsonParseException(e);
            }
        }
    };
}
