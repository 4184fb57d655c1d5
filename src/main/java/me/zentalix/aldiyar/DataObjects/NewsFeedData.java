/*
 * Carries one article's fields as a plain serializable bean, filled through its setters and read
 * back through its getters. Identity rests only on id: equals and hashCode ignore every other
 * field. A bare object holding just an id therefore matches a full article in lists and hash sets.
 * getTime takes the clock part from the date text, not from timestamp.
 */
package me.zentalix.aldiyar.DataObjects;

import java.io.Serializable;

/**
 * One article as the news API gives it. It travels as an Intent extra and in fragment arguments,
 * and two objects with the same id are the same article.
 */
public class NewsFeedData implements Serializable {

    String objectType;
    /**
     * The only field that equals and hashCode read. Changing it while the object sits in a
     * hash-based set or map leaves the object in the wrong bucket.
     */
    int id;
    String url;
    String title;
    /**
     * Free text; getTime depends on the hour following the marker inside it.
     */
    String date;
    String timestamp;
    String teaser;
    /**
     * A numeric category, set apart from the category name; nothing here keeps the two in step.
     */
    int categoryId;
    String category;
    String description;
    String externalUrl;
    String author;
    String authorImage;
    String source;
    String signature;
    String lastUpdate;
    int commentNumber;
    String contents;
    String image;
    int videoId;
    String mp4;
    String mp4_480;
    String mp4_720;
    String analytics;
    String duration;
    boolean hasVideo;
    boolean premium;

    public void setObjectType(String objectType) {
        this.objectType = objectType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setTeaser(String teaser) {
        this.teaser = teaser;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setExternalUrl(String externalUrl) {
        this.externalUrl = externalUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setAuthorImage(String authorImage) {
        this.authorImage = authorImage;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public void setLastUpdate(String lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public void setCommentNumber(int commentNumber) {
        this.commentNumber = commentNumber;
    }

    public String getContents() {
        return contents;
    }

    public void setContents(String contents) {
        this.contents = contents;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setMp4(String mp4) {
        this.mp4 = mp4;
    }

    public void setMp4_480(String mp4_480) {
        this.mp4_480 = mp4_480;
    }

    public void setMp4_720(String mp4_720) {
        this.mp4_720 = mp4_720;
    }

    public void setAnalytics(String analytics) {
        this.analytics = analytics;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public void setPremium(boolean premium) {
        this.premium = premium;
    }

    /**
     * The hour that follows the date's "الساعة" marker, the part that ItemLatestNews cuts off;
     * "" when the date has none.
     */
    public String getTime() {
        // indexOf finds the first occurrence of the marker; a null date is treated like a date
        // without one.
        int marker = date == null ? -1 : date.indexOf("الساعة");
        // Skips past the marker and trims, so a date ending in the marker followed by " 18:00"
        // gives "18:00", and a marker at the very end gives "".
        return marker < 0 ? "" : date.substring(marker + "الساعة".length()).trim();
    }

    @Override
    public boolean equals(Object obj) {
        // instanceof is false for null, so comparing with null gives false, and any subclass
        // object with the same id compares equal.
        return obj instanceof NewsFeedData && ((NewsFeedData) obj).id == id;
    }

    @Override
    public int hashCode() {
        // Agrees with equals: equal ids give equal hashes.
        return id;
    }
}
