/*
 * Holds the resource identifiers for the repository browser's text and the calls that register and
 * unregister their bundle. Each ResourceId pairs the shared bundle name with one key. add()
 * registers this class under that name through the inherited add, and remove() unregisters it by
 * the same name.
 */
package com.belvidex.poseidon.repobrowser;

import com.belvidex.openapi.swingx.ResourceBundle;
import com.belvidex.openapi.swingx.ResourceId;

public class RepositoryBrowserResourceBundle extends ResourceBundle
{

  /**
   * Taken from this class through the inherited getName, so add(), remove() and every id below use
   * one name.
   */
  public static final String BUNDLE = getName(RepositoryBrowserResourceBundle.class);

  public static void add()
  {
    add(BUNDLE, RepositoryBrowserResourceBundle.class);
  }

  public static void remove()
  {
    remove(BUNDLE);
  }
  
  /**
   * Static fields initialize in textual order, so BUNDLE must stay declared above these ids or
   * they would receive null.
   */
  public static final ResourceId ExpandAll = new ResourceId(BUNDLE, "ExpandAll");
  public static final ResourceId CollapseAll = new ResourceId(BUNDLE, "CollapseAll");
  public static final ResourceId Create = new ResourceId(BUNDLE, "Create");
  public static final ResourceId Delete = new ResourceId(BUNDLE, "Delete");
  public static final ResourceId RemoveStereotype = new ResourceId(BUNDLE, "RemoveStereotype");
  public static final ResourceId DeleteStereotype = new ResourceId(BUNDLE, "DeleteStereotype");
  /**
   * The key is "Ok", not the field name.
   */
  public static final ResourceId OK = new ResourceId(BUNDLE, "Ok");
  public static final ResourceId Cancel = new ResourceId(BUNDLE, "Cancel");
  public static final ResourceId Apply = new ResourceId(BUNDLE, "Apply");
  public static final ResourceId Revert = new ResourceId(BUNDLE, "Revert");
  public static final ResourceId DirectErrors = new ResourceId(BUNDLE, "DirectErrors");
  public static final ResourceId IndirectErrors = new ResourceId(BUNDLE, "IndirectErrors");
  public static final ResourceId Attributes = new ResourceId(BUNDLE, "Attributes");
  public static final ResourceId References = new ResourceId(BUNDLE, "References");
  public static final ResourceId Stereotypes = new ResourceId(BUNDLE, "Stereotypes");
  public static final ResourceId Model = new ResourceId(BUNDLE, "Model");
  public static final ResourceId Doc = new ResourceId(BUNDLE, "Doc");
  public static final ResourceId Errors = new ResourceId(BUNDLE, "Errors");
  public static final ResourceId MetaclassHierarchyFor = new ResourceId(BUNDLE, "MetaclassHierarchyFor");
  /**
   * The field is OpenDiagram but the key is "Open".
   */
  public static final ResourceId OpenDiagram = new ResourceId(BUNDLE, "Open");
}
