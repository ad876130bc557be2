package de.talrovio.security.auth.spi;

/**
 * Writes PBKDF2 parameters to text and reads them back.
 */
public interface PBKDF2Formatter
{
  // returns true if the string could not be parsed, false on success
  boolean fromString( PBKDF2Parameters toFill, String encoded );

  String toString( PBKDF2Parameters parameters );
}
