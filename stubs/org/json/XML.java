package org.json;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.StringReader;

/**
 * Stand-in for org.json's XML converter, which Android's org.json lacks (the served org.json jar
 * would clash with the framework's JSONObject). toJSONObject turns each element into a key of its
 * parent: an element with attributes or children becomes a JSONObject (attributes as keys, text as
 * "content"), a text-only element its text; a name met again in the same parent gathers its values
 * in a JSONArray.
 */
public class XML {
    public static JSONObject toJSONObject(String string) throws JSONException {
        JSONObject root = new JSONObject();
        if (string == null) return root;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(string));
            while (parser.next() != XmlPullParser.START_TAG) {
                if (parser.getEventType() == XmlPullParser.END_DOCUMENT) return root;
            }
            // Reads only the first top-level element, while org.json's XML converts every element
            // in the string.
            root.accumulate(parser.getName(), parseElement(parser));
        } catch (XmlPullParserException | IOException e) {
            throw new JSONException(e.toString());
        }
        return root;
    }

    private static Object parseElement(XmlPullParser parser) throws XmlPullParserException, IOException, JSONException {
        JSONObject object = new JSONObject();
        // Values stay strings here. By default, org.json's XML turns text such as 42 or true into
        // numbers and booleans.
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            object.put(parser.getAttributeName(i), parser.getAttributeValue(i));
        }
        StringBuilder text = new StringBuilder();
        int event;
        while ((event = parser.next()) != XmlPullParser.END_TAG) {
            if (event == XmlPullParser.START_TAG) {
                object.accumulate(parser.getName(), parseElement(parser));
            } else if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            }
        }
        String content = text.toString().trim();
        if (object.length() == 0) return content;
        if (!content.isEmpty()) object.put("content", content);
        return object;
    }
}
