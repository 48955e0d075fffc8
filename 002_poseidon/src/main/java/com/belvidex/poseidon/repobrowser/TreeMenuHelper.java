/*
 * Answers which EClasses may be created under a given parent EClass by looking them up in a static
 * map shared by every instance, through one lazily built CustomTreeMenuHelper from getInstance.
 */
package com.belvidex.poseidon.repobrowser;

import com.belvidex.poseidon.custom.repobrowser.CustomTreeMenuHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;

public abstract class TreeMenuHelper
{
   private static TreeMenuHelper instance = null;

   protected final static Map<EClass, List<EClass>> MAPPINGS = new HashMap<EClass, List<EClass>>();

   protected TreeMenuHelper()
   {
   }

   public static TreeMenuHelper getInstance()
   {
      if (instance == null)
      {
         instance = new CustomTreeMenuHelper();
      }
      return instance;
   }

   public List<EClass> getClassesAvailableForCreation(EClass parentClass)
   {
      // Yields null when parentClass has no entry.
      return MAPPINGS.get(parentClass);
   }
}
