/*
 * Declares an empty public class with no fields or methods.
 */
package com.galvetor.cm.bean;

public class uff2frder {
}
