/*
 * Declares a class in the image loader package with no members.
 */
package com.galretia.imageloader;

public class ImageLoaderFactory {
}
