/*
 * Defines the product editions as a fixed set of static constants, each with an id, a short and a
 * long name, a bitmask, encryption flags and a support email. Each constructor call registers the
 * new edition in a static map keyed by short name, so lookups by name or by bitmask find every
 * constant. Editions compare and count as equal by bitmask alone, and the feature checks go by
 * short name.
 */
package com.belvidex.anvil.kernel;

import com.belvidex.poseidon.common.util.CommonUtils;
import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.ProductEdition;

import java.io.Serializable;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ProductEditionImpl implements Serializable, Comparable, ProductEdition {

   static final long serialVersionUID = -8943227119722996724L;

   /**
    * Declared before the constants, so static initialisation creates it before any constructor
    * below puts an edition into it.
    */
   private static final Map _editionByShortName = CollectionFactory.createHashMap();

   /**
    * Only CE uses this address; every other edition uses CUSTOMER_SUPPORT_EMAIL.
    */
   private static final String CE_SUPPORT_EMAIL = "info@company.example";

   public static final String CUSTOMER_SUPPORT_EMAIL = "support@company.example";

   /** ID */
   private Long _id;

   /** e.g. "PE" */
   private String _shortName;

   /** e.g. "Professional Edition" */
   private String _longName;

   /** bit-mask. Used for comparing editions */
   private long _bitMask;

   /** Whether file templates for this edition are encrypted or not. */
   private boolean _templatesEncrypted;

   /** Whether macros for this edition are encrypted or not. */
   private boolean _macrosEncrypted;

   /** email address for this edition */
   private String _supportEmail;


   /**
    * The masks are 1, 2, 4, 8, 16 and 64. DE shares mask 2 with SE, so the two compare as equal.
    * Only CE and SE have encrypted templates and macros.
    */
   public static final ProductEditionImpl CE = new ProductEditionImpl(new Long(1), "CE", "Community Edition", 1,
                                                                      true, true, CE_SUPPORT_EMAIL);
   public static final ProductEditionImpl SE = new ProductEditionImpl(new Long(2), "SE", "Standard Edition", 2,
                                                                      true, true, CUSTOMER_SUPPORT_EMAIL);
   public static final ProductEditionImpl DE = new ProductEditionImpl(new Long(6), "DE", "Developer Edition", 2,
                                                                      false, false, CUSTOMER_SUPPORT_EMAIL);
   public static final ProductEditionImpl PE = new ProductEditionImpl(new Long(3), "PE", "Professional Edition", 4,
                                                                      false, false, CUSTOMER_SUPPORT_EMAIL);
   public static final ProductEditionImpl EmbEd = new ProductEditionImpl(new Long(4), "EmbEd", "Embedded Edition", 8,
                                                                         false, false, CUSTOMER_SUPPORT_EMAIL);
   public static final ProductEditionImpl EE = new ProductEditionImpl(new Long(5), "EE", "Enterprise Edition", 16,
                                                                      false, false, CUSTOMER_SUPPORT_EMAIL);

   public static final ProductEditionImpl EmbEE = new ProductEditionImpl(new Long(7), "EmbEE", "Embedded Enterprise Edition", 64,
                                                                         false, false, CUSTOMER_SUPPORT_EMAIL);

   /**
    * Unlike the other constructor, this one does not register the edition in _editionByShortName.
    */
   private ProductEditionImpl() {
   }

   private ProductEditionImpl(Long id, String shortName, String longName, long bitMask,
                              boolean templatesEncrypted, boolean macrosEncrypted,
                              String supportEmail) {
      _id = id;
      _shortName = shortName;
      _longName = longName;
      _bitMask = bitMask;
      _templatesEncrypted = templatesEncrypted;
      _macrosEncrypted = macrosEncrypted;
      _supportEmail = supportEmail;
      _editionByShortName.put(_shortName, this);
   }

   /**
    * Follows the map's value order, which the HashMap does not fix, and includes DE.
    */
   public static ProductEdition[] getAll() {
      Collection editions = _editionByShortName.values();
      return (ProductEdition[]) (ProductEdition[]) editions.toArray(new ProductEdition[editions.size()]);
   }

   /**
    * Returns null for a null or unknown short name.
    */
   public static ProductEditionImpl get(String shortName) {
      ProductEditionImpl poseidonEdition = shortName == null ? null : (ProductEditionImpl) _editionByShortName.get(shortName);
      return poseidonEdition;
   }

   /**
    * Collects every edition whose mask shares a bit with editionsMask, leaving out DE, then sorts
    * by mask. For example, 6 (2|4) gives SE and PE, and 0 gives an empty array.
    */
   public static ProductEditionImpl[] get(long editionsMask) {
      List editionList = CollectionFactory.createArrayList();
      Collection allEditions = _editionByShortName.values();
      Iterator iterator = allEditions.iterator();
      while (iterator.hasNext()) {
         ProductEditionImpl edition = (ProductEditionImpl) iterator.next();

         //skip the Developer Edition
         if ((editionsMask & edition.getBitMask()) != 0L && !"DE".equals(edition._shortName)) {
            editionList.add(edition);
         }
      }

      Collections.sort(editionList);
      ProductEditionImpl[] editions = (ProductEditionImpl[]) editionList.toArray(
            new ProductEditionImpl[editionList.size()]);
      return editions;
   }


   /**
    * A null argument counts as smaller, so this edition sorts after it.
    */
   public int compareTo(ProductEditionImpl o) {
      if (o == null) {
         return 1;
      }
      return CommonUtils.compare(_bitMask, o.getBitMask());
   }

   public String getShortName() {
      return _shortName;
   }

   private void setShortName(String shortName) {
      _shortName = shortName;
   }

   public String getLongName() {
      return _longName;
   }

   private void setLongName(String longName) {
      _longName = longName;
   }

   public long getBitMask() {
      return _bitMask;
   }

   private void setBitMask(long bitMask) {
      _bitMask = bitMask;
   }

   public boolean isTemplatesEncrypted() {
      return _templatesEncrypted;
   }

   private void setTemplatesEncrypted(boolean templatesEncrypted) {
      _templatesEncrypted = templatesEncrypted;
   }

   public boolean isMacrosEncrypted() {
      return _macrosEncrypted;
   }

   private void setMacrosEncrypted(boolean macrosEncrypted) {
      _macrosEncrypted = macrosEncrypted;
   }

   public String toString() {
      return _shortName;
   }

   public String getSupportEmail() {
      return _supportEmail;
   }

   private void setSupportEmail(String email) {
      _supportEmail = email;
   }

   public Long getId() {
      return _id;
   }

   private void setId(Long id) {
      _id = id;
   }

   /**
    * Equal when the bitmasks compare as 0, so SE equals DE. Any ProductEdition that passes the
    * instanceof test is cast to ProductEditionImpl.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof ProductEdition)) {
         return false;
      }

      ProductEditionImpl compareWith = (ProductEditionImpl) o;

      int i = compareTo(compareWith);
      if (i != 0) {
         return false;
      }

      return true;
   }

   public int hashCode() {
      return  _shortName.hashCode();
   }

   /**
    * Only EE returns true.
    */
   public boolean isTeamAware() {
      return "EE".equals(_shortName);
   }

   public boolean isConcurrentLicenseEnabled() {
      // True for PE, EE, EmbEE and EmbEd; false for CE, SE and DE.
      return "PE".equals(_shortName) ||
            "EE".equals(_shortName) ||
            "EmbEE".equals(_shortName) ||
            "EmbEd".equals(_shortName);
   }

   public boolean isEvaluationPeriodEnabled() {
      // Follows isTeamAware, so only EE has an evaluation period.
      return isTeamAware();
   }

   /**
    * A null fails the instanceof test, so it throws ClassCastException here instead of returning 1
    * as the typed overload does.
    */
   public int compareTo(Object compareTo) {
      if (!(compareTo instanceof ProductEdition)) {
         throw new ClassCastException("Method needs a ProductEdition as argument");
      }

      int returnValue = compareTo((ProductEditionImpl) compareTo);
      return returnValue;
   }

}
