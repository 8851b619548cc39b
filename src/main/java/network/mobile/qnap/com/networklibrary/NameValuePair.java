/*
 * A mutable pair with plain getters and setters. Name and value both start null, and nothing
 * checks or encodes them when they are set.
 */
package network.mobile.qnap.com.networklibrary;

/**
 * One name/value pair written to a request body.
 */
public class NameValuePair {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
