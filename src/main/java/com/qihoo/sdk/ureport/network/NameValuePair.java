/*
 * An empty class with no fields or methods.
 */
package com.qihoo.sdk.ureport.network;

public class NameValuePair {
}
