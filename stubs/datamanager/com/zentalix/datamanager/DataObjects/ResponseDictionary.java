// Stand-in for the maker's datamanager library, which is not served: a small working replacement
// written from the app's calls.
package com.zentalix.datamanager.DataObjects;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A decoded answer: one map per top-level JSON object or per RSS item.
 */
public class ResponseDictionary extends ArrayList<HashMap<Object, Object>> {

    private static final long serialVersionUID = 1L;
}
