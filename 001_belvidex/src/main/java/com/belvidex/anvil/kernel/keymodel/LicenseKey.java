package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Customer;
import com.belvidex.anvil.kernel.LicenseData;
import com.belvidex.anvil.kernel.Machine;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.utils.BinaryBuffer;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.LicenseFormatOutdatedException;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Product;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Serializable;
import java.io.StringReader;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Implements a key that can be used to validate an installation
 *
 * A key contains information about the validity of this key.
 */
public class LicenseKey implements Serializable
{
  // ---------------------------------------------------------------------------
  // -                               Constants                                 -
  // ---------------------------------------------------------------------------
  private static final int KEY_PREFIX = 10583;

  /**
   * Flags are bit masks combined into one number. The binary constructor tests each bit on its
   * own, so a new flag needs a distinct power of two.
   */
  private static final int FLAG_REGISTERABLE = 1;

  private static final int FLAG_CAN_BE_REREGISTERED = 2;

  /**
   * Only keys whose embedded version equals this value can be parsed. Any other version raises
   * LicenseFormatOutdatedException.
   */
  private static final int KEY_VERSION = 0;

  // ---------------------------------------------------------------------------
  // -                               Variables                                 -
  // ---------------------------------------------------------------------------
  protected List _tags = CollectionFactory.createArrayList();

  /**
   * addTag and removeTag keep this in step with _tags, so one key holds at most one tag of each
   * type.
   */
  private Map _tagByType = CollectionFactory.createHashMap();

  private KeyType _type;

  private final boolean _registerable;

  private final boolean _canBeReRegistered;

  private long _dbId; // id of the license object in the database (0 == no id set)

  private final long _serialNoDbId; // id of the serial number object in the database (0 == no id set)

  private long _keyVersion;

  private String _rsaAscii; // rsa hash in ascii format or null if this is not the final key but the serial no.

  // ---------------------------------------------------------------------------
  // -                           Constructor                                   -
  // ---------------------------------------------------------------------------

  /**
   * Creates a new empty LicenseKey
   */
  protected LicenseKey()
  {
    _type = null;
    _registerable = false;
    _canBeReRegistered = false;
    _dbId = 0;
    _serialNoDbId = 0;
    _rsaAscii = null;
  }

  /**
   * Creates a new key
   */
  public LicenseKey(KeyType type, boolean wantsToBeRegistered, boolean canBeReRegistered,
                    long dbId, long serialNoDbId)
  {
    _type = type;
    _registerable = wantsToBeRegistered;
    _canBeReRegistered = canBeReRegistered;
    _dbId = dbId;

    // This must run after _type is assigned, because the substitution only applies to FINAL keys.
    _serialNoDbId = fixSerialNoDbId(serialNoDbId);

    _rsaAscii = null;
  }

  /**
   * Creates a new LicenseKey from it's binary definition
   */
  public LicenseKey(byte[] binaryKey, String rsaAscii)
      throws LicenseException
  {
    _rsaAscii = rsaAscii;
    try
    {
      BinaryBuffer binaryBuffer = new BinaryBuffer(binaryKey);
      BinaryBuffer.Iterator iterator = binaryBuffer.getIterator(1024);

      //check the key prefix
      long keyPrefix = iterator.getNumber();
      // The outer buffer must start with the prefix. Anything else is rejected before the other
      // fields are read.
      if (keyPrefix != KEY_PREFIX)
      {
        throw new LicenseException("Invalid Key");
      }

      // The key's own fields sit in a nested byte array. After reading it, the outer iterator
      // stands at the start of the tag list.
      byte[] ownData = iterator.getByteArray();

      BinaryBuffer ownBuffer = new BinaryBuffer(ownData);

      BinaryBuffer.Iterator ownIterator = ownBuffer.getIterator(1024);

      //get the key version
      _keyVersion = (int) ownIterator.getNumber();
      // The version is checked before the type and flags are read, so an older layout is never
      // read with the current field order.
      if (_keyVersion != KEY_VERSION)
      {
        throw new LicenseFormatOutdatedException();
      }

      //get the key type
      long keyTypeId = (int) ownIterator.getNumber();
      _type = KeyType.getById(keyTypeId);

      // Each flag is a separate bit test. Bits with no meaning here are ignored.
      long flags = ownIterator.getNumber();
      _registerable = (flags & FLAG_REGISTERABLE) != 0;
      _canBeReRegistered = (flags & FLAG_CAN_BE_REREGISTERED) != 0;
      _dbId = ownIterator.getNumber();

      long serialNoDbId = ownIterator.getNumber();
      // This is the same substitution as in the field constructor. It depends on _type, which was
      // read just above.
      serialNoDbId = fixSerialNoDbId(serialNoDbId);
      _serialNoDbId = serialNoDbId;

      // Every remaining entry is one tag: mark, flags, then its data as a byte array. This mirrors
      // the order written by getBytes.
      while (iterator.hasNext())
      {
        int mark = (int) iterator.getNumber();

        long tagFlags = iterator.getNumber();

        byte[] data = iterator.getByteArray();
        BinaryBuffer tagBytes = new BinaryBuffer(data);

        LicenseTagType tagType = LicenseTagType.get(mark);

        LicenseTag.Create creator = tagType.getCreator();
        LicenseTag tag = creator.create(tagFlags, tagBytes);
        // addTag rejects a second tag of the same type, so such input ends in a LicenseException.
        addTag(tag);
      }
    }
    catch (Exception e)
    {
      // Every exception thrown in the block reaches the caller wrapped in a LicenseException. This
      // includes LicenseFormatOutdatedException and runtime errors from malformed data.
      throw new LicenseException(e);
    }
  }

  /**
   * Creates a new empty LicenseKey
   */
  public LicenseKey(KeyType keyType)
  {
    this();
    // The type is set after this(). The registration flags stay false, and the serial id stays 0
    // without substitution, even for FINAL.
    _type = keyType;
  }

  /**
   * Final keys without a serial number db id get a fixed substitute id
   */
  private long fixSerialNoDbId(long serialNoDbId)
  {
    // Only FINAL keys with a zero id are changed. Other key types keep 0, which means no id is
    // set.
    if (serialNoDbId == 0 && KeyType.FINAL.equals(_type))
    {
      serialNoDbId = 21009;
    }
    return serialNoDbId;
  }

  /**
   * Returns the key as a byte array
   *
   * @return the key as a byte array
   */
  public byte[] getBytes()
  {
    BinaryBuffer buffer = new BinaryBuffer();
    BinaryBuffer ownData = new BinaryBuffer();

    // The layout is the prefix, then one byte array holding version, type id, flags, db id and
    // serial id, then mark, flags and data array for each tag. The binary constructor reads in
    // exactly this order.
    buffer.addNumber(KEY_PREFIX);

    ownData.addNumber(_keyVersion);
    ownData.addNumber(_type.getId());

    byte flags = 0;
    if (_registerable)
    {
      flags |= FLAG_REGISTERABLE;
    }
    if (_canBeReRegistered)
    {
      flags |= FLAG_CAN_BE_REREGISTERED;
    }

    ownData.addByte(flags);
    ownData.addNumber(_dbId);

    ownData.addNumber(_serialNoDbId);

    buffer.addByteArray(ownData.getBytes());

    // Tags are written in insertion order. A key parsed from these bytes lists its tags in the
    // same order, which equals compares.
    for (int tagIndex = 0; tagIndex < _tags.size(); tagIndex++)
    {
      LicenseTag tag = (LicenseTag) _tags.get(tagIndex);

      BinaryBuffer tagBuffer = new BinaryBuffer();
      tag.addData(tagBuffer);

      LicenseTagType type = tag.getType();
      buffer.addNumber(type.getMark());
      buffer.addNumber(tag.getFlags());

      buffer.addByteArray(tagBuffer.getBytes());
    }
    return buffer.getBytes();
  }

  public String getRsaAscii()
  {
    return _rsaAscii;
  }

  /**
   * Checks whether this key can be used to open an application with the given
   * data
   */
  public boolean isValidFor(LicenseData licenseData)
  {
    ProductImpl application = licenseData.getApplication();
    // A missing application or module counts as valid. Customer, date and machine are always
    // passed on to the tag checks, even when null.
    boolean validForApplication = application != null ? isValidForApplication(application) : true;

    Product module = licenseData.getModule();
    boolean validForModule = module != null ? isValidForModule(module) : true;


    boolean validForCustomer = isValidForCustomer(licenseData.getCustomer());
    boolean validForDate = isValidForDate(licenseData.getDate());
    boolean validForMachine = isValidForMachine(licenseData.getMachine());

    // All five results are computed before they are combined, so every check runs even when an
    // earlier one has failed.
    boolean valid = validForApplication && validForCustomer && validForDate && validForMachine && validForModule;

    return valid;
  }

  /**
   * Checks whether this license key is valid for a certain machine
   *
   * @param machineInfo information about the machine
   *
   * @return true if this license is valid for the machine
   */
  public boolean isValidForMachine(Machine machineInfo)
  {
    // A key without tags is valid for every machine. The loop stops at the first tag that rejects;
    // the other tag checks below follow the same pattern.
    boolean valid = true;

    int tagCount = getTagCount();

    for (int tagIndex = 0; valid && tagIndex < tagCount; tagIndex++)
    {
      LicenseTag tag = getTag(tagIndex);
      valid &= tag.isValidForMachine(machineInfo);
    }

    return valid;
  }

  /**
   * Checks whether this key is valid for a certain customer
   *
   * @param customer information about the customer
   *
   * @return true if this key is valid for the customer
   */
  public boolean isValidForCustomer(Customer customer)
  {
    boolean valid = true;

    int tagCount = getTagCount();

    for (int tagIndex = 0; valid && tagIndex < tagCount; tagIndex++)
    {
      LicenseTag tag = getTag(tagIndex);
      valid &= tag.isValidForCustomer(customer);
    }

    return valid;
  }

  /**
   * Checks whether this key is valid for a certain date
   *
   * @param date date to check against
   *
   * @return true if this key is valid for the given date
   */
  public boolean isValidForDate(Date date)
  {
    boolean valid = true;

    int tagCount = getTagCount();
    for (int tagIndex = 0; valid && tagIndex < tagCount; tagIndex++)
    {
      LicenseTag tag = getTag(tagIndex);
      valid &= tag.isValidForDate(date);
    }

    return valid;
  }

  public boolean isValidForApplication(Product product)
  {
    return isValidForApplication(product, false);
  }

  /**
   * Checks whether this key is valid for an application
   *
   * @param product the product to check
   * @param ignoreVersion Ignore the version information
   *
   * @return true if this key is valid for the given product
   */
  public boolean isValidForApplication(Product product, boolean ignoreVersion)
  {
    boolean validForApplicationDetails = isValidForApplicationDetails(product);
    // ignoreVersion skips only the version check. Application details are still checked.
    boolean validForVersion = ignoreVersion ? true : isValidForVersion(product);

    boolean valid = validForApplicationDetails && validForVersion;

    return valid;
  }

  private boolean isValidForApplicationDetails(Product product)
  {
    boolean valid = true;

    int tagCount = getTagCount();
    for (int tagIndex = 0; valid && tagIndex < tagCount; tagIndex++)
    {
      LicenseTag tag = getTag(tagIndex);
      valid &= tag.isValidForApplicationDetails(product);
    }

    return valid;
  }

  public boolean isValidForVersion(Product product)
  {
    boolean valid = true;
    // Keys that LicenseUtils reports as modules skip the version tags entirely and always pass
    // this check.
    if (!LicenseUtils.isModule(this))
    {
      int tagCount = getTagCount();
      for (int tagIndex = 0; valid && tagIndex < tagCount; tagIndex++)
      {
        LicenseTag tag = getTag(tagIndex);
        valid &= tag.isValidForVersion(product);
      }
    }

    return valid;
  }


  // checks if the module is valid
  public boolean isValidForModule(Product product)
  {
    boolean valid = true;
    int tagCount = getTagCount();
    for (int tagIndex = 0; valid && tagIndex < tagCount; tagIndex++)
    {
      LicenseTag tag = getTag(tagIndex);
      valid &= tag.isValidForModule(product);
    }

    return valid;
  }


  /**
   * Returns the type of this key
   *
   * @return the type of this key
   */
  public KeyType getType()
  {
    return _type;
  }

  /**
   * Checks whether this key wants to be registered on its first use
   *
   * @return true if the key wants to be registered on its first use
   */
  public boolean isRegisterable()
  {
    return _registerable;
  }

  /**
   * Checks whether this key can be registered again after it has been registered once
   *
   * @return true if the key can be reregistered
   */
  public boolean isCanBeReRegistered()
  {
    return _canBeReRegistered;
  }

  /**
   * Returns the id of the database object version of this key.
   * Defaults to 0 for keys not in the database
   *
   * @return the id of the database object version of this key
   */
  public long getDbId()
  {
    return _dbId;
  }

  /**
   * Sets the database id; for tests only
   *
   * @param dbId database id
   */
  public void setDbId_TEST_ONLY(long dbId)
  {
    _dbId = dbId;
  }

  /**
   * Returns the id of the serial number that registered this key
   */
  public long getSerialNoDbId()
  {
    return _serialNoDbId;
  }

  /**
   * Returns the count of tags in this key
   *
   * @return the count of tags in this key
   */
  public int getTagCount()
  {
    return _tags.size();
  }

  /**
   * Returns a tag from this key
   *
   * @param index index of the tag to return
   *
   * @return the tag to return
   */
  public LicenseTag getTag(int index)
  {
    // The index follows insertion order. An index out of range throws IndexOutOfBoundsException.
    LicenseTag licenseTag = (LicenseTag) _tags.get(index);

    return licenseTag;
  }

  /**
   * Returns the tag with a certain type from this key
   *
   * @param type type of the tag to return
   *
   * @return the tag with the given type or null if no tag fits
   */
  public LicenseTag getTag(LicenseTagType type)
  {
    LicenseTag licenseTag = (LicenseTag) _tagByType.get(type);

    return licenseTag;
  }

  /**
   * Removes a tag of the given type from this LicenseKey
   */
  public void removeTag(LicenseTagType type)
  {
    LicenseTag licenseTag = (LicenseTag) _tagByType.get(type);

    if (licenseTag != null)
    {
      // Both collections are updated together, so lookup by type and the indexed list agree.
      _tagByType.remove(type);
      _tags.remove(licenseTag);
    }
  }

  /**
   * Adds a tag to this key
   *
   * @param tag tag to add
   */
  public void addTag(LicenseTag tag)
  {
    LicenseTagType type = tag.getType();

    // There is at most one tag per type, and a duplicate is rejected before either collection
    // changes.
    if (_tagByType.containsKey(type))
      throw new IllegalArgumentException("Key already contains this kind of tag.");

    _tagByType.put(type, tag);
    _tags.add(tag);
  }

  /**
   * Adds an array of tags to this key
   *
   * @param licenseTags array of tags to add
   */
  public void addTags(LicenseTag[] licenseTags)
  {
    // Tags are added one by one. A duplicate throws part way through and leaves the tags added
    // before it in the key.
    for (int tagIndex = 0; tagIndex < licenseTags.length; tagIndex++)
    {
      LicenseTag licenseTag = licenseTags[tagIndex];

      addTag(licenseTag);
    }
  }

  // ---------------------------------------------------------------------------
  // -                            Object overrides                             -
  // ---------------------------------------------------------------------------

  /**
   * @see Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object other)
  {
    if (this == other)
    {
      return true;
    }
    if (!(other instanceof LicenseKey))
    {
      return false;
    }

    final LicenseKey licenseKey = (LicenseKey) other;

    // _rsaAscii is not compared, so keys that differ only in their rsa text are equal. hashCode
    // leaves it out as well.
    if (_canBeReRegistered != licenseKey._canBeReRegistered)
    {
      return false;
    }
    if (_dbId != licenseKey._dbId)
    {
      return false;
    }
    if (_serialNoDbId != licenseKey._serialNoDbId)
    {
      return false;
    }
    if (_keyVersion != licenseKey._keyVersion)
    {
      return false;
    }
    if (_registerable != licenseKey._registerable)
    {
      return false;
    }
    if (!_tags.equals(licenseKey._tags))
    {
      return false;
    }
    if (!_type.equals(licenseKey._type))
    {
      return false;
    }

    return true;
  }

  /**
   * Dumps the content of this LicenseKey in a human readable form
   *
   * @return the dumped content of the license key
   */
  public String dumpLicenseKey()
  {
    StringBuffer newStringBuffer = new StringBuffer();
    newStringBuffer.append("KeyType     : " + _type.toString());
    newStringBuffer.append("\nDbId        : " + new Long(_dbId));
    newStringBuffer.append("\nSerialNoID  : " + new Long(_serialNoDbId));
    newStringBuffer.append("\nRegisterable: " + Boolean.valueOf(_registerable));
    newStringBuffer.append("\nReRegisterable : " + Boolean.valueOf(_canBeReRegistered));
    newStringBuffer.append("\nKeyVersion  : " + new Long(_keyVersion));

    newStringBuffer.append("\nTags:\n");
    Iterator tags = _tags.iterator();

    StringBuffer licenseTags = new StringBuffer();

    while (tags.hasNext())
    {
      LicenseTag licenseTag = (LicenseTag) tags.next();

      // Each tag's toString may span several lines. Every line is indented by two spaces under the
      // Tags heading.
      String licenseTagString = licenseTag.toString();
      StringReader stringReader = new StringReader(licenseTagString);
      BufferedReader bufferedReader = new BufferedReader(stringReader);

      try
      {
        String line;
        while ((line = bufferedReader.readLine()) != null)
        {
          licenseTags.append("  " + line + "\n");
        }
      }
      catch (IOException e)
      {
        e.printStackTrace();
      }
    }

    newStringBuffer.append(licenseTags.toString());

    return newStringBuffer.toString();
  }

  @Override
  public String toString()
  {
    return "";
  }

  public String toHtml()
  {
    StringBuffer resultBuffer = new StringBuffer();
    fillHtml(resultBuffer, "");

    return resultBuffer.toString();
  }

  /**
   * This is package visible so a caller can nest a key inside other HTML. Every emitted line
   * starts with the given indent.
   */
  void fillHtml(StringBuffer resultBuffer, String indent)
  {
    resultBuffer.append(indent);
    resultBuffer.append("<dl>\n");

    resultBuffer.append(indent);
    resultBuffer.append("\t<dt>KeyType:</dt>\n");
    resultBuffer.append(indent);
    resultBuffer.append("\t<dd>" + _type.toString() + "</dd>\n");

    resultBuffer.append(indent);
    resultBuffer.append("\t<dt>DbId:</dt>\n");
    resultBuffer.append(indent);
    resultBuffer.append("\t<dd>" + Long.toString(_dbId) + "</dd>\n");

    resultBuffer.append(indent);
    resultBuffer.append("\t<dt>SerialNoID:</dt>\n");
    resultBuffer.append(indent);
    resultBuffer.append("\t<dd>" + Long.toString(_serialNoDbId) + "</dd>\n");

    resultBuffer.append(indent);
    resultBuffer.append("\t<dt>Registerable:</dt>\n");
    resultBuffer.append(indent);
    resultBuffer.append("\t<dd>" + Boolean.toString(_registerable) + "</dd>\n");

    resultBuffer.append(indent);
    resultBuffer.append("\t<dt>ReRegisterable:</dt>\n");
    resultBuffer.append(indent);
    resultBuffer.append("\t<dd>" + Boolean.toString(_canBeReRegistered) + "</dd>\n");

    resultBuffer.append(indent);
    resultBuffer.append("\t<dt>KeyVersion:</dt>\n");
    resultBuffer.append(indent);
    resultBuffer.append("\t<dd>" + Long.toString(_keyVersion) + "</dd>\n");

    resultBuffer.append(indent);
    resultBuffer.append("\t<dt>Tags:</dt>\n");
    resultBuffer.append(indent);
    resultBuffer.append("\t<dd>\n");
    if (_tags.size() == 0)
    {
      resultBuffer.append(indent);
      resultBuffer.append("\tnone\n");
    }
    else
    {
      Iterator tags = _tags.iterator();
      while (tags.hasNext())
      {
        LicenseTag licenseTag = (LicenseTag) tags.next();
        // Tags get two more tab levels, so their dt/dd pairs sit inside this key's dd element.
        licenseTag.fillHtml(resultBuffer, indent + "\t\t");
      }
    }
    resultBuffer.append(indent);
    resultBuffer.append("\t</dd>\n");

    resultBuffer.append(indent);
    resultBuffer.append("</dl>\n");
  }

  /**
   * @see Object#hashCode()
   */
  @Override
  public int hashCode()
  {
    int result;
    result = _tags.hashCode();
    // This combines the same fields as equals with factor 29 at each step, so equal keys always
    // get equal hash codes.
    result = 29 * result + _type.hashCode();
    result = 29 * result + (_registerable ? 1 : 0);
    result = 29 * result + (_canBeReRegistered ? 1 : 0);
    result = 29 * result + (int) (_dbId ^ (_dbId >>> 32));
    result = 29 * result + (int) (_serialNoDbId ^ (_serialNoDbId >>> 32));
    result = 29 * result + (int) (_keyVersion ^ (_keyVersion >>> 32));
    return result;
  }

  /**
   * Set the rsa hash in ascii format
   */
  public void setRsaAscii(String floatingServerKey)
  {
    _rsaAscii = floatingServerKey;
  }

  /**
   * Comparator that puts lease keys at the begin of the sorted list;
   * otherwise keys are ordered by their type.
   */
  public static class LicenseKeyComparator implements Comparator
  {
    /**
     * Keys with a lease maximum duration sort before keys without one. When both or neither have
     * one, the key type decides. The durations themselves are never compared.
     */
    public int compare(Object objectToCompare, Object objectToCompareWith)
    {
      if (objectToCompare == objectToCompareWith)
      {
        return 0;
      }
      LicenseKey licenseKeyToCompare = (LicenseKey) objectToCompare;
      LicenseKey licenseKeyCompareWith = (LicenseKey) objectToCompareWith;

      Long leaseDurationCompare = LicenseUtils.getLeaseLicenseMaxDurationInMs(licenseKeyToCompare);
      Long leaseDurationCompareWith = LicenseUtils.getLeaseLicenseMaxDurationInMs(licenseKeyCompareWith);
      int result;
      if (leaseDurationCompare == null && leaseDurationCompareWith == null ||
          leaseDurationCompare != null && leaseDurationCompareWith != null)
      {
        result = licenseKeyToCompare._type.compareTo(licenseKeyCompareWith._type);
      }
      else if (leaseDurationCompare == null)
      { // no lease + lease
        result = 1;
      }
      else
      {           // lease + no lease
        result = -1;
      }
      return result;
    }
  }

}
