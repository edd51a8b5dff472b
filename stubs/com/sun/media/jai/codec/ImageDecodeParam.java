/* Stand-in for JAI's com.sun.media.jai.codec.ImageDecodeParam, a marker interface. */
package com.sun.media.jai.codec;

public interface ImageDecodeParam
{
}
