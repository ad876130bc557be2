package de.talrovio.security.auth.spi;

import de.talrovio.misc.BinTools;

/**
 * PBKDF2Formatter to output parameters in a colon separated hex String.<br>
 * Takes the salt, the iteration count and the derived key in this order as hex.
 * @see PBKDF2Formatter
 */
public class PBKDF2HexFormatter implements PBKDF2Formatter
{

  // returns true if the string could not be parsed, false on success
  public boolean fromString( PBKDF2Parameters toFill , String possibleEncoded )
  {
    // The return value is inverted: true means failure.
    if ( toFill == null || possibleEncoded == null )
      return true;
    // Expected form is "salt:iterations:key", salt and key in hex, iterations in decimal, e.g.
    // "0a1b:1000:ff00".
    String parts[] = possibleEncoded.split( ":" );
    // Any other number of colon-separated fields is rejected without changing toFill.
    if ( parts == null || parts.length != 3 )
      return true;
    // parts available...
    // decode salt
    byte[] salt = BinTools.hex2bin( parts[0] );
    // decode iteration count
    int iterationCount;
    try
    {
      iterationCount = Integer.parseInt( parts[1] );
    }
    catch ( NumberFormatException e )
    {
      return true;
    }
    // decode derived key
    byte[] derivedKey = BinTools.hex2bin( parts[2] );
    // fill toFill
    toFill.setSalt( salt );
    // Fields are set only after all three parse; a non-numeric count returns true without
    // changing toFill.
    toFill.setIterationCount( iterationCount );
    toFill.setDerivedKey( derivedKey );
    // done
    return false;
  }

  public String toString( PBKDF2Parameters parameters )
  {
    // Builds the form that fromString reads, so a round trip restores the same values.
    StringBuffer result = new StringBuffer();
    // salt
    result.append( BinTools.bin2hex( parameters.getSalt() ) );
    result.append( ":" );
    // iteration count
    result.append( String.valueOf( parameters.getIterationCount() ) );
    result.append( ":" );
    // derived key
    result.append( BinTools.bin2hex( parameters.getDerivedKey() ) );
    // done.
    return result.toString();
  }
}
