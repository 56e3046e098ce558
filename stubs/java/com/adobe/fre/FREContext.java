// Stand-in for Adobe AIR's FREContext: the context of a native extension, given by the AIR host.
package com.adobe.fre;

public abstract class FREContext {
}
