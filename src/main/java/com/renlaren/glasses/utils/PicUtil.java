/*
 * Declares PicUtil, an empty class with no fields or methods.
 */
package com.renlaren.glasses.utils;

public class PicUtil {
}
