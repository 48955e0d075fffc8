/*
 * Holds a single boolean as a license tag. When LicenseKey serializes its tags, addData writes the
 * value as this tag's payload. When LicenseKey parses a key, the nested Create reads that payload
 * back and passes the flags and the value to a subclass factory. The write in addData and the read
 * in Create must keep the same format.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.BinaryBuffer;
import com.belvidex.anvil.kernel.utils.LicenseException;

/**
 * A simple boolean license tag LicenseTag
 */
public class LicenseTagBoolean extends LicenseTag 
{
  // ---------------------------------------------------------------------------
  // -                               Variables                                 -
  // ---------------------------------------------------------------------------
  private final boolean _value;

  // ---------------------------------------------------------------------------
  // -                           Constructor                                   -
  // ---------------------------------------------------------------------------
  public LicenseTagBoolean(LicenseTagType type, long flags, boolean value)
  {
    // The type and flags go to LicenseTag; LicenseKey writes the type's mark and these flags ahead
    // of the payload, so only the value belongs to this class's data.
    super(type, flags);
    _value = value;
  }

  // ---------------------------------------------------------------------------
  // -                             LicenseTag Methods                            -
  // ---------------------------------------------------------------------------
  /**
   * Adds the data of this tag to a buffer
   *
   * @param bytes buffer to write data to
   */
  @Override
  public void addData(BinaryBuffer bytes)
  {
    // The payload is this one boolean; Create.create below reads exactly one boolean back, so any
    // field added here needs a matching read there.
    bytes.addBoolean(_value);
  }

  // ---------------------------------------------------------------------------
  // -                             Accessors                                   -
  // ---------------------------------------------------------------------------

  /**
   * Returns the value of this tag
   *
   * @return the value of this tag
   */
  public boolean getValue()
  {
    return _value;
  }

  /**
   * Dumps the value of this tag as HTML
   */
  @Override
  protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent)
  {
    resultBuffer.append(getValue());
  }

  // ===============================================================
  // Object overrides
  // ===============================================================
  @Override
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    if (!(other instanceof LicenseTagBoolean))
    {
      return false;
    }

    final LicenseTagBoolean licenseTagBoolean = (LicenseTagBoolean) other;

    // Tags are equal when value and type match; LicenseKey's equals relies on this through
    // List.equals on its tag lists.
    if (_value != licenseTagBoolean._value)
    {
      return false;
    }
    if (!getType().equals(licenseTagBoolean.getType()))
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    // Only the value feeds the hash, which stays consistent with equals because equal tags share
    // their value; tags of different types with the same value get the same hash.
    return _value ? 1 : 0;
  }


  // ---------------------------------------------------------------------------
  // -                             Inner classes                               -
  // ---------------------------------------------------------------------------

  /**
   * Abstract base class for all LicenseTagBoolean.Create classes
   */
  public abstract static class Create extends LicenseTag.Create
  {
    @Override
    public LicenseTag create(long flags, BinaryBuffer bytes) throws LicenseException
    {
      BinaryBuffer.Iterator iterator = bytes.getIterator(1024);

      // Reads the single boolean that addData wrote; the flags arrive separately because
      // LicenseKey reads them from the outer buffer before handing over this tag's bytes.
      boolean booleanValue = iterator.getBoolean();
      LicenseTag tag = create(flags, booleanValue);
      return tag;
    }

    /**
     * Subclasses implement this to build the tag from the decoded value; the bytes-based create
     * above delegates here after decoding.
     */
    public abstract LicenseTag create(long flags, boolean value);
  }
}
