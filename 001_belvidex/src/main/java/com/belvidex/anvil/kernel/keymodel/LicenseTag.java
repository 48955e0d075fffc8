package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Customer;
import com.belvidex.anvil.kernel.Machine;
import com.belvidex.anvil.kernel.utils.BinaryBuffer;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.poseidon.util.Product;

import java.io.Serializable;
import java.util.Date;

/**
 * Implements the common base class of all classes that represents a tag in a tagged file format
 */
public abstract class LicenseTag implements Serializable 
{
  // ---------------------------------------------------------------------------
  // -                               Constants                                 -
  // ---------------------------------------------------------------------------
  protected static final int TAG_FLAG_VALID_IF_UNKNOWN = 0x0001;

  // ---------------------------------------------------------------------------
  // -                               Variables                                 -
  // ---------------------------------------------------------------------------
  private final LicenseTagType _type;

  /**
   * These are the raw flag bits. The key stores them next to the tag's mark, outside the tag data.
   */
  private final long _flags;

  // ---------------------------------------------------------------------------
  // -                            Constructor                                  -
  // ---------------------------------------------------------------------------

  protected LicenseTag(LicenseTagType type, long flags)
  {
    _type = type;
    _flags = flags;
  }
  // ---------------------------------------------------------------------------
  // -                             Accessors                                   -
  // ---------------------------------------------------------------------------

  /**
   * Returns the type of this LicenseTag
   *
   * @return the type of this LicenseTag
   */
  public LicenseTagType getType()
  {
    return _type;
  }

  public long getFlags()
  {
    return _flags;
  }

  /**
   * This tests only the lowest bit. Other bits are kept but not interpreted here.
   */
  public boolean isValidIfUnknown()
  {
    return (_flags & TAG_FLAG_VALID_IF_UNKNOWN) != 0;
  }

  // ---------------------------------------------------------------------------
  // -                             Overridables                                -
  // ---------------------------------------------------------------------------

  @Override
  public String toString()
  {
    return "LicenseTagType: " + _type;
  }

  /**
   * Dumps this tag as HTML
   */
  void fillHtml(StringBuffer resultBuffer, String indent)
  {
    resultBuffer.append(indent);
    resultBuffer.append("<dt>Tag: ");
    resultBuffer.append(getClass().getName());
    resultBuffer.append(" (Type: ");
    resultBuffer.append(_type);
    resultBuffer.append(")</dt>\n");

    resultBuffer.append(indent);
    resultBuffer.append("<dd>");

    // The subclass writes its value one tab deeper, inside the dd element opened above.
    fillHtmlWithValue(resultBuffer, indent + "\t");

    resultBuffer.append("</dd>\n");
  }

  protected abstract void fillHtmlWithValue(StringBuffer resultBuffer, String indent);

  /**
   * Adds this tag's data to a buffer
   *
   * @param bytes buffer to write data to
   */
  public abstract void addData(BinaryBuffer bytes);

  /**
   * Checks whether this tag is valid for a certain machine
   *
   * @param machineInfo
   *
   * @return true if this tag is valid for the machine
   */
  public boolean isValidForMachine(Machine machineInfo)
  {
    // Every check defaults to true, so a tag restricts only what its subclass overrides.
    // LicenseKey passes a check only when all of its tags accept.
    return true;
  }

  /**
   * Checks whether this tag is valid for a certain customer
   *
   * @param customer
   *
   * @return true if this tag is valid for the customer
   */
  public boolean isValidForCustomer(Customer customer)
  {
    return true;
  }

  /**
   * Checks whether this tag is valid for a certain date
   *
   * @param date
   *
   * @return true if this tag is valid for the date
   */
  public boolean isValidForDate(Date date)
  {
    return true;
  }

  /**
   * Checks whether this tag is valid for an application
   *
   * @param applicationInfo
   *
   * @return true if this tag is valid for the application
   */
  public boolean isValidForApplicationDetails(Product applicationInfo)
  {
    return true;
  }

  public boolean isValidForVersion(Product applicationInfo)
  {
    return true;
  }

  public boolean isValidForEdition(Product applicationInfo)
  {
    return true;
  }

  public boolean isValidForModule(Product moduleInfo)
  {
    return true;
  }


  /**
   * An abstract instance that knows how to create a LicenseTag from binary data
   */
  public abstract static class Create implements Serializable 
  {
    /**
     * The flags and the tag's own data buffer arrive separately, and the mark has already been
     * consumed. Unreadable data may be reported as LicenseException.
     */
    public abstract LicenseTag create(long flags, BinaryBuffer bytes) throws LicenseException;
  }
}
