/*
 * Downloads an RSS document from a URL and turns each item element into an RssItem, collecting
 * them in an RssFeed in document order. read opens the stream, runs a SAX parser with a fresh
 * RssHandler, closes the stream in every case and returns the handler's feed. The handler keeps
 * the item being built and a buffer of the character data since the last tag; when an element
 * ends, its trimmed text goes into the matching field.
 */
package com.callaren.hdblog.model;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an RSS 2.0 feed with SAX. The URL is opened with java.net, so the
 * JVM's proxy settings apply.
 */
public class RssReader {

    public static RssFeed read(URL url) throws SAXException, IOException {
        RssHandler handler = new RssHandler();
        InputStream in = url.openStream();
        try {
            SAXParserFactory.newInstance().newSAXParser()
                    .parse(new InputSource(in), handler);
        } catch (ParserConfigurationException e) {
            // Parser setup failures become SAXException, so callers handle only the two declared
            // exception types.
            throw new SAXException(e);
        } finally {
            in.close();
        }
        return handler.feed;
    }

    private static class RssHandler extends DefaultHandler {

        // RFC 822, e.g. "Tue, 03 Jun 2014 08:15:00 +0000"
        private final SimpleDateFormat pubDateFormat = new SimpleDateFormat(
                "EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        private final RssFeed feed = new RssFeed();
        private final StringBuilder text = new StringBuilder();
        private RssItem item;

        @Override
        public void startElement(String uri, String localName, String qName,
                Attributes attributes) {
            // The buffer is cleared at every start and end tag, so it holds only the text since
            // the latest tag and an element's value never includes an earlier sibling's text.
            text.setLength(0);
            if ("item".equals(qName)) {
                item = new RssItem();
            } else if (item != null && "enclosure".equals(qName)) {
                item.thumb = attributes.getValue("url");
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            // Elements outside an item, such as the channel's own title and link, are ignored.
            if (item == null) {
                return;
            }
            String value = text.toString().trim();
            if ("item".equals(qName)) {
                feed.getRssItems().add(item);
                item = null;
            } else if ("title".equals(qName)) {
                item.title = value;
            } else if ("link".equals(qName)) {
                item.link = value;
            } else if ("guid".equals(qName)) {
                item.guid = value;
            } else if ("description".equals(qName)) {
                item.description = value;
            } else if ("dc:creator".equals(qName)) {
                item.dcCreator = value;
            } else if ("category".equals(qName)) {
                // Repeated category elements are joined in order, e.g. "Android" then "Tablet"
                // gives "Android,Tablet".
                item.categories = item.categories.length() == 0 ? value
                        : item.categories + "," + value;
            } else if ("pubDate".equals(qName)) {
                try {
                    item.pubDate = pubDateFormat.parse(value);
                } catch (ParseException e) {
                    // An unparsable date leaves pubDate null, and parsing goes on with the next
                    // element.
                    e.printStackTrace();
                }
            }
            text.setLength(0);
        }
    }
}
