/*
 * Keeps the license keys of one running product, loads them from key ring files and uses a single
 * shared instance. The constructor reads the configuration directory's ring and then the
 * installation directory's ring. Each key goes through addKeyImpl here, which may reject it or
 * remove existing keys, before the base class stores it. The public add methods save the whole key
 * set after every call. Keys are compared through LicenseKeys.compare against _poseidonProduct.
 */
package com.belvidex.anvil.kernel;

import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseCipherClient;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.locksmith.client.LicenseKeys;
import com.belvidex.poseidon.util.Strings;
import com.belvidex.poseidon.util.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

import org.apache.log4j.Logger;

public final class PoseidonKeyManager extends KeyManagerImpl {

   private static final Logger LOGGER = Logger.getLogger("com.belvidex.locksmith.kernel.PoseidonKeyManager");

   /**
    * Shared by both get overloads; the first call that creates it fixes its directories and
    * product, and later calls get the same object whatever they pass.
    */
   private static PoseidonKeyManager _instance;

   /**
    * Passed to every LicenseKeys.compare call, so whether one key beats another is judged for this
    * product.
    */
   public ProductImpl _poseidonProduct;
   /**
    * Set to false in the constructor and read by readCeKeyFile, which calls restoreCeKey only when
    * it is true.
    */
   public boolean _ceProduct;

   /**
    * @see #get(String, String, ProductImpl)
    */
   public PoseidonKeyManager(String configurationDirectory,
                             String installationDirectory,
                             ProductImpl poseidonProduct) throws LicenseException {
      // The base class gets the configuration directory together with the shared
      // LicenseCipherClient, which readKeyRing later uses through _licenseCipher.
      super(configurationDirectory, LicenseCipherClient.getInstance());

      _poseidonProduct = poseidonProduct;
      _ceProduct = false;

      // Keys from the configuration directory are compared with ignoreVersion true.
      File keyFile = new File(configurationDirectory, getLicenseKeyRingFileName());
      readAndAddKeys(keyFile, true);

      // The installation ring is read second and compared with versions counted; with the
      // two-argument get both paths name the same file, so that file is read twice.
      File installationRingFile = new File(installationDirectory, getLicenseKeyRingFileName());
      readAndAddKeys(installationRingFile, false);

      // A LicenseException from this step is logged and not rethrown, so construction still
      // completes.
      try {
         readCeKeyFile();
      }
      catch (LicenseException e) {
         LOGGER.error(e);
      }

   }

   /**
    * Despite the parameter name, this handles both rings. Any exception, such as a missing or
    * unreadable file, is logged and swallowed, so a failure on the first ring does not stop the
    * second.
    */
   private void readAndAddKeys(File installationRingFile, boolean ignoreVersion) {
      try {
         LicenseKey[] keys = readKeyRing(_licenseCipher, installationRingFile);
         LOGGER.info("Read license-keys from: " + installationRingFile.getAbsolutePath());
         // Neither flag is set, so an incoming key is dropped when an existing key outranks it,
         // and no weaker key is removed.
         addKeys(keys, false, false, ignoreVersion);
      }
      catch (Exception e) {
         LOGGER.error("Unable to add keys contained in: " + installationRingFile.getAbsolutePath(), e);
      }
   }


   /**
    * The configuration directory also serves as the installation directory, so both rings are read
    * from it.
    */
   public static synchronized PoseidonKeyManager get(String configDir, ProductImpl poseidonProduct)
         throws LicenseException {
      if (_instance == null) {
         _instance = new PoseidonKeyManager(configDir, configDir, poseidonProduct);
      }

      return _instance;
   }


   /**
    * @param configDir         the Poseidon's config directory (where it keeps the license keys).
    * @param path              the Poseidon installation directory, where the license key ring file may be placed
    *                          as well. -> PoseidonKeyManager#getLicenseKeyRingFileName()
    * @param poseidonProduct   the PoseidonProduct the active Poseidon is.
    */
   public static PoseidonKeyManager get(String configDir,
                                        String path,
                                        ProductImpl poseidonProduct) throws LicenseException {
      // Checks and sets _instance without the lock that the two-argument overload takes.
      if (_instance == null) {
         _instance = new PoseidonKeyManager(configDir, path, poseidonProduct);
      }

      return _instance;
   }


   /**
    * ONLY FOR TESTING!!!!
    */
   public static void setInstance_TEST_ONLY(PoseidonKeyManager instance) {
      // Replaces the shared instance, so the next call to either get returns it and no new manager
      // is built.
      _instance = instance;
   }

   /**
    * The IOException from restoreCeKey is logged here, while a LicenseException goes to the
    * constructor, which logs it.
    */
   private void readCeKeyFile() throws LicenseException {
      if (_ceProduct) {
         try {
            restoreCeKey();
         }
         catch (IOException e) {
            LOGGER.error(e);
         }
      }
   }

   /**
    * Has no body in this class, so a call does nothing.
    */
   @Override
   public void restoreCeKey() throws IOException, LicenseException {
   }


   public boolean addKeyImpl_TEST_ONLY(LicenseKey key, boolean removeSuperceededKey, boolean addIfSuperceedingKeyExists) {
      // Calls addKeyImpl with ignoreVersion false and does not save.
      return addKeyImpl(key, removeSuperceededKey, addIfSuperceedingKeyExists, false);
   }

   /**
    * Returns false without changing anything when the key has empty RSA text or, unless
    * addIfSuperceedingKeyExists is set, when an existing key outranks it. Otherwise it may remove
    * one weaker key and one non-FINAL equal key, then returns what the base class's addKeyImpl
    * returns.
    */
   boolean addKeyImpl(LicenseKey key,
                      boolean removeSuperceededKey,
                      boolean addIfSuperceedingKeyExists,
                      boolean ignoreVersion) {

      if (Strings.isEmpty(key.getRsaAscii())) {
         return false;
      }

      if (!addIfSuperceedingKeyExists) {
         // find a key that's better than key
         LicenseKey betterKey = findSuperceedingKey(_keys, key, ignoreVersion);
         if (betterKey != null) {
            return false;
         }
      }

      if (removeSuperceededKey) {
         // find a key that's worse than key
         LicenseKey worseKey = findSuperceededKey(_keys, key, ignoreVersion);
         if (worseKey != null) {
            removeKeyImpl(worseKey);
         }
      }

      // An equal key of type FINAL is left in place, and the new key is still passed on to the
      // base class.
      LicenseKey equalKey = findEqualKey(_keys, key, ignoreVersion);
      if (equalKey != null) {
         KeyType keyType = equalKey.getType();
         if (!keyType.equals(KeyType.FINAL)) {
            removeKeyImpl(equalKey);
         }
      }

      boolean successfullyAdded = super.addKeyImpl(key);
      return successfullyAdded;
   }

   /*=================== ADDING KEYS ===================*/

   public boolean addKey(LicenseKey key) throws IOException {
      // addIfSuperceedingKeyExists is true, so the key is added even when a better one is already
      // held; existing keys are not removed.
      boolean returnValue = addKey(key, false, true);
      return returnValue;
   }

   public void addKeys(LicenseKey[] key) throws IOException {
      addKeys(key, false, true);
   }

   private boolean addKey(LicenseKey key,
                          boolean removeSuperceededKey,
                          boolean addIfSuperceedingKeyExists) throws IOException {

      boolean returnValue = addKeyImpl(key, removeSuperceededKey, addIfSuperceedingKeyExists, false);
      // Saves after every call, even when addKeyImpl returned false.
      saveKeys();
      return returnValue;
   }

   private void addKeys(LicenseKey[] keys,
                        boolean removeSuperceededKeys,
                        boolean addIfSuperceedingKeyExists) throws IOException {
      addKeys(keys, removeSuperceededKeys, addIfSuperceedingKeyExists, false);
   }

   private void addKeys(LicenseKey[] keys,
                        boolean removeSuperceededKeys,
                        boolean addIfSuperceedingKeyExists,
                        boolean ignoreVersion) throws IOException {

      // Keys are handled in array order, so a key can be rejected because of one added earlier
      // from the same array. The results are ignored, and the set is saved once, after the loop.
      for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
         addKeyImpl(keys[keyIndex], removeSuperceededKeys, addIfSuperceedingKeyExists, ignoreVersion);
      }

      saveKeys();
   }

   /**
    * Sign 0: an existing key that ranks the same as key.
    */
   private LicenseKey findEqualKey(Collection keys, LicenseKey key, boolean ignoreVersion) {
      return findKeyThatCompares(keys, key, 0, ignoreVersion);
   }

   /**
    * Sign 1: compare(existing, key) is positive, so the existing key ranks above key.
    */
   private LicenseKey findSuperceedingKey(Collection keys, LicenseKey key, boolean ignoreVersion) {
      return findKeyThatCompares(keys, key, 1, ignoreVersion);
   }

   /**
    * Sign -1: the existing key ranks below key.
    */
   private LicenseKey findSuperceededKey(Collection keys, LicenseKey key, boolean ignoreVersion) {
      return findKeyThatCompares(keys, key, -1, ignoreVersion);
   }

   /**
    * Finds a key in keys collection thats compares with sign
    */
   private LicenseKey findKeyThatCompares(Collection keys, LicenseKey key, int sign, boolean ignoreVersion) {
      // Scans in the collection's iteration order and returns the first match, or null if none
      // matches. Keys for which LicenseKeys.comparable is false are skipped without being
      // compared.
      Iterator keyIterator = keys.iterator();
      while (keyIterator.hasNext()) {
         LicenseKey testKey = (LicenseKey) keyIterator.next();
         if (LicenseKeys.comparable(key, testKey)) {
            int i = com.belvidex.locksmith.client.LicenseKeys.compare(testKey, key, _poseidonProduct, ignoreVersion);
            if (Utils.getSign(i) == sign) {
               return testKey;
            }
         }
      }
      return null;
   }

   public String getLicenseKeyRingFileName() {
      // The same fixed name serves for both the configuration and the installation ring.
      return getLicenseRingFileName();
   }

   /**
    * File getter method
    * @return license ring file name
    */
   public static String getLicenseRingFileName() {
      return "license-keys.txt";
   }


    public String getLogPrefix() {
        return "[PoseidonKeyManager] ";
    }

}
