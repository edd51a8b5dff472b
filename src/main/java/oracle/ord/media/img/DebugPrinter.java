package oracle.ord.media.img;

/**
 * <code>DebugPrinter</code>
 * writes diagnostics to standard error. Debug lines are written only while
 * debug output is on, which it is not unless the system property
 * oracle.ord.media.img.debug is true.
 *
 * @ingroup internal
 */
public final class DebugPrinter
{
  static boolean debug = Boolean.getBoolean("oracle.ord.media.img.debug");

  public static void staticDebugPrint(String message)
  {
    if (debug)
      System.err.println(message);
  }

  public static void staticDebugPrint(Throwable t)
  {
    if (debug)
      t.printStackTrace();
  }

  /**
   * Written whether or not debug output is on, after the given level.
   */
  public static void staticPrint(int level, Throwable t)
  {
    System.err.println("["+level+"] "+t);
  }
}
