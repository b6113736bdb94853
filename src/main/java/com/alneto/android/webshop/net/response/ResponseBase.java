/*
 * Base class for server responses that fill themselves from either a JSON stream or an XML pull
 * parser, with static helpers that download bitmaps. For JSON, parseJson walks the envelope and
 * sends each member of "data" through parseJsonSubElement. That method dispatches by token type to
 * handle hooks that subclasses override, while parseJson collects "errors" into a list. For XML,
 * parseXmlBase either records a root "error" element or hands off to parseXml. The two-argument
 * parseXml walks one element, passes attributes, text and child tags to overridable hooks, and
 * skips children that no hook claims. The ok flag and the errors list hold the shared result, read
 * through isOk, getErrors and hasErrors.
 */
package com.alneto.android.webshop.net.response;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.JsonReader;
import android.util.JsonToken;
import android.util.Log;

import com.alneto.android.webshop.helper.FlushedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class ResponseBase implements Serializable {

    private static final String TAG = "ResponseBase";

    /**
     * A null namespace makes the require calls below accept the element in any namespace.
     */
    public static final String NS = null;

    /**
     * Result flag, set by the parse methods and cleared when errors are seen or, in parseXmlArray,
     * when a child element fails.
     */
    boolean ok = false;
    /**
     * Stays null until the first error arrives, and getErrors returns it as is, so callers may get
     * null rather than an empty list.
     */
    List<String> errors = null;
    
    /**
     * Checked failure for JSON whose shape does not match; ensureJsonType throws it, and every
     * JSON hook declares it so subclasses may throw it too.
     */
    public class JsonParseException extends Exception implements Serializable {

        private static final long serialVersionUID = 2669402030937788232L;

        public JsonParseException(String detailedMessage) {
            super(detailedMessage);
        }

        public JsonParseException(String detailedMessage, Throwable throwable) {
            super(detailedMessage, throwable);
        }

        public JsonParseException(Throwable throwable) {
            super(throwable);
        }
    }

    // ----- JSON -----

    public void parseJsonFragment(JsonReader reader, String elementName) throws IOException, JsonParseException {
        // Parses one value inside a larger document, with no "data" or "errors" envelope, through
        // the same type dispatch. The name is passed to the hooks as is and may be null, as
        // TrackAndTraceInfo passes it. The result is marked ok once parsing returns without an
        // exception.
        parseJsonSubElement(reader, elementName);
        this.ok = true;
    }
    
    /**
     * Reads the whole envelope object: members of "data" go one by one to parseJsonSubElement,
     * "errors" fills the error list, and every other top-level key is skipped. For example
     * {"data":{"id":"7"},"errors":[]} ends with ok true and errors null.
     */
    public void parseJson(JsonReader reader) throws IOException, JsonParseException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            if (name.equals("data")) {
                // A "data" value that is not an object raises JsonParseException before anything
                // is consumed.
                ensureJsonType(name, reader, JsonToken.BEGIN_OBJECT);
                reader.beginObject();
                while (reader.peek() != JsonToken.END_OBJECT) {
                    name = reader.nextName();
                    parseJsonSubElement(reader, name);
                }
                reader.endObject();
            } else if (name.equals("errors")) {
                // Only string and object entries are kept, and objects are flattened by
                // object2string. The list is created only when the first entry arrives, so an
                // empty array leaves errors null and the response ok.
                reader.beginArray();
                while (reader.hasNext()) {
                    if (errors == null) {
                        errors = new ArrayList<String>();
                        ok = false;
                    }
                    JsonToken type = reader.peek();
                    switch (type) {
                        case STRING:
                            errors.add(reader.nextString());
                            break;

                        case BEGIN_OBJECT:
                            errors.add(object2string(reader));
                            break;
                            
                        default:
                            reader.skipValue();
                            break;
                    }
                }
                reader.endArray();
            } else if (name.equals("method")) {
                reader.skipValue();
            } else if (name.equals("version")) {
                reader.skipValue();                
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        // The final flag depends only on whether any error entry was seen, so it replaces anything
        // a hook set on ok while "data" was parsed.
        ok = errors == null;
    }
    
    /**
     * Dispatches on the next token type. A hook returns true only after it has consumed the whole
     * value, and on false it must have consumed nothing, because the value is then skipped here to
     * keep the reader on the next name. Null values and any other token type reach no hook and are
     * skipped.
     */
    protected void parseJsonSubElement(JsonReader reader, String elementName) throws JsonParseException, IOException {
        boolean done = false;
        JsonToken type = reader.peek();
        switch (type) {
            case STRING:
                done = handleJsonString(reader, elementName);
                break;

            case NUMBER:
                done = handleJsonNumber(reader, elementName);
                break;

            case BOOLEAN:
                done = handleJsonBoolean(reader, elementName);
                break;

            case BEGIN_OBJECT:
                done = handleJsonObject(reader, elementName);
                break;

            case BEGIN_ARRAY:
                done = handleJsonArray(reader, elementName);
                break;
        }
        if (!done) reader.skipValue();
    }

    /**
     * Only peeks, so the reader position is unchanged when the type matches; the message names
     * both the found and the expected token.
     */
    protected void ensureJsonType(final String name, JsonReader reader, final JsonToken type) throws JsonParseException, IOException {
        JsonToken realType = reader.peek();
        if (realType != type) throw new JsonParseException("Wrong type " + realType.name() + " of Json element " + name + ". Expected: " + type.name());
    }
    
    /**
     * The default hooks for strings, numbers, booleans and arrays claim nothing, so those values
     * are skipped unless a subclass overrides them.
     */
    protected boolean handleJsonString(JsonReader reader, final String elementName) throws JsonParseException, IOException {
        return false;
    }

    protected boolean handleJsonNumber(JsonReader reader, final String elementName) throws JsonParseException, IOException {
        return false;
    }

    protected boolean handleJsonBoolean(JsonReader reader, final String elementName) throws JsonParseException, IOException {
        return false;
    }
    
    /**
     * Unlike the other defaults, an object is entered and each of its members is dispatched again
     * under its own name, so nested fields reach the same hooks as top-level ones. For example
     * {"a":{"b":"x"}} calls handleJsonString with "b"; the outer name is not passed on.
     */
    protected boolean handleJsonObject(JsonReader reader, final String elementName) throws JsonParseException, IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String name = reader.nextName();
            parseJsonSubElement(reader, name);
        }
        reader.endObject();
        return true;
    }

    protected boolean handleJsonArray(JsonReader reader, final String elementName) throws JsonParseException, IOException {
        return false;
    }

    /**
     * No-op hook; subclasses such as SearchResult override it to pass the call on to the objects
     * they hold.
     */
    public void downloadResources() throws IOException {
    }

    // ---------- XML ----------

    final public void parseXmlBase(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Expects the parser on the root start tag. A root named "error" becomes the only entry of
        // a fresh error list and marks the response not ok; any other root goes to parseXml.
        if ("error".equals(parser.getName())) {
            String error = readSimpleXmlElement(parser, "error");
            errors = new ArrayList<String>();
            errors.add(error);
            ok = false;
        } else {
            parseXml(parser);
        }
    }
    
    public void parseXml(XmlPullParser parser) throws XmlPullParserException, IOException {
        // The one-argument entry point has no default, so a subclass read through parseXmlBase
        // must override it.
        throw new UnsupportedOperationException("Method must be implemented in derived class or use parseJson() instead!");
    }
    
    public void parseXml(XmlPullParser parser, String name) throws XmlPullParserException, IOException {
        // Walks a single element named name: it is marked ok first, its attributes are reported
        // before any content, then text and child start tags are handled until the element's own
        // end tag. The first END_TAG seen is that closing tag only because each child is consumed
        // through its end tag, either by handleXmlSubElement or by skipXmlElement.
        ok = true;
        
        // Throws XmlPullParserException unless the parser sits on the start tag of name.
        parser.require(XmlPullParser.START_TAG, NS, name);
        
        final int attrCnt = parser.getAttributeCount();
        for (int i = 0; i < attrCnt; i++) {
            String aname = parser.getAttributeName(i);
            String attrValue = parser.getAttributeValue(i);
            handleXmlAttribute(aname, attrValue);
        }
        
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() == XmlPullParser.TEXT) {
                // Whitespace-only text between tags is dropped; other text is passed on trimmed,
                // possibly in several pieces if child elements split it.
                String txt = parser.getText().trim();
                if (txt.length() > 0) {
                    handleXmlCurrentElementText(txt);
                }
                continue;
            }
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String tagName = parser.getName();
            // An override that returns true must leave the parser on the child's end tag.
            boolean done = handleXmlSubElement(parser, tagName);
            if (!done) {
                skipXmlElement(parser);
            }
        }
    }

    /**
     * Default hooks ignore attributes and text, and handleXmlSubElement claims no child, so every
     * child element is skipped.
     */
    protected void handleXmlAttribute(String name, String attrValue) {
    }

    protected void handleXmlCurrentElementText(String txt) {
    }

    protected boolean handleXmlSubElement(XmlPullParser parser, String tagName) throws XmlPullParserException, IOException {
        return false;
    }

    protected String readSimpleXmlElement(XmlPullParser parser, String name) throws IOException, XmlPullParserException {
        // Reads a text-only element and leaves the parser on its end tag. An empty element yields
        // an empty string, and an element with child tags fails the second require.
        parser.require(XmlPullParser.START_TAG, NS, name);
        String text = readText(parser);
        parser.require(XmlPullParser.END_TAG, NS, name);
        return text;
    }
    
    protected <T extends ResponseBase> List<T> parseXmlArray(XmlPullParser parser, Class<T> cls) throws XmlPullParserException, IOException {
        // Reads the children of the current element until its end tag, creating one cls instance
        // per child start tag through the public no-argument constructor and parsing it under the
        // child's own tag name. Children that come back not ok are dropped and mark this response
        // not ok. If instantiation fails, the error is logged and no further children are read.
        // The returned list is read-only.
        List<T> res = new ArrayList<T>();
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            
            T t;
            try {
                t = cls.newInstance();
            } catch (Exception ex) {
                Log.e("XML", "Cannot create array element '" + cls.getName() + "'", ex);
                break;
            }
            t.parseXml(parser, name);
            if (t.isOk()) {
                res.add(t);
            } else {
                ok = false;
            }
        }
        return Collections.unmodifiableList(res);
    }
    
    private String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        // Advances one event. Text is returned and the parser moved on to the following tag;
        // otherwise the result is empty and the parser stays on the event it reached.
        String result = "";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }
    
    private void skipXmlElement(XmlPullParser parser) throws XmlPullParserException, IOException {
        // Must be called on a start tag; counts nesting so the whole subtree is consumed and the
        // parser ends on the matching end tag. For <a><b/></a> the depth goes 1, 2, 1, 0.
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth != 0) {
            switch (parser.next()) {
            case XmlPullParser.END_TAG:
                depth--;
                break;
            case XmlPullParser.START_TAG:
                depth++;
                break;
            }
        }
    }
    
    // ---------- common protected methods ----------
    
    protected String safeTrim(final String s) {
        return (s == null) ? null : s.trim();
    }

    protected String object2string(JsonReader reader) throws IOException {
        // Flattens one object into a space-separated line of name: value pairs, keeping only
        // string values; for {"code":"E1","msg":"bad"} the result is "code: E1 msg: bad". A
        // non-string value is skipped but its name stays, so {"n":5} gives "n:".
        StringBuilder sb = new StringBuilder();
        reader.beginObject();
        while (reader.hasNext()) {
            if (reader.peek() == JsonToken.NAME) {
                if (sb.length() > 0) sb.append(' ');
                String name = reader.nextName();
                sb.append(name);
                sb.append(':');
            } else if (reader.peek() == JsonToken.STRING) {
                if (sb.length() > 0) sb.append(' ');
                String value = reader.nextString();
                sb.append(value);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        return sb.toString();
    }

    // ---------- public methods ----------

    public boolean isOk() {
        return ok;
    }

    public List<String> getErrors() {
        return errors;
    }

    public boolean hasErrors() {
        // Unlike getErrors, this treats both a null and an empty list as no errors.
        return errors != null && errors.size() > 0;
    }

    // ---------- static helpers ----------
    
    public static Bitmap loadBitmap(final String url) throws IOException {
        // Addresses ending in .jpg or .jpeg, in any case, go to loadBitmapExtended unless they
        // contain one of the two path markers. Everything else is decoded at full size in one
        // pass, and there a network failure is logged and null is returned.
        Bitmap bitmap = null;
        String upperUrl = url.toUpperCase();
        boolean jpg = upperUrl.endsWith(".JPG") || upperUrl.endsWith(".JPEG");
        if (jpg && !upperUrl.contains("THUMB66X66") && !upperUrl.contains("APP_KATEGORIEBILDER")) {
            bitmap = loadBitmapExtended(url);
        } else {
            try (InputStream in = new URL(url).openStream()) {
                bitmap = BitmapFactory.decodeStream(new FlushedInputStream(in));
            } catch (IOException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        }
        return bitmap;
    }

    /*
     * Loads the image scaled down to about 1.2 megapixels.
     */
    public static Bitmap loadBitmapExtended(final String url) throws IOException {
        Bitmap bitmap = null;
        InputStream in = null;
        try {
            in = new FlushedInputStream(new URL(url).openStream());

            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            // The first pass reads only the header to learn the size, so the stream is closed and
            // the address opened again for the real decode.
            o.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(in, null, o);
            in.close();

            // Finds the smallest integer scale at which the pixel count divided by scale squared
            // is at most refsize. For 4000x3000 (12,000,000 pixels) the loop passes 1, 2 and 3
            // (1,333,333 still too large) and stops at 4 (750,000).
            int scale = 1;
            final double refsize = 1200 * 1000;     // 1.2 Megapixel
            while (o.outWidth * o.outHeight * (1 / Math.pow(scale, 2)) > refsize) {
                scale++;
            }
            Log.d(TAG, "scale = " + scale + ", orig-width: " + o.outWidth + ", orig-height: " + o.outHeight);

            in = new FlushedInputStream(new URL(url).openStream());
            if (scale > 1) {
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                o = new BitmapFactory.Options();
                o.inSampleSize = scale;
                Bitmap sampled = BitmapFactory.decodeStream(in, null, o);
                // A failed sampled decode becomes an IOException, which the catch below logs
                // before null is returned.
                if (sampled == null) {
                    throw new IOException("cannot decode " + url);
                }
                
                // scale better quality
                int height = sampled.getHeight();
                int width = sampled.getWidth();
                Log.d(TAG, "1th scale operation dimenions - width: " + width + ", height: " + height);
                // Resizes to an area of about refsize while keeping the aspect ratio: height =
                // sqrt(refsize / aspect) and width = height * aspect. For a 4:3 bitmap this gives
                // about 948.7 by 1264.9, truncated to 948 by 1264.
                final double aspect = (double) width / (double) height;
                double targetHeight = Math.sqrt(refsize / aspect);
                double targetWidth = targetHeight / height * width;
                bitmap = Bitmap.createScaledBitmap(sampled, (int) targetWidth, (int) targetHeight, true);
                // The intermediate bitmap is released right away, since only the resized copy is
                // returned.
                sampled.recycle();
                System.gc();
            } else {
                // Images already within refsize are decoded at full size with no resampling.
                bitmap = BitmapFactory.decodeStream(in);
            }
            in.close();

            if (bitmap == null) {
                Log.e(TAG, "decoded bitmap is null!");
            } else {
                Log.d(TAG, "bitmap size - width: " + bitmap.getWidth() + ", height: " + bitmap.getHeight());
            }
        } catch (IOException e) {
            // Any IOException during download or decode is logged and yields null instead of being
            // thrown.
            Log.e(TAG, e.getMessage(), e);
            bitmap = null;
        } finally {
            if (in != null) {
                in.close();
            }
        }
        return bitmap;
    }
}
