package com.intel.context.service.privacy.registration;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Subclass of BaseIdentification that reads the library name and identifiers of a context source
 * from its ContextSourceManifest.xml asset
 */
public class SourceIdentification extends BaseIdentification{

    /**
     * TAG for logging
     */
    private final String TAG = "APPLICATION_REGISTER_BROADCAST_RECEIVER";
    /**
     * Context of the service
     */
    private Context serviceContext = null;

    /**
     * SourceIdentification constructor method that initializes our context and call the superconstructor.
     * @param serviceContext the context of the application
     */
    public SourceIdentification(Context serviceContext) {
        super(serviceContext);
        this.serviceContext = serviceContext;

    }

    /**
     * Reads the library name (the Source URI) from ContextSourceManifest.xml.
     * @return the library name, or null on error
     */
    public String getLibraryName() {
        String libraryName = null;
        InputStream in = null;

        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            in = serviceContext.getAssets().open("ContextSourceManifest.xml");
            parser.setInput(in, null);
            parser.nextTag();

            while (parser.next() != XmlPullParser.END_TAG) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("Source")) {
                    libraryName = readSource(parser);
                } else {
                    skipParser(parser);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "There was an error trying to open "
                    + "ContextSourceManifest.xml" + " file from assets");
            libraryName = null;
        } catch (XmlPullParserException e) {
            Log.e(TAG, "There was an error trying to parse "
                    + "ContextSourceManifest.xml" + " file from assets");
            libraryName = null;
        } finally {
            closeQuietly(in);
        }

        return libraryName;
    }

    /**
     * Reads the identifiers list from ContextSourceManifest.xml.
     * @return the identifiers, or null if none or on error
     */
    public List<String> getIdentifiers() {

        List<String> identifierList = null;
        InputStream in = null;
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            in = serviceContext.getAssets().open("ContextSourceManifest.xml");
            parser.setInput(in,null);
            parser.nextTag();

            while (parser.next() != XmlPullParser.END_TAG){
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("Identifiers")) {
                    identifierList = readIdentifiers(parser);
                } else {
                    skipParser(parser);
                }
            }
        } catch (IOException e) {
            Log.e(TAG, "There was an error trying to open "
                    + "ContextSourceManifest.xml" + " file from assets");
            identifierList = null;
        } catch (XmlPullParserException e) {
            Log.e(TAG, "There was an error trying to parse "
                    + "ContextSourceManifest.xml" + " file from assets");
            identifierList = null;
        } finally {
            closeQuietly(in);
        }

        return identifierList;
    }

    private void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException e) {
                Log.e(TAG, "There was an error trying to close "
                        + "ContextSourceManifest.xml" + " file from assets");
            }
        }
    }

    /**
     * Reads a Source element and returns the text of its first URI child. Other tags are skipped.
     *
     * @param parser XmlPullParser object
     * @return String with libraryName
     *
     * @throws XmlPullParserException
     * @throws IOException
     */
    public String readSource(XmlPullParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "Source");
        String libraryName = null;
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() !=XmlPullParser.START_TAG ) {
                continue;
            }
            String name = parser.getName();
            if (name.equals("URI")){
                libraryName = readURI(parser);
                break;
            }else {
                skipParser(parser);
            }
        }
        return libraryName;
    }

    /**
     * Processes URI tags.
     * @param parser the XmlPullParser object
     * @return String with URI
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readURI(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "URI");
        String summary = read(parser);
        parser.require(XmlPullParser.END_TAG, null, "URI");
        return summary;
    }

    /**
     * Retrieves the list of identifiers for the package that subscribes with the privacy process.
     * The list is optional, null will be returned if no list is found.
     * @param parser XmlPullParser object that receives the identifiers from.
     * @return the identifiers list.
     */
    public List<String> readIdentifiers( XmlPullParser parser ) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "Identifiers");
        List<String> identifierList = new ArrayList<String>();
        while (parser.next() != XmlPullParser.END_TAG) {
            String name = parser.getName();
            if (parser.getEventType() !=XmlPullParser.START_TAG ) {
                continue;
            }
            if (parser.getName().equals("Identifier")){
                identifierList.add(readIndentifier(parser));
            } else {
                skipParser(parser);
            }
        }
        if (identifierList.isEmpty()){
            identifierList = null;
        }
        return identifierList;
    }

    /**
     * Retrieve the name of the indentifier.
     * @param parser XmlPullParser object that receives the identifier from
     * @return A string containing the identifier's name.
     * @throws IOException
     * @throws XmlPullParserException
     */
    private String readIndentifier(XmlPullParser parser) throws IOException, XmlPullParserException {
        parser.require(XmlPullParser.START_TAG, null, "Identifier");
        String name = parser.getAttributeValue(null,"name");
        while (parser.next() != XmlPullParser.END_TAG) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            skipParser(parser);
        }

        return name;
    }

    private String read(XmlPullParser parser) throws IOException, XmlPullParserException {
        String result ="";
        if (parser.next() == XmlPullParser.TEXT) {
            result = parser.getText();
            parser.nextTag();
        }
        return result;
    }

    /***
     * Skips a parser.
     * @param parser XmlPullParser object
     * @throws XmlPullParserException
     * @throws IOException
     */
    private void skipParser(XmlPullParser parser) throws XmlPullParserException, IOException {
        if (parser.getEventType() != XmlPullParser.START_TAG) {
            throw new IllegalStateException();
        }
        int depth = 1;
        while (depth !=0){
            switch (parser.next()){
                case XmlPullParser.END_TAG:
                    depth--;
                    break;
                case XmlPullParser.START_TAG:
                    depth++;
                    break;
            }
        }
    }
}
