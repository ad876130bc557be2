package de.talrovio.security.auth.spi;

/**
 * The parameters of a PBKDF2 derivation: salt, iteration count and the derived key.
 */
public class PBKDF2Parameters
{
  protected byte[] salt;

  protected int iterationCount;

  protected byte[] derivedKey;

  public byte[] getSalt()
  {
    return salt;
  }

  public void setSalt( byte[] salt )
  {
    this.salt = salt;
  }

  public int getIterationCount()
  {
    return iterationCount;
  }

  public void setIterationCount( int iterationCount )
  {
    this.iterationCount = iterationCount;
  }

  public byte[] getDerivedKey()
  {
    return derivedKey;
  }

  public void setDerivedKey( byte[] derivedKey )
  {
    this.derivedKey = derivedKey;
  }
}
