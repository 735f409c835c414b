package com.garraria;

import android.text.Editable;
import android.text.Html;
import android.text.Spanned;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.AttributesImpl;

import java.util.ArrayDeque;

/**
 * Html.fromHtml with a tag handler that sees every tag with its attributes, not only the tags that
 * Html does not know. A tag the handler takes (handleTag returns true on its opening) is left out
 * of Html's own handling, the text inside it stays. Closing tags reach the handler with empty
 * attributes.
 */
public class HtmlParser implements Html.TagHandler, ContentHandler {

    public interface TagHandler {
        boolean handleTag(boolean opening, String tag, Editable output, Attributes attributes);
    }

    /** Put before the text so that the parser hands over its content handler at the start. */
    private static final String START_TAG = "htmlparserstart";

    private static final Attributes NO_ATTRIBUTES = new AttributesImpl();

    public static Spanned buildSpannedText(String html, TagHandler handler) {
        return Html.fromHtml("<" + START_TAG + "/>" + html, null, new HtmlParser(handler));
    }

    private final TagHandler handler;
    private ContentHandler wrapped;
    private Editable text;
    /** For each open tag: whether the handler took it. */
    private final ArrayDeque<Boolean> taken = new ArrayDeque<>();

    private HtmlParser(TagHandler handler) {
        this.handler = handler;
    }

    @Override
    public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
        // Html calls this only for tags it does not know; the first one is START_TAG, from which
        // on this parser sees every tag before Html does.
        if (wrapped == null && opening && START_TAG.equalsIgnoreCase(tag)) {
            text = output;
            wrapped = xmlReader.getContentHandler();
            xmlReader.setContentHandler(this);
            // START_TAG's own end then reaches Html, which ignores it.
            taken.addLast(Boolean.FALSE);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        boolean isTaken = handler.handleTag(true, localName, text, atts);
        taken.addLast(isTaken);
        if (!isTaken)
            wrapped.startElement(uri, localName, qName, atts);
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        Boolean isTaken = taken.pollLast();
        if (isTaken == null || !isTaken)
            wrapped.endElement(uri, localName, qName);
        if (!START_TAG.equalsIgnoreCase(localName))
            handler.handleTag(false, localName, text, NO_ATTRIBUTES);
    }

    @Override
    public void setDocumentLocator(Locator locator) {
        wrapped.setDocumentLocator(locator);
    }

    @Override
    public void startDocument() throws SAXException {
        wrapped.startDocument();
    }

    @Override
    public void endDocument() throws SAXException {
        wrapped.endDocument();
    }

    @Override
    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        wrapped.startPrefixMapping(prefix, uri);
    }

    @Override
    public void endPrefixMapping(String prefix) throws SAXException {
        wrapped.endPrefixMapping(prefix);
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        wrapped.characters(ch, start, length);
    }

    @Override
    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        wrapped.ignorableWhitespace(ch, start, length);
    }

    @Override
    public void processingInstruction(String target, String data) throws SAXException {
        wrapped.processingInstruction(target, data);
    }

    @Override
    public void skippedEntity(String name) throws SAXException {
        wrapped.skippedEntity(name);
    }
}
