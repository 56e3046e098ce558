// Stand-in for Adobe AIR's FREFunction: a native extension function the AIR host calls.
package com.adobe.fre;

public interface FREFunction {
    FREObject call(FREContext context, FREObject[] args);
}
