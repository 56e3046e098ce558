// Stand-in for the Solvoria sign-in SDK's login result; the app reads nothing from it.
package com.solvoria.android.sdk.common.dto;

public class Result {
}
