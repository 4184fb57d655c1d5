package me.zentalix.aldiyar.DataObjects;

/**
 * One decoded server answer: its error flag and message, the parsed list, and the html fragments
 * that wrap an article's body.
 */
public class ServerDataResponse {
    Boolean error;
    String errorMessage;
    Object responseObject;
    String htmlAppend;
    String htmlPrepend;

    /**
     * A missing error flag counts as no error.
     */
    public boolean isError() {
        return error != null && error;
    }

    public void setError(Boolean error) {
        this.error = error;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Object getResponseObject() {
        return responseObject;
    }

    public void setResponseObject(Object responseObject) {
        this.responseObject = responseObject;
    }

    public void setHtmlAppend(String htmlAppend) {
        this.htmlAppend = htmlAppend;
    }

    public void setHtmlPrepend(String htmlPrepend) {
        this.htmlPrepend = htmlPrepend;
    }
}
