package de.talrovio.misc;

/**
 * Conversions between bytes and hex text.
 */
public class BinTools
{
  private static final String HEX = "0123456789ABCDEF";

  public static String bin2hex( final byte[] b )
  {
    if ( b == null )
      return "";
    StringBuffer sb = new StringBuffer( 2 * b.length );
    for ( byte v : b )
    {
      sb.append( HEX.charAt( ( v >> 4 ) & 0xf ) );
      sb.append( HEX.charAt( v & 0xf ) );
    }
    return sb.toString();
  }

  // throws IllegalArgumentException on odd length or a character that is not a hex digit
  public static byte[] hex2bin( final String s )
  {
    String m = s == null ? "" : s;
    if ( m.length() % 2 != 0 )
      throw new IllegalArgumentException( "hex string of odd length" );
    byte[] r = new byte[m.length() / 2];
    for ( int i = 0; i < r.length; i++ )
      r[i] = (byte) ( ( hex2bin( m.charAt( 2 * i ) ) << 4 ) | hex2bin( m.charAt( 2 * i + 1 ) ) );
    return r;
  }

  private static int hex2bin( char c )
  {
    int v = Character.digit( c, 16 );
    if ( v < 0 )
      throw new IllegalArgumentException( "not a hex digit: " + c );
    return v;
  }
}
