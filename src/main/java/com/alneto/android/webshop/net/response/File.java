/*
 * Describes one downloadable file read from XML: name, value and MIME type are required for ok,
 * while fileid and filesize are optional. getOutputString builds a display label from the name
 * and, when a size is known, a human-readable size, and caches it.
 */
package com.alneto.android.webshop.net.response;

import android.annotation.SuppressLint;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class File extends ResponseBase {

    private String fileid;
    private String value;
    private String name;
    private String mimetype;
    /**
     * -1 means no usable size; the value stays -1 when the element is missing or its text is not
     * an integer.
     */
    private int filesize = -1;

    private String outputString;

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException {
        super.parseXml(parser, startTag);

        ok = value != null && mimetype != null && name != null;
    }

    @Override
    protected boolean handleXmlSubElement(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {

        if ("fileid".equals(elementName)) {
            fileid = readSimpleXmlElement(parser, elementName);
        } else if ("value".equals(elementName)) {
            value = readSimpleXmlElement(parser, elementName);
        } else if ("name".equals(elementName)) {
            name = readSimpleXmlElement(parser, elementName);
        } else if ("mimetype".equals(elementName)) {
            mimetype = readSimpleXmlElement(parser, elementName);
        } else if ("filesize".equals(elementName)) {
            String s = readSimpleXmlElement(parser, elementName);

            try {
                filesize = Integer.parseInt(s);
            } catch (NumberFormatException e) {
                // A bad size is only logged, and parsing goes on with the previous value.
                Log.e(getClass().getName(), "wrong filesize " + s + " got");
            }
        } else {
            return (false);
        }

        return (true);
    }

    public String getOutputString() {
        // Cached on first call, so a later change of size or locale is not reflected.
        if (outputString == null) {
            if (filesize == -1) {
                outputString = name;
            } else {
                outputString = name + " (" + getHumanReadbleFileSize() + ")";
            }
        }

        return outputString;
    }

    /**
     * Units step by 1024 with one decimal, formatted in the default locale, so the separator can
     * be a comma. For example, 500 gives 500 bytes, 1536 gives 1.5 KB and 3145728 gives 3.0 MB; a
     * negative size gives an empty string.
     */
    @SuppressLint("DefaultLocale")
    public String getHumanReadbleFileSize() {
        if (filesize < 0) {
            return "";
        } else if (filesize < 1024) {
            return String.format("%d bytes", filesize);
        } else if (filesize < 1024 * 1024) {
            return String.format("%.1f KB", filesize / 1024.);
        } else if (filesize < 1024 * 1024 * 1024) {
            return String.format("%.1f MB", filesize / (1024. * 1024));
        } else {
            return String.format("%.1f GB", filesize / (1024. * 1024 * 1024));
        }
    }

    public String getFileid() {
        return fileid;
    }

    public String getValue() {
        return value;
    }

    public String getName() {
        return name;
    }

    public String getMimetype() {
        return mimetype;
    }

    public int getFilesize() {
        return filesize;
    }

}
