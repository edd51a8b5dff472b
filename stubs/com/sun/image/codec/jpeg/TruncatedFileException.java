/*
 * Stand-in for the JDK 6 codec's com.sun.image.codec.jpeg.TruncatedFileException, gone since
 * JDK 7: thrown when the JPEG data ends early.
 */
package com.sun.image.codec.jpeg;

public class TruncatedFileException extends RuntimeException
{
  public TruncatedFileException(String message)
  {
    super(message);
  }
}
