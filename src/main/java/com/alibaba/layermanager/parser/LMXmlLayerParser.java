/*
 * Reads layer definitions from an XML stream into a list of LMLayerInfo objects, and writes such a
 * list back out as XML. parse() casts the inherited data source to LMInputStreamSource and opens a
 * pull parser over its stream. It hands that parser to parse(XmlPullParser), which walks the
 * events and fills the plugins field. The plugin field holds the layer being built between its
 * start and end tags. serialize writes layerid, classname and priority for each layer, but not its
 * params.
 */
package com.alibaba.layermanager.parser;

import android.util.Xml;

import com.alibaba.layermanager.bean.LMLayerInfo;
import com.alibaba.layermanager.exception.LMLayerConfigException;
import com.alibaba.layermanager.load.datasource.LMInputStreamSource;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class LMXmlLayerParser extends LMBaseLayerParser {

    /**
     * Result list, replaced on START_DOCUMENT and returned by both parse methods.
     */
    private List<LMLayerInfo> plugins = new ArrayList<LMLayerInfo>();

    /**
     * Layer under construction: set at a layer start tag, then added to plugins and cleared at its
     * end tag.
     */
    private LMLayerInfo plugin = null;

    @Override
    public List<LMLayerInfo> parse() throws LMLayerConfigException {
        // With no data source there is nothing to read, so null is returned rather than an empty
        // list.
        if (mDataSource != null) {
            com.alibaba.layermanager.load.datasource.LMInputStreamSource source = (LMInputStreamSource)
                    mDataSource;
            try {
                InputStream is = source.data();
                XmlPullParserFactory parserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser pullParser = parserFactory.newPullParser();
                // The stream is decoded as UTF-8.
                pullParser.setInput(is, "UTF-8");
                plugins = parse(pullParser);
                return plugins;
            } catch (Exception e) {
                // Exceptions thrown while reading or parsing, including NumberFormatException for
                // a non-numeric priority, are wrapped here and keep only their message.
                throw new LMLayerConfigException(e.getMessage());
            }
        } else {
            return null;
        }
    }

    /**
     * Walks events from the parser's current position until END_DOCUMENT or the end tag that
     * closes the starting depth, so it can also parse a subtree. A layer's id comes from a layerid
     * attribute or a layerid child element. Classname and priority come from child text, and entry
     * elements inside params become key/value pairs. Returns the plugins field, or null when an
     * entry has no key.
     */
    public List<LMLayerInfo> parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        String tagName = null;

        String entryKey = null;
        String entryValue = null;
        HashMap<String, String> params = null;

        int event = parser.getEventType();
        // The starting depth is the boundary. For example, if parsing starts on a layers start tag
        // at depth 1, inner end tags at depth 2 continue the loop, and the matching layers end tag
        // at depth 1 stops it.
        int topDepth = parser.getDepth();

        while (event != XmlPullParser.END_DOCUMENT
                && (event != XmlPullParser.END_TAG || parser.getDepth() > topDepth)) {

            // The name is null for text and document events, which is why those cases never read
            // tagName.
            tagName = parser.getName();

            switch (event) {
                case XmlPullParser.START_DOCUMENT:
                    // Starting from document start discards any list left over from an earlier
                    // call.
                    plugins = new ArrayList<LMLayerInfo>();
                    break;
                case XmlPullParser.START_TAG:
                    if (tagName.equals("layer")) {
                        plugin = new LMLayerInfo();
                        String layerId = parser.getAttributeValue(null, "layerid");
                        if (layerId != null) {
                            plugin.setPluginId(layerId);
                        }
                    } else if (tagName.equals("layerid")) {
                        // Steps onto the element's text event so getText returns its content, and
                        // the loop's own next() then moves past it. For example,
                        // <priority>5</priority> yields 5 through Integer.parseInt.
                        event = parser.next();
                        plugin.setPluginId(parser.getText());
                    } else if (tagName.equals("classname")) {
                        event = parser.next();
                        plugin.setViewClass(parser.getText());
                    } else if (tagName.equals("priority")) {
                        event = parser.next();
                        plugin.setPriority(Integer.parseInt(parser.getText()));
                    } else if (tagName.equals("params")) {
                        // A fresh map is created for each params element and attached at the
                        // layer's end tag, so a layer with no params element gets null.
                        params = new HashMap<String, String>();
                    } else if ("entry".equals(parser.getName())) {
                        // The key comes from the attribute, and the value from the TEXT event that
                        // follows.
                        entryKey = parser.getAttributeValue(null, "key");
                        // an entry without a key aborts parsing
                        if (entryKey == null) {
                            return null;
                        }
                    }
                    break;
                case XmlPullParser.TEXT:
                    // Text is kept only while an entry key is pending, so whitespace between other
                    // elements is ignored.
                    if (entryKey != null) {
                        entryValue = parser.getText();
                    }
                    break;
                case XmlPullParser.END_TAG:
                    if (tagName.equals("layer")) {
                        // Params are reset after each layer so they do not carry over into the
                        // next one.
                        plugin.setParams(params);
                        plugins.add(plugin);
                        plugin = null;
                        params = null;
                    } else if ("entry".equals(parser.getName())) {
                        // An entry with no text leaves entryValue null, so its key maps to null.
                        params.put(entryKey, entryValue);
                        entryKey = entryValue = null;
                    }

                    break;
            }

            // One advance per iteration; the child-text branches above have already consumed one
            // extra event themselves.
            event = parser.next();

        }

        return plugins;
    }

    /**
     * Builds the whole document in memory and returns it as a string. Because params are not
     * written, parsing this output gives layers with null params.
     */
    public String serialize(List<LMLayerInfo> pluginList) throws IOException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        serializer.setOutput(writer);
        serializer.startDocument("UTF-8", true);
        serializer.startTag("", "layers");
        for (LMLayerInfo info : pluginList) {
            serializer.startTag("", "layer");
            // Concatenating with "" turns the id into text, so a null id is written as the string
            // null.
            serializer.attribute("", "layerid", info.getPluginId() + "");
            serializer.startTag("", "classname");
            serializer.text(info.getViewClass());
            serializer.endTag("", "classname");
            serializer.startTag("", "priority");
            serializer.text(info.getPriority() + "");
            serializer.endTag("", "priority");
            serializer.endTag("", "layer");
        }
        serializer.endTag("", "layers");
        serializer.endDocument();
        return writer.toString();
    }
}
