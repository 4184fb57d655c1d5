// Stand-in for the maker's datamanager library, which is not served: a small working replacement
// written from the app's calls.
package com.zentalix.datamanager.DataObjects.Descriptors;

import com.zentalix.datamanager.DataObjects.ResponseDictionary;

/**
 * A request and its decoded answer; the dictionary is null when the request failed.
 */
public class ResponseDescriptor {

    private RequestDescriptor requestDescriptor;
    private ResponseDictionary responseDictionary;

    public RequestDescriptor getRequestDescriptor() {
        return requestDescriptor;
    }

    public void setRequestDescriptor(RequestDescriptor requestDescriptor) {
        this.requestDescriptor = requestDescriptor;
    }

    public ResponseDictionary getResponseDictionary() {
        return responseDictionary;
    }

    public void setResponseDictionary(ResponseDictionary responseDictionary) {
        this.responseDictionary = responseDictionary;
    }
}
