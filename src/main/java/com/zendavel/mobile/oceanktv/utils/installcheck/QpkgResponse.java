package com.zendavel.mobile.oceanktv.utils.installcheck;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Top-level elements shared by the NAS package (appRequest.cgi) replies.
 */
@Root(strict = false)
public class QpkgResponse<T> {
    @Element(required = false)
    private int authPassed;

    public int getAuthPassed() {
        return authPassed;
    }
}
