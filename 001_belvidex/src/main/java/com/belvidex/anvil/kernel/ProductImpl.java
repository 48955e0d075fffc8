/*
 * Describes a product by name, edition, version, an optional key version and two notification
 * emails, plus a numeric id. Products are ordered by name, then key version, then edition, then
 * version, and equals is true exactly when that comparison gives 0. isModule treats any name other
 * than the four known application names as a module.
 */
package com.belvidex.anvil.kernel;

import com.belvidex.poseidon.util.Product;
import com.belvidex.poseidon.util.ProductEdition;
import com.belvidex.poseidon.util.ProductVersion;

import java.io.Serializable;

public class ProductImpl implements Serializable, Comparable, Product {

   static final long serialVersionUID = -842983004340502578L;



   /** name of Poseidon */
   public static final String POSEIDON_NAME = "Poseidon";

   /** name of Poseidon Enterprise Edition */
   public static final String ENTERPRISE_EDITION_NAME = "EnterpriseEditionServer";

   /** name of Apollo */
   public static final String APOLLO_NAME = "Apollo";

   /** name of Poseidon Concurrent License Server */
   public static final String CONCURRENT_SERVER_APPLICATION_NAME = "FloatingLicenseServer";

   /**
    * Left out of compareTo, equals and hashCode.
    */
   private Long _id;

   private String _name;

   private ProductEditionImpl _edition;

   private ProductVersion _version;

   /**
    * Only the private setter assigns this, so it stays null for any product built by the
    * constructors, and hasKey returns false.
    */
   private Integer _keyVersion;

   private String _notificationEmailEvaluation;

   private String _notificationEmailOrder;


   /**
    * Leaves name and version null, so they must be set before compareTo or hashCode, which
    * dereference both.
    */
   protected ProductImpl() {
   }


   /**
    * A product e.g. Poseidon, Apollo, etc.
    * @param name    product name, should not be null.
    * @param edition product edition like CE, PE, etc.
    * @param version product version, should not be null.
    */
   public ProductImpl(String name, ProductEditionImpl edition, ProductVersion version) {

      if (name==null) {
         throw new IllegalArgumentException("Argument: name should not be null.");
      }
      if (version==null) {
         throw new IllegalArgumentException("Argument: version should not be null.");
      }

      _version = version;
      _name = name;
      _edition = edition;
   }

   public ProductVersion getVersion() {
      return _version;
   }

   public void setVersion(ProductVersion productVersion) {
      if (productVersion==null) {
         throw new IllegalArgumentException("The productVersion should not be null");
      }
      _version = productVersion;
   }

   public String getName() {
      return _name;
   }

   public void setName(String name) {
      if (name==null) {
         throw new IllegalArgumentException("Argument name should not be null!");
      }
      _name = name;
   }

   public ProductEdition getEdition() {
      return _edition;
   }

   public void setEdition(ProductEditionImpl edition) {
      _edition = edition;
   }

   public Integer getKeyVersion() {
      return _keyVersion;
   }

   private void setKeyVersion(Integer keyVersion) {
      _keyVersion = keyVersion;
   }

   public String getNotificationEmailEvaluation() {
      return _notificationEmailEvaluation;
   }

   public void setNotificationEmailEvaluation(String notificationEmailEvaluation) {
      _notificationEmailEvaluation = notificationEmailEvaluation;
   }

   public String getNotificationEmailOrder() {
      return _notificationEmailOrder;
   }

   public void setNotificationEmailOrder(String notificationEmailOrder) {
      _notificationEmailOrder = notificationEmailOrder;
   }

   public Long getId() {
      return _id;
   }

   public void setId(Long id) {
      _id = id;
   }

   /**
    * Uses compareTo, so the id and the notification emails do not affect equality.
    */
   public boolean equals(Object o) {
      if (this == o) {
         return true;
      }
      if (!(o instanceof ProductImpl)) {
         return false;
      }

      int comparisionResult = compareTo(o);
      return comparisionResult == 0;
   }

   public int hashCode() {
      int result;
      result = _version.hashCode();
      result = 29 * result + _name.hashCode();
      // A null edition adds 0; name and version are dereferenced directly, since the checked
      // constructor and setters keep them non-null.
      result = 29 * result + (_edition != null ? _edition.hashCode() : 0);
      return result;
   }


   public boolean isModule() {
      return isModule(_name);
   }


   public boolean hasKey() {
      return _keyVersion != null;
   }


   /**
    * Compares by exact string. For example, "Apollo" gives false, while "apollo", any other name
    * and null give true.
    */
   public static boolean isModule(String name) {
      boolean isApollo = APOLLO_NAME.equals(name);
      boolean isPoseidon = POSEIDON_NAME.equals(name);
      boolean isEnterprise = ENTERPRISE_EDITION_NAME.equals(name);
      boolean isConcurrentLicense = CONCURRENT_SERVER_APPLICATION_NAME.equals(name);

      // if we don't know any product name, we assume it is a module
      boolean result = !isPoseidon && !isEnterprise && !isConcurrentLicense && !isApollo;
      return result;
   }


   /**
    * Casts without checking, so an argument that is not a ProductImpl causes a ClassCastException.
    * The name decides first, and each later step runs only when the earlier ones compare as 0.
    */
   public int compareTo(Object o) {
      ProductImpl compareWith = (ProductImpl) o;

      int result;

      result = _name.compareTo(compareWith._name);

      if (result == 0) {
          result = compareKeyVersions(compareWith);
          if (result == 0) {
             result = compareEditions(compareWith);
             if (result == 0) {
                result = _version.compareTo(compareWith._version);
             }
          }
      }

      return result;
   }


   /**
    * A product without an edition sorts after one that has one; two null editions compare as 0,
    * and two present editions compare by bitmask.
    */
   private int compareEditions(ProductImpl compareWith) {
      int result;
      if (_edition == null && compareWith._edition != null) {
         result = 1;
      }
      else {
         if (_edition != null && compareWith._edition == null) {
            result = -1;
         }
         else {
            if (_edition == null && compareWith._edition == null) {
               result = 0;
            }
            else {
               result = _edition.compareTo(compareWith._edition);
            }
         }
      }
      return result;
   }

   /**
    * As with editions, a product without a key version sorts after one that has one, for example
    * null against 3 gives 1.
    */
   private int compareKeyVersions(ProductImpl compareWith) {
      int result;
      if (_keyVersion == null && compareWith._keyVersion != null) {
         result = 1;
      }
      else {
         if (_keyVersion != null && compareWith._keyVersion == null) {
            result = -1;
         }
         else {
            if (_keyVersion == null && compareWith._keyVersion == null) {
               result = 0;
            }
            else {
               result = _keyVersion.compareTo(compareWith._keyVersion);
            }
         }
      }
      return result;
   }


   public String toString() {
      // The edition shows as its short name, since ProductEditionImpl.toString returns that.
      return "ProductImpl{" + "\n\t_id=" + _id + ",\n\t_name='" + _name + "'" + ",\n\t_edition=" + _edition + ",\n\t_version=" + _version +
             ",\n\t_keyVersion=" + _keyVersion + ",\n\t_notificationEmailEvaluation='" + _notificationEmailEvaluation + "'" +
             ",\n\t_notificationEmailOrder='" + _notificationEmailOrder + "'" + "\n}";
   }

}
