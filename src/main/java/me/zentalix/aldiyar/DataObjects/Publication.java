/*
 * Holds one publication's metadata (a name, PDF link, thumbnail link, date and id) together with
 * the handler that tracks its download. parse builds an instance from an XML element. equals
 * treats two publications as the same when their names match.
 */
package me.zentalix.aldiyar.DataObjects;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Publication {
    int id;
    String name;
    /**
     * Download state for this publication; parse never sets it, so it stays null until setHandler
     * is called.
     */
    RemotePublicationHandler handler;
    String pdfLink;
    String imageThumb;
    Date date;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public RemotePublicationHandler getHandler() {
        return handler;
    }

    public void setHandler(RemotePublicationHandler handler) {
        this.handler = handler;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPdfLink() {
        return pdfLink;
    }

    public void setPdfLink(String pdfLink) {
        this.pdfLink = pdfLink;
    }

    public String getImageThumb() {
        return imageThumb;
    }

    public void setImageThumb(String imageThumb) {
        this.imageThumb = imageThumb;
    }

    public Date getDate() {
        return date;
    }

    /**
     * Expects text like "Wed, 09 January 2019 00:00:00", parsed with English day and month names
     * whatever the device's locale.
     * Unparseable text stores the current time, so a failed parse never leaves date null.
     */
    public void setDate(String date) {
        //Wed, 09 January 2019 00:00:00
        SimpleDateFormat sdformat = new SimpleDateFormat("E, dd MMMM yyyy HH:mm:ss", Locale.ENGLISH);
        try {
            this.date = sdformat.parse(date);
        } catch (ParseException e) {
            this.date = new Date();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Only the name is compared, so entries with the same name but different links or dates
        // count as equal.
        return this.name.equals(((Publication)obj).name);
    }

    public static Publication parse(Element xml){
        Publication publication = new Publication();
        // getElementsByTagName searches all descendants, not only direct children. item(0) gives
        // null when no such tag exists, and the check below handles that.
        Element ch = (Element) xml.getElementsByTagName("pdf").item(0);
        if( ch != null) {
            NodeList list = ch.getChildNodes();
            // An empty element such as <pdf/> has no child node, so the field is left null. Only
            // the first child's value is read.
            if (list.item(0) != null)
                publication.setPdfLink(list.item(0).getNodeValue());
        }

        ch = (Element) xml.getElementsByTagName("name").item(0);
        if( ch != null) {
            NodeList list = ch.getChildNodes();
            if (list.item(0) != null)
                publication.setName(list.item(0).getNodeValue());
        }

        ch = (Element) xml.getElementsByTagName("thumb").item(0);
        if( ch != null) {
            NodeList list = ch.getChildNodes();
            if (list.item(0) != null)
                publication.setImageThumb(list.item(0).getNodeValue());
        }

        // A missing date tag leaves date null. A present but unparseable one goes through setDate
        // and becomes the current time.
        ch = (Element) xml.getElementsByTagName("date").item(0);
        if( ch != null) {
            NodeList list = ch.getChildNodes();
            if (list.item(0) != null)
                publication.setDate(list.item(0).getNodeValue());
        }

        return publication;
    }
}
