/*
 * Holds a single Date as a license tag, following the same pattern as the boolean tag. When
 * LicenseKey serializes its tags, addData writes the date as the payload. When LicenseKey parses a
 * key, the nested Create decodes the date with getDate and hands it, with the flags, to a subclass
 * factory. Equality and hashing use both the date and the tag type.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.BinaryBuffer;

import java.util.Date;

/**
 * A LicenseTag for a date
 */
public class LicenseTagDate extends LicenseTag 
{
  // ---------------------------------------------------------------------------
  // -                               Variables                                 -
  // ---------------------------------------------------------------------------
  private final Date _date;

  // ---------------------------------------------------------------------------
  // -                             Constructor                                 -
  // ---------------------------------------------------------------------------
  public LicenseTagDate(LicenseTagType type, long flags, Date date)
  {
    super(type, flags);
    // equals and hashCode below call methods on this date, so a tag that is compared or hashed
    // needs a non-null date.
    _date = date;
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
    // Writes the date as the whole payload; Create.create reads it with getDate, so both sides
    // must use the matching BinaryBuffer encoding.
    bytes.addDate(_date);
  }

  // ---------------------------------------------------------------------------
  // -                             Accessors                                   -
  // ---------------------------------------------------------------------------

  /**
   * Returns the date value of this tag
   *
   * @return the date value of this tag
   */
  public Date getValue()
  {
    return _date;
  }

  /**
   * Dumps the value of this tag as HTML
   */
  @Override
  protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent)
  {
    // Appends the Date's default toString form, with no custom formatting.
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
    if (!(other instanceof LicenseTagDate))
    {
      return false;
    }

    final LicenseTagDate licenseTagDate = (LicenseTagDate) other;

    // Date.equals compares the millisecond instant, so two tags holding different Date objects for
    // the same instant and type are equal.
    if (!_date.equals(
        licenseTagDate._date))
    {
      return false;
    }
    if (!getType().equals(licenseTagDate.getType()))
    {
      return false;
    }

    return true;
  }

  @Override
  public int hashCode()
  {
    int result;
    result = _date.hashCode();
    // Combines both fields that equals compares: with date hash h and type hash t the result is
    // 29*h + t, so equal tags hash alike.
    result = 29 * result + getType().hashCode();
    return result;
  }


  // ---------------------------------------------------------------------------
  // -                             Inner classes                               -
  // ---------------------------------------------------------------------------

  /**
   * An abstract base class for all LicenseTagDate.Create classes
   */
  public abstract static class Create extends LicenseTag.Create
  {
    @Override
    public LicenseTag create(long flags, BinaryBuffer bytes)
    {
      BinaryBuffer.Iterator iterator = bytes.getIterator(1024);
      // Decodes the one date written by addData; LicenseKey has already read the flags from the
      // outer buffer.
      Date date = iterator.getDate();
      LicenseTag tag = create(flags, date);
      return tag;
    }

    /**
     * Subclasses build the concrete tag from the decoded date.
     */
    public abstract LicenseTag create(long flags, Date date);
  }
}
