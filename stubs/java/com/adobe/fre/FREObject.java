// Stand-in for Adobe AIR's FREObject: an ActionScript value passed to a native function.
package com.adobe.fre;

public class FREObject {
    private final Object value;

    public FREObject(Object value) {
        this.value = value;
    }

    public int getAsInt() {
        return ((Number) value).intValue();
    }

    public String getAsString() {
        return (String) value;
    }
}
