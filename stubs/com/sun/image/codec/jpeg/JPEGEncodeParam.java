/*
 * Stand-in for the JDK 6 codec's com.sun.image.codec.jpeg.JPEGEncodeParam, gone since JDK 7.
 * Each setter edits javax.imageio's native JPEG image metadata for the image, which
 * JPEGImageEncoder then hands to the JPEG writer.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;

import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;

import org.w3c.dom.NodeList;

/**
 * Unlike the JDK 6 codec, where JPEGEncodeParam is an interface that extends JPEGDecodeParam and
 * Cloneable, this stub is a class with a package-private constructor and has none of
 * JPEGDecodeParam's getters.
 */
public class JPEGEncodeParam
{
  static final String FORMAT = "javax_imageio_jpeg_image_1.0";

  final ImageWriter writer;
  final IIOMetadata metadata;
  final IIOMetadataNode tree;
  final IIOMetadataNode markers;
  // Subsampling divisors per component: 1 is full resolution, 2 is half.
  final int[] hSub;
  final int[] vSub;
  boolean imageInfoValid = true;
  boolean tableInfoValid = true;

  JPEGEncodeParam(BufferedImage bi)
  {
    writer = ImageIO.getImageWritersByFormatName("jpeg").next();
    metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(bi),
                                              null);
    tree = (IIOMetadataNode)metadata.getAsTree(FORMAT);
    markers = node(tree, "markerSequence");
    NodeList specs = tree.getElementsByTagName("componentSpec");
    hSub = new int[specs.getLength()];
    vSub = new int[specs.getLength()];
    for (int i = 0; i < hSub.length; i++)
    {
      hSub[i] = sampling(0, "HsamplingFactor") / sampling(i, "HsamplingFactor");
      vSub[i] = sampling(0, "VsamplingFactor") / sampling(i, "VsamplingFactor");
    }
  }

  private static IIOMetadataNode node(IIOMetadataNode parent, String name)
  {
    NodeList list = parent.getElementsByTagName(name);
    return list.getLength() == 0 ? null : (IIOMetadataNode)list.item(0);
  }

  IIOMetadataNode componentSpec(int component)
  {
    return (IIOMetadataNode)tree.getElementsByTagName("componentSpec").item(component);
  }

  private int sampling(int component, String attr)
  {
    return Integer.parseInt(componentSpec(component).getAttribute(attr));
  }

  public void setHorizontalSubsampling(int component, int subsample)
  {
    hSub[component] = subsample;
  }

  public void setVerticalSubsampling(int component, int subsample)
  {
    vSub[component] = subsample;
  }

  public void setQTableComponentMapping(int component, int table)
  {
    componentSpec(component).setAttribute("QtableSelector", Integer.toString(table));
  }

  public void setQTable(int tableNum, JPEGQTable qTable)
  {
    IIOMetadataNode dqt = node(markers, "dqt");
    NodeList tables = dqt.getElementsByTagName("dqtable");
    IIOMetadataNode table = null;
    for (int i = 0; i < tables.getLength(); i++)
      if (((IIOMetadataNode)tables.item(i)).getAttribute("qtableId").equals(""+tableNum))
        table = (IIOMetadataNode)tables.item(i);
    if (table == null)
    {
      table = new IIOMetadataNode("dqtable");
      table.setAttribute("elementPrecision", "0");
      table.setAttribute("qtableId", Integer.toString(tableNum));
      dqt.appendChild(table);
    }
    table.setUserObject(qTable);
  }

  /**
   * Scales the standard tables, luminance in slot 0 and chrominance in the others: quality 0.5
   * keeps them, 1.0 is the finest and 0 the coarsest. forceBaseline keeps each value at most 255.
   */
  public void setQuality(float quality, boolean forceBaseline)
  {
    float q = Math.max(1f, Math.min(100f, quality*100f));
    float scale = (q < 50f) ? 50f/q : 2f - q/50f;
    NodeList tables = node(markers, "dqt").getElementsByTagName("dqtable");
    for (int i = 0; i < tables.getLength(); i++)
    {
      IIOMetadataNode table = (IIOMetadataNode)tables.item(i);
      javax.imageio.plugins.jpeg.JPEGQTable std = table.getAttribute("qtableId").equals("0") ?
        javax.imageio.plugins.jpeg.JPEGQTable.K1Luminance :
        javax.imageio.plugins.jpeg.JPEGQTable.K2Chrominance;
      table.setUserObject(std.getScaledInstance(scale, forceBaseline));
    }
  }

  /** An interval of 0 writes no DRI marker. */
  public void setRestartInterval(int restartInterval)
  {
    IIOMetadataNode dri = node(markers, "dri");
    if (dri != null)
      markers.removeChild(dri);
    if (restartInterval > 0)
    {
      dri = new IIOMetadataNode("dri");
      dri.setAttribute("interval", Integer.toString(restartInterval));
      markers.insertBefore(dri, node(markers, "sof"));
    }
  }

  public void setImageInfoValid(boolean flag)
  {
    imageInfoValid = flag;
  }

  public void setTableInfoValid(boolean flag)
  {
    tableInfoValid = flag;
  }

  /**
   * Replaces the APPn segments of the marker (224 to 239); for 224 that is the JFIF header.
   * Null data leaves none.
   */
  public void setMarkerData(int marker, byte[][] data)
  {
    if (marker == 224)
    {
      IIOMetadataNode jfif = node(tree, "app0JFIF");
      if (jfif != null)
        jfif.getParentNode().removeChild(jfif);
    }
    NodeList unknown = markers.getElementsByTagName("unknown");
    for (int i = unknown.getLength()-1; i >= 0; i--)
      if (((IIOMetadataNode)unknown.item(i)).getAttribute("MarkerTag").equals(""+marker))
        markers.removeChild(unknown.item(i));
    for (int i = 0; data != null && i < data.length; i++)
      addMarkerData(marker, data[i]);
  }

  /** Adds an APPn segment, written before the tables. */
  public void addMarkerData(int marker, byte[] data)
  {
    IIOMetadataNode unknown = new IIOMetadataNode("unknown");
    unknown.setAttribute("MarkerTag", Integer.toString(marker));
    unknown.setUserObject(data);
    markers.insertBefore(unknown, node(markers, "dqt"));
  }

  public void setDensityUnit(int unit)
  {
    setJFIF("resUnits", unit);
  }

  public void setXDensity(int density)
  {
    setJFIF("Xdensity", density);
  }

  public void setYDensity(int density)
  {
    setJFIF("Ydensity", density);
  }

  private void setJFIF(String attr, int value)
  {
    node(tree, "app0JFIF").setAttribute(attr, Integer.toString(value));
  }
}
