/*
 * Stand-in for the JDK 6 codec's com.sun.image.codec.jpeg.JPEGDecodeParam, gone since JDK 7:
 * what a JPEG header tells.
 */
package com.sun.image.codec.jpeg;

public interface JPEGDecodeParam
{
  int getWidth();
  int getHeight();
  int getNumComponents();
  int getEncodedColorID();
  int getDensityUnit();
  int getXDensity();
  int getYDensity();
}
