/*
 * Stand-in for the JDK 6 codec's com.sun.image.codec.jpeg.JPEGQTable, gone since JDK 7: a
 * quantization table of 64 values, handed on to javax.imageio's JPEGQTable.
 */
package com.sun.image.codec.jpeg;

public class JPEGQTable extends javax.imageio.plugins.jpeg.JPEGQTable
{
  public JPEGQTable(int[] table)
  {
    super(table);
  }
}
