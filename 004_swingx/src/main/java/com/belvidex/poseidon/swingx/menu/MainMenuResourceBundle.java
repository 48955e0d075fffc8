/*
 * Defines a set of public constant ResourceId values, each pairing one computed bundle name with a
 * string key, plus two static methods that hand that same bundle name to the inherited add and
 * remove calls. All constants and both methods share the single BUNDLE value, which is computed
 * once during class initialization, before any constant is built. The constants are created at
 * initialization whether or not add has been called, and calling remove cannot discard them
 * because they are final fields. Every key literal here equals its field's name, and no key
 * repeats.
 */
package com.belvidex.poseidon.swingx.menu;

import com.belvidex.openapi.swingx.ResourceBundle;
import com.belvidex.openapi.swingx.ResourceId;

/**
 * Extends ResourceBundle so that getName, add and remove can be called unqualified from static
 * code; since they are used from static contexts they must be static members inherited from the
 * superclass. The class adds no instance state or instance methods, only static members.
 */
public class MainMenuResourceBundle extends ResourceBundle
{
  /**
   * Static initializers run in textual order, so this field must stay above every ResourceId
   * field. If it were moved below them, each constructor call would receive null instead of the
   * computed name. The value is computed once per loading of the class and then reused by add,
   * remove and every constant.
   */
  private static final String BUNDLE = getName(MainMenuResourceBundle.class);

  /**
   * Passes the shared bundle name together with this class literal to the inherited add. Calling
   * it triggers class initialization if no constant has been touched yet, so BUNDLE is always set
   * by the time the call runs. What a repeated call does is decided by the inherited method, not
   * here.
   */
  public static void add()
  {
    add(BUNDLE,MainMenuResourceBundle.class);
  }
  
  /**
   * Counterpart to add, but it passes only the bundle name, so it depends on BUNDLE being the same
   * value add used. Because the field is final and assigned once, the two calls always agree
   * within one loaded class. The ResourceId constants stay reachable after this call.
   */
  public static void remove()
  {
    remove(BUNDLE);
  }
  
  /**
   * Each constant is built from BUNDLE and a literal key. The literal, not the Java field name, is
   * what goes into the ResourceId, so renaming a field keeps its key, while editing the literal
   * changes which entry it names. For example, File is built from BUNDLE and the key "File".
   */
  public static final ResourceId File = new ResourceId(BUNDLE,"File"); 
  public static final ResourceId Edit = new ResourceId(BUNDLE,"Edit");
  public static final ResourceId Tools = new ResourceId(BUNDLE,"Tools");
  public static final ResourceId View = new ResourceId(BUNDLE,"View");
  
  /**
   * These keys differ from File, Edit, Tools and View only by a leading E, so they are distinct
   * keys even though the field names look related. Swapping EFile for File in calling code would
   * name a different entry under the same bundle.
   */
  public static final ResourceId EFile = new ResourceId(BUNDLE,"EFile"); 
  public static final ResourceId EEdit = new ResourceId(BUNDLE,"EEdit");
  public static final ResourceId ETools = new ResourceId(BUNDLE,"ETools");
  public static final ResourceId EView = new ResourceId(BUNDLE,"EView");

  /**
   * The fields are public static final but not compile-time constants. A reference such as
   * MainMenuResourceBundle.Create from another class therefore triggers initialization of this
   * whole class, which builds every constant in the order written, starting after BUNDLE.
   */
  public static final ResourceId Create = new ResourceId(BUNDLE,"Create");
  public static final ResourceId Align = new ResourceId(BUNDLE,"Align");
  public static final ResourceId Extra = new ResourceId(BUNDLE,"Extra");

  public static final ResourceId Help = new ResourceId(BUNDLE,"Help");

  public static final ResourceId Window = new ResourceId(BUNDLE,"Window");

  // Open
  public static final ResourceId Open = new ResourceId(BUNDLE,"Open");
  public static final ResourceId OpenNewWindow = new ResourceId(BUNDLE,"OpenNewWindow");
  public static final ResourceId OpenNewTab = new ResourceId(BUNDLE,"OpenNewTab");
	public static final ResourceId FullScreen = new ResourceId(BUNDLE,"FullScreen");
  	public static final ResourceId OpenClipboardDiagram = new ResourceId(BUNDLE,"OpenClipboardDiagram");
  	/**
  	 * The extra spaces and tabs before the equals signs in this group are layout only. The key is
  	 * still exactly the quoted literal, with no surrounding whitespace.
  	 */
  	public static final ResourceId CreateXMLRepository	= new ResourceId(BUNDLE,"CreateXMLRepository");
  	public static final ResourceId OpenXMLRepository    = new ResourceId(BUNDLE,"OpenXMLRepository");
  	public static final ResourceId OpenLocalDBRepository= new ResourceId(BUNDLE,"OpenLocalDBRepository");
	public static final ResourceId OpenRemoteDBRepository= new ResourceId(BUNDLE,"OpenRemoteDBRepository");
  public static final ResourceId OpenLast = new ResourceId(BUNDLE,"OpenLast");
  public static final ResourceId Save = new ResourceId(BUNDLE,"Save");

  // Open Recent
  public static final ResourceId OpenRecent = new ResourceId(BUNDLE,"OpenRecent");
  // Save As + Save To
  public static final ResourceId SaveAs = new ResourceId(BUNDLE,"SaveAs");
  public static final ResourceId SaveTo = new ResourceId(BUNDLE,"SaveTo");

  // Maintenance
  public static final ResourceId Maintenance = new ResourceId(BUNDLE,"Maintenance");
  public static final ResourceId Refresh = new ResourceId(BUNDLE,"Refresh");
  public static final ResourceId Collect = new ResourceId(BUNDLE,"Collect");
  public static final ResourceId Browser = new ResourceId(BUNDLE,"Browser");
  public static final ResourceId OpenBrowser = new ResourceId(BUNDLE,"OpenBrowser");
  
  public static final ResourceId ImportExport = new ResourceId(BUNDLE,"ImportExport");
  public static final ResourceId ExportSelection = new ResourceId(BUNDLE,"ExportSelection");
  public static final ResourceId ImportModel = new ResourceId(BUNDLE,"ImportModel");
  public static final ResourceId Exit = new ResourceId(BUNDLE,"Exit");

  public static final ResourceId UndoRedo = new ResourceId(BUNDLE,"UndoRedo");
  public static final ResourceId Undo = new ResourceId(BUNDLE,"Undo");
  public static final ResourceId Redo = new ResourceId(BUNDLE,"Redo");

  public static final ResourceId HTML = new ResourceId(BUNDLE,"HTML");

  public static final ResourceId HTMLDocumentation = new ResourceId(BUNDLE,"HTMLDocumentation");
  
  public static final ResourceId Util = new ResourceId(BUNDLE,"Util");
  public static final ResourceId Language = new ResourceId(BUNDLE,"Language");
  public static final ResourceId English = new ResourceId(BUNDLE,"English");
  public static final ResourceId German = new ResourceId(BUNDLE,"German");

  /**
   * HelpMenu and Help (declared earlier) are separate keys. Each constant names its own entry even
   * when two names suggest the same menu item.
   */
  public static final ResourceId HelpMenu = new ResourceId(BUNDLE,"HelpMenu");
  public static final ResourceId About = new ResourceId(BUNDLE,"About");
  public static final ResourceId Contents = new ResourceId(BUNDLE,"Contents");

  // Check:
  public static final ResourceId EChecking = new ResourceId(BUNDLE,"EChecking");
  public static final ResourceId ClearErrors = new ResourceId(BUNDLE,"ClearErrors");
  public static final ResourceId HideErrors = new ResourceId(BUNDLE,"HideErrors");
  /**
   * Inside this class, a simple name Error used where a variable is allowed resolves to this field
   * rather than to java.lang.Error. Code added here that needs the exception type in such a
   * context must write java.lang.Error.
   */
  public static final ResourceId Error = new ResourceId(BUNDLE,"Error");
  public static final ResourceId CheckCurrentPackage = new ResourceId(BUNDLE,"CheckCurrentPackage");
  public static final ResourceId CheckAll = new ResourceId(BUNDLE,"CheckAll");

  public static final ResourceId Preferences = new ResourceId(BUNDLE,"Preferences");

  public static final ResourceId EditEnvironmentPreferences = new ResourceId(BUNDLE,"EditEnvironmentPreferences");
  public static final ResourceId ImportModelPreferences     = new ResourceId(BUNDLE,"ImportModelPreferences");
  public static final ResourceId ExportModelPreferences     = new ResourceId(BUNDLE,"ExportModelPreferences");
  public static final ResourceId EditVariables              = new ResourceId(BUNDLE,"EditVariables");
  public static final ResourceId ImportVariablePreferences  = new ResourceId(BUNDLE,"ImportVariablePreferences");
  public static final ResourceId ExportVariablePreferences  = new ResourceId(BUNDLE,"ExportVariablePreferences");
  
  
  public static final ResourceId Clipboard = new ResourceId(BUNDLE,"Clipboard");
  
  /**
   * Navigation here and Navigate further down are different literals and so different keys. Choose
   * the field whose literal matches the entry you intend.
   */
  public static final ResourceId Navigation = new ResourceId(BUNDLE,"Navigation");
  /**
   * Keys are ordinary strings and may contain digits, as in "Zoom100". Nothing here restricts the
   * characters of a key; any constraint would come from ResourceId or the bundle content.
   */
  public static final ResourceId Zoom100=new ResourceId(BUNDLE,"Zoom100");
  public static final ResourceId ZoomToFit=new ResourceId(BUNDLE,"ZoomToFit");


  public static final ResourceId EObject = new ResourceId(BUNDLE,"EObject");
  public static final ResourceId Operations = new ResourceId(BUNDLE,"Operations");
  public static final ResourceId Cut = new ResourceId(BUNDLE,"Cut");
  public static final ResourceId Copy = new ResourceId(BUNDLE,"Copy");
  public static final ResourceId Paste = new ResourceId(BUNDLE,"Paste");
  public static final ResourceId Delete = new ResourceId(BUNDLE,"Delete");
  public static final ResourceId DeleteSubjects = new ResourceId(BUNDLE,"DeleteSubjects");
  public static final ResourceId SelectAll = new ResourceId(BUNDLE,"SelectAll");

  // Navigation
  public static final ResourceId OpenParent = new ResourceId(BUNDLE,"OpenParent");
  public static final ResourceId OpenParentInNewTab = new ResourceId(BUNDLE,"OpenParentInNewTab");
  public static final ResourceId OpenCurrentInNewTab = new ResourceId(BUNDLE,"OpenCurrentInNewTab");
  public static final ResourceId LocateElementsHere = new ResourceId(BUNDLE,"LocateElementsHere");

  // *** Project Section ***
  public static final ResourceId ProjectSection    = new ResourceId(BUNDLE,"ProjectSection");
  public static final ResourceId NewProject        = new ResourceId(BUNDLE,"NewProject");
  public static final ResourceId OpenProject       = new ResourceId(BUNDLE,"OpenProject");
  public static final ResourceId SaveProject       = new ResourceId(BUNDLE,"SaveProject");
  public static final ResourceId SaveProjectAs     = new ResourceId(BUNDLE,"SaveProjectAs");

  // *** Server Section ***
  public static final ResourceId Server            = new ResourceId(BUNDLE,"Server");
  public static final ResourceId ConnectToServer   = new ResourceId(BUNDLE,"ConnectToServer");

  // *** Database ***
  public static final ResourceId Database          = new ResourceId(BUNDLE,"Database");
  /**
   * Like every constant in this class, this one uses the same BUNDLE. All keys therefore live in
   * one namespace, and each new key must differ from all existing literals to avoid two fields
   * carrying the same pair.
   */
  public static final ResourceId GarbageCollectOnServer = new ResourceId(BUNDLE,"GarbageCollectOnServer");


  // *** Print ***************
  public static final ResourceId Print                  = new ResourceId(BUNDLE,"Print");
  public static final ResourceId PrintCurrentDiagram    = new ResourceId(BUNDLE,"PrintCurrentDiagram");
  public static final ResourceId PrintPreview            = new ResourceId(BUNDLE,"PrintPreview");

  // *** Import ***
  public static final ResourceId Import                 = new ResourceId(BUNDLE,"Import");
  public static final ResourceId ImportModelIntoCurrentPackage = new ResourceId(BUNDLE,"ImportModelIntoCurrentPackage");

  // *** Export ***
  public static final ResourceId Export                 = new ResourceId(BUNDLE,"Export");
  public static final ResourceId ExportAsEcore          = new ResourceId(BUNDLE,"ExportAsEcore");
  public static final ResourceId ExportAsGraphic        = new ResourceId(BUNDLE,"ExportAsGraphic");

  public static final ResourceId RefreshFromServer         = new ResourceId(BUNDLE,"RefreshFromServer");

  // *** PasteAsNewElement ***
  public static final ResourceId PasteAsNewElement                = new ResourceId(BUNDLE,"PasteAsNewElement");
  public static final ResourceId PasteAsFurtherRepresentation     = new ResourceId(BUNDLE,"PasteAsFurtherRepresentation");

  public static final ResourceId CloneDiagram                     = new ResourceId(BUNDLE,"CloneDiagram");


  public static final ResourceId InvertSelection    = new ResourceId(BUNDLE,"InvertSelection");

  // *** Search ****
  public static final ResourceId Search            = new ResourceId(BUNDLE,"Search");
  /**
   * The field Remove and the static method remove do not clash. Java is case-sensitive, and fields
   * and methods occupy separate namespaces. The same holds for the field Add and the method add.
   */
  public static final ResourceId Remove            = new ResourceId(BUNDLE,"Remove");

  // settings
  public static final ResourceId Settings          = new ResourceId(BUNDLE,"Settings");

  public static final ResourceId ModelBrowser      = new ResourceId(BUNDLE,"ModelBrowser");

  public static final ResourceId ShowGrid          = new ResourceId(BUNDLE,"ShowGrid");
  public static final ResourceId SnapToGrid        = new ResourceId(BUNDLE,"SnapToGrid");

  public static final ResourceId ShowHideRapidButtons= new ResourceId(BUNDLE,"ShowHideRapidButtons");

  public static final ResourceId Autolayout        = new ResourceId(BUNDLE,"Autolayout");
  public static final ResourceId ConfigureAutolayout = new ResourceId(BUNDLE,"ConfigureAutolayout");

  public static final ResourceId Generate          = new ResourceId(BUNDLE,"Generate");

  public static final ResourceId LicenseManager    = new ResourceId(BUNDLE,"LicenseManager");
  public static final ResourceId Purchase          = new ResourceId(BUNDLE,"Purchase");
  public static final ResourceId AboutPoseidon     = new ResourceId(BUNDLE,"AboutPoseidon");

  public static final ResourceId OpenDefaultExample= new ResourceId(BUNDLE,"OpenDefaultExample");

  public static final ResourceId OpenUsersGuide    = new ResourceId(BUNDLE,"OpenUsersGuide");
  public static final ResourceId OpenFAQs          = new ResourceId(BUNDLE,"OpenFAQs");
  public static final ResourceId SendSupportRequest= new ResourceId(BUNDLE,"SendSupportRequest");

  public static final ResourceId FindElement = new ResourceId(BUNDLE,"FindElement");
  public static final ResourceId QuickSearch = new ResourceId(BUNDLE,"QuickSearch");


  /**
   * This group follows the same pattern: one literal per field, all sharing BUNDLE. Adding another
   * diagram entry means adding a field with a new unique literal anywhere below BUNDLE.
   */
  public static final ResourceId NewClassDiagram     = new ResourceId(BUNDLE,"NewClassDiagram");
  public static final ResourceId NewPackageDiagram   = new ResourceId(BUNDLE,"NewPackageDiagram");
  public static final ResourceId NewUseCaseDiagram   = new ResourceId(BUNDLE,"NewUseCaseDiagram");
  public static final ResourceId NewStateDiagram     = new ResourceId(BUNDLE,"NewStateDiagram");
  public static final ResourceId NewActivityDiagram  = new ResourceId(BUNDLE,"NewActivityDiagram");
  public static final ResourceId NewCollaborationDiagram = new ResourceId(BUNDLE,"NewCollaborationDiagram");
  public static final ResourceId NewSequenceDiagram  = new ResourceId(BUNDLE,"NewSequenceDiagram");
  public static final ResourceId NewComponentDiagram  = new ResourceId(BUNDLE,"NewComponentDiagram");
  public static final ResourceId NewDeploymentDiagram  = new ResourceId(BUNDLE,"NewDeploymentDiagram");


  public static final ResourceId DeleteFromModel    = new ResourceId(BUNDLE,"DeleteFromModel");
  public static final ResourceId RemoveFromDiagram = new ResourceId(BUNDLE, "RemoveFromDiagram");

  public static final ResourceId Visibility = new ResourceId(BUNDLE,"Visibility");

  public static final ResourceId BackgroundColor= new ResourceId(BUNDLE,"BackgroundColor");
  public static final ResourceId LineColor= new ResourceId(BUNDLE,"LineColor");
  public static final ResourceId FontColor= new ResourceId(BUNDLE,"FontColor");

  // *** Menu Add ***
  public static final ResourceId Add                      = new ResourceId(BUNDLE,"Add");

  /**
   * Show, Hide, ShowAll and HideAll are four separate keys. A combined show-or-hide entry would
   * need its own literal, as ShowHideRapidButtons has, rather than reusing these.
   */
  public static final ResourceId Show                      = new ResourceId(BUNDLE,"Show");
  public static final ResourceId Hide                      = new ResourceId(BUNDLE,"Hide");
  public static final ResourceId Style                     = new ResourceId(BUNDLE,"Style");

  public static final ResourceId Navigate                      = new ResourceId(BUNDLE,"Navigate");
  public static final ResourceId HideAll                   = new ResourceId(BUNDLE,"HideAll");
  public static final ResourceId ShowAll                   = new ResourceId(BUNDLE,"ShowAll");

  public static final ResourceId OpenSubdiagram                   = new ResourceId(BUNDLE,"OpenSubdiagram");

  public static final ResourceId Guard                   = new ResourceId(BUNDLE,"Guard");
  public static final ResourceId Effect                   = new ResourceId(BUNDLE,"Effect");
  public static final ResourceId Trigger                   = new ResourceId(BUNDLE,"Trigger");
  public static final ResourceId Owner                   = new ResourceId(BUNDLE,"Owner");
  public static final ResourceId Stereotype                   = new ResourceId(BUNDLE,"Stereotype");
  public static final ResourceId Attributes                   = new ResourceId(BUNDLE,"Attributes");

  /**
   * The Hide-prefixed keys in these groups are independent of Hide and of the unprefixed keys such
   * as Owner or Attributes. Each one is looked up only through its own literal.
   */
  public static final ResourceId HideOwner                   = new ResourceId(BUNDLE,"HideOwner");
  public static final ResourceId HideContents                 = new ResourceId(BUNDLE,"HideContents");

  public static final ResourceId HideAttributes                 = new ResourceId(BUNDLE,"HideAttributes");
  public static final ResourceId HideOperations                 = new ResourceId(BUNDLE,"HideOperations");
  public static final ResourceId HideStereotypes                 = new ResourceId(BUNDLE,"HideStereotypes");

  public static final ResourceId Directed                 = new ResourceId(BUNDLE,"Directed");

  public static final ResourceId Properties               = new ResourceId(BUNDLE,"Properties");

  // *** Compartments ***
  public static final ResourceId Compartments               = new ResourceId(BUNDLE,"Compartments");
  /**
   * AddCompartment and Compartments are separate keys from Add. A shared word in a name does not
   * link constants; only identical literals would.
   */
  public static final ResourceId AddCompartment            = new ResourceId(BUNDLE,"AddCompartment");


  /**
   * New constants can be appended after this one or placed anywhere after BUNDLE. Declaration
   * order among the ResourceId fields does not matter, since each depends only on BUNDLE and its
   * own literal.
   */
  public static final ResourceId SimpleAdd                = new ResourceId(BUNDLE,"SimpleAdd");

}
