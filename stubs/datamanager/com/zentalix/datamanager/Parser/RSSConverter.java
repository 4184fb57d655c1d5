// Stand-in for the maker's datamanager library, which is not served: a small working replacement
// written from the app's calls.
package com.zentalix.datamanager.Parser;

import com.zentalix.datamanager.DataObjects.ResponseDictionary;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * RSS text to one map per item element: each child element's name to its text content. When a
 * name repeats inside one item, the first one is kept.
 */
public class RSSConverter {

    public static ResponseDictionary Parse(String xml) {
        if (xml == null)
            return null;
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // Fatal errors still throw; nothing is printed for them.
            builder.setErrorHandler(new DefaultHandler());
            Document document = builder.parse(new InputSource(new StringReader(xml)));
            ResponseDictionary dictionary = new ResponseDictionary();
            NodeList items = document.getElementsByTagName("item");
            for (int i = 0; i < items.getLength(); i++) {
                HashMap<Object, Object> map = new HashMap<Object, Object>();
                NodeList children = items.item(i).getChildNodes();
                for (int j = 0; j < children.getLength(); j++) {
                    Node child = children.item(j);
                    if (child.getNodeType() == Node.ELEMENT_NODE && !map.containsKey(child.getNodeName()))
                        map.put(child.getNodeName(), child.getTextContent());
                }
                dictionary.add(map);
            }
            return dictionary;
        } catch (Exception e) {
            return null;
        }
    }
}
