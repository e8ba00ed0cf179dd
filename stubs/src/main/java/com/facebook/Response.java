// Stand-in for the Facebook SDK 3 Response: carries nothing, as no request reaches Facebook here.
package com.facebook;

public class Response {
}
