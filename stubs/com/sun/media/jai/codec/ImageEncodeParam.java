/* Stand-in for JAI's com.sun.media.jai.codec.ImageEncodeParam, a marker interface. */
package com.sun.media.jai.codec;

public interface ImageEncodeParam
{
}
