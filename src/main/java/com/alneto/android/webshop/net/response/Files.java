/*
 * Collects the file children of one element into a list that becomes read-only after parsing,
 * dropping each file whose required fields are missing.
 */
package com.alneto.android.webshop.net.response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Files extends ResponseBase {

    private List<File> fileList = new ArrayList<File>();

    @Override
    public void parseXml(XmlPullParser parser, String startTag) throws XmlPullParserException, IOException {
        // might have no files, so return ok
        ok = true;
        super.parseXml(parser, startTag);

        // Wrapped after parsing, so getFileList hands out a read-only view.
        fileList = Collections.unmodifiableList(fileList);
    }

    protected boolean handleXmlSubElement(XmlPullParser parser, String elementName) throws XmlPullParserException, IOException {
        boolean result;

        if ("file".equals(elementName)) {

            File file = new File();
            file.parseXml(parser, elementName);

            if (file.isOk()) {
                fileList.add(file);
            } else {
                // One invalid file marks the whole list not ok, while the valid files are still
                // kept.
                ok = false;
            }

            result = true;
        } else {
            result = false;
        }

        return (result);
    }

    public List<File> getFileList() {
        return fileList;
    }

}
