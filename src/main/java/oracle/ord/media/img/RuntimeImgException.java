package oracle.ord.media.img;

/**
 * <code>RuntimeImgException</code>
 * is an unchecked image processing error that carries a numeric error code
 * for whoever catches it.
 *
 * @ingroup internal
 */
public class RuntimeImgException extends RuntimeException
{
  private final int code;

  public RuntimeImgException(String message, int code)
  {
    super(message);
    this.code = code;
  }

  public RuntimeImgException(String message, int code, Throwable cause)
  {
    super(message, cause);
    this.code = code;
  }

  public int getCode()
  {
    return code;
  }
}
