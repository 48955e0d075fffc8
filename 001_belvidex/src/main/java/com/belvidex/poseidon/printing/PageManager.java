/*
 * Keeps the header and footer text templates, their styles and their shown flags for a J2Printer,
 * loads and saves them through the shared Configuration, and fills the printer's header and footer
 * for each page. The constructor hooks printing events: at print start the page count goes into
 * the VariableHelper, and at each page start a row-column page label is set and initPage pushes
 * the templates, after variable substitution, to the printer. Settings live under two key
 * families, current keys and "_default" keys; restoreSettings reads the first with the second as
 * fallback and then removes the first, while storeSettings and setAsDefaults write them back.
 * Templates can also be set as one "left|center|right" string through setHeader and setFooter.
 */
package com.belvidex.poseidon.printing;

import com.belvidex.poseidon.configuration.Configuration;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.PrintingEventHandler;

/**
 * Contains settings related to printing and uses the <code>VariableHelper</code> and the
 * <code>J2Printer</code> to achieve this.
 * 
 */

public class PageManager  {

	/**
	 * Holds the named values (diagram, user, date, page numbers) that initPage substitutes into
	 * templates; init and the print listener set its properties before each initPage call.
	 */
	private VariableHelper _variableHelper = VariableHelper.getInstance();
	
	/**
	 * Keys ending in "_default" hold application-wide defaults written by setAsDefaults;
	 * restoreSettings uses them only as fallbacks when the matching current key is absent.
	 */
	private static final String KEY_PRINT_DEFAULT_HEADER_LEFT = "jboogie/print/header_default_left";
	private static final String KEY_PRINT_DEFAULT_HEADER_CENTER = "jboogie/print/header_default_center";
	private static final String KEY_PRINT_DEFAULT_HEADER_RIGHT = "jboogie/print/header_default_right";
	private static final String KEY_PRINT_DEFAULT_FOOTER_LEFT = "jboogie/print/footer_default_left";
	private static final String KEY_PRINT_DEFAULT_FOOTER_CENTER = "jboogie/print/footer_default_center";
	private static final String KEY_PRINT_DEFAULT_FOOTER_RIGHT = "jboogie/print/footer_default_right";
	/**
	 * Keys without "_default" hold the current settings; storeSettings writes them, and
	 * restoreSettings removes them after reading.
	 */
	private static final String KEY_PRINT_FOOTER_LEFT = "jboogie/print/footer_left";
	private static final String KEY_PRINT_FOOTER_CENTER = "jboogie/print/footer_center";
	private static final String KEY_PRINT_FOOTER_RIGHT= "jboogie/print/footer_right";
	private static final String KEY_PRINT_HEADER_LEFT = "jboogie/print/header_left";
	private static final String KEY_PRINT_HEADER_CENTER= "jboogie/print/header_center";
	private static final String KEY_PRINT_HEADER_RIGHT= "jboogie/print/header_right";
	/**
	 * Both empty, so the constructor's setHeader and setFooter calls leave all six templates as ""
	 * rather than null.
	 */
	private static final String DEFAULT_PRINT_HEADER_VALUE = "";
	private static final String DEFAULT_PRINT_FOOTER_VALUE = "";
	private static final String KEY_FOOTER_STYLE = "jboogie/print/gap_footer_style";
	private static final String KEY_HEADER_STYLE = "jboogie/print/gap_header_style";
	private static final String KEY_HEADER_SHOWN = "jboogie/print/header_shown";
	private static final String KEY_FOOTER_SHOWN = "jboogie/print/footer_shown";
	private static final String KEY_DEFAULT_FOOTER_STYLE = "jboogie/print/gap_footer_style_default";
	private static final String KEY_DEFAULT_HEADER_STYLE = "jboogie/print/gap_header_style_default";
	private static final String KEY_DEFAULT_HEADER_SHOWN = "jboogie/print/header_shown_default";
	private static final String KEY_DEFAULT_FOOTER_SHOWN = "jboogie/print/footer_shown_default";
	/**
	 * Used only when neither the current nor the default shown key exists.
	 */
	private static final boolean DEFAULT_FOOTER_SHOWN = true;
	private static final boolean DEFAULT_HEADER_SHOWN = true;
	
	/**
	 * Leaves _printer null and the templates unset; restoreSettings and initPage dereference
	 * _printer, so they need an instance built by the other constructor.
	 */
	protected PageManager()  {    

	}

	private J2Printer _printer;	
	private String _leftHeaderTemplate;
	private String _centerHeaderTemplate;
	private String _rightHeaderTemplate;
	private String _leftFooterTemplate;
	private String _centerFooterTemplate;
	private String _rightFooterTemplate;

	/**
	 * The pipe is escaped because split takes a regular expression, where a bare "|" is an empty
	 * alternation and would split between every character.
	 */
	private static final String SPLIT_PATTERN = "\\|";

	/**
	 * The literal counterpart of SPLIT_PATTERN, used by getHeader and getFooter so their output
	 * splits back into three parts.
	 */
	private String JOIN_DELIMITER = "|";
	/**
	 * Property names passed to _variableHelper.setProperty; the public constants below wrap each
	 * name as PREFIX + name + POSTFIX, so DATE is "${DATE}".
	 */
	protected static final String _PAGE_NUMBER_LONG = "PAGE_NUMBER_LONG";
	protected static final String _DIAGRAM_NAME = "DIAGRAM_NAME";
	protected static final String _PROJECT_NAME = "PROJECT_NAME";
	protected static final String _USER_NAME = "USER_NAME";
	protected static final String _DATE = "DATE";
	protected static final String _TIME = "TIME";
	protected static final String _PAGE_NUMBER = "PAGE_NUMBER";
	protected static final String _PAGE_COUNT = "PAGE_COUNT";
	private static final String PREFIX = "${";
	private static final String POSTFIX = "}";
	public static final String DATE = PREFIX + _DATE + POSTFIX;
	public static final String TIME = PREFIX + _TIME + POSTFIX;
	public static final String USER_NAME = PREFIX + _USER_NAME + POSTFIX;
	public static final String PROJECT_NAME = PREFIX + _PROJECT_NAME + POSTFIX;
	public static final String DIAGRAM_NAME = PREFIX + _DIAGRAM_NAME + POSTFIX;
	public static final String PAGE_NUMBER = PREFIX + _PAGE_NUMBER + POSTFIX;
	public static final String PAGE_NUMBER_LONG = PREFIX + _PAGE_NUMBER_LONG + POSTFIX;
	public static final String PAGE_COUNT = PREFIX + _PAGE_COUNT + POSTFIX;
	/**
	 * Grid sizes set through setPapersVertical and setPapapersHorizontal; _papersHorizontal is the
	 * divisor in getPageNumber and must be nonzero before the first pageStart event.
	 */
	private int _papersVertical;
	private int _papersHorizontal;
	/**
	 * Only feeds the PAGE_COUNT property in init; printingStart later overwrites that property
	 * with the pageable's own count.
	 */
	private int _numberOfPages;
	private boolean _footerShown;
	private boolean _headerShown;
	/**
	 * Passed straight to the printer's setHeaderStyle and setFooterStyle; initPage sends 0 instead
	 * while the section is hidden.
	 */
	private int _headerStyle;
	private int _footerStyle;
	private static boolean _applicationSettingsRemoved;

	public PageManager(J2Printer printer)  {
		this._printer = printer;
		printer.addPropertyChangeListener(new PrintingEventHandler() {

			public void printingStart() {
				// Takes the count from the printer's pageable at print start, replacing the value
				// init set from _numberOfPages.
				_variableHelper.setProperty(_PAGE_COUNT, String.valueOf(_printer.getPageable().getNumberOfPages()));

			}

			public void pageStart(int page) {
				// Set before initPage so each page's header and footer are substituted with that
				// page's row-column label; re-running initPage per page is what lets the text vary
				// from page to page.
				_variableHelper.setProperty(_PAGE_NUMBER_LONG, PageManager.getPageNumber(page, _papersVertical, _papersHorizontal));
				initPage();
			}
		});
		
		//Default values      
		setHeader(DEFAULT_PRINT_HEADER_VALUE);
		// After these two calls all six templates are "", since splitting "" yields one empty
		// element.
		setFooter(DEFAULT_PRINT_FOOTER_VALUE);


	}
	
	public void restoreSettings() {
		// Each value is looked up in three levels: the current key, then the "_default" key, then
		// a built-in fallback.
		Configuration config = Services.getInstance().getConfiguration();
		
		String defaultLeftHeader = config.getString(KEY_PRINT_DEFAULT_HEADER_LEFT, "");
		String defaultCenterHeader = config.getString(KEY_PRINT_DEFAULT_HEADER_CENTER, "");
		String defaultRightHeader = config.getString(KEY_PRINT_DEFAULT_HEADER_RIGHT, "");
		String defaultLeftFooter = config.getString(KEY_PRINT_DEFAULT_FOOTER_LEFT, "");
		String defaultCenterFooter = config.getString(KEY_PRINT_DEFAULT_FOOTER_CENTER, "");
		String defaultRightFooter = config.getString(KEY_PRINT_DEFAULT_FOOTER_RIGHT, "");
		// Falls back to the printer's present style when no default style is stored.
		int defaultFooterStyle = config.getInteger(KEY_DEFAULT_FOOTER_STYLE, _printer.getFooterStyle());
		int defaultHeaderStyle = config.getInteger(KEY_DEFAULT_HEADER_STYLE, _printer.getHeaderStyle());
		boolean defaultFooterShown = config.getBoolean(KEY_DEFAULT_FOOTER_SHOWN, DEFAULT_FOOTER_SHOWN);
		boolean defaultHeaderShown = config.getBoolean(KEY_DEFAULT_HEADER_SHOWN, DEFAULT_HEADER_SHOWN);
		
		// Example: if header_left is absent and header_default_left is "${USER_NAME}", the left
		// header template becomes "${USER_NAME}"; if both are absent it becomes "".
		_leftHeaderTemplate= config.getString(KEY_PRINT_HEADER_LEFT, defaultLeftHeader);
		_centerHeaderTemplate= config.getString(KEY_PRINT_HEADER_CENTER, defaultCenterHeader );
		_rightHeaderTemplate= config.getString(KEY_PRINT_HEADER_RIGHT, defaultRightHeader );
		_leftFooterTemplate = config.getString(KEY_PRINT_FOOTER_LEFT, defaultLeftFooter );
		_centerFooterTemplate = config.getString(KEY_PRINT_FOOTER_CENTER, defaultCenterFooter );
		_rightFooterTemplate = config.getString(KEY_PRINT_FOOTER_RIGHT, defaultRightFooter );
		_footerStyle = config.getInteger(KEY_FOOTER_STYLE, defaultFooterStyle);
		_headerStyle = config.getInteger(KEY_HEADER_STYLE, defaultHeaderStyle);
		_footerShown = config.getBoolean(KEY_FOOTER_SHOWN, defaultFooterShown);
		_headerShown = config.getBoolean(KEY_HEADER_SHOWN, defaultHeaderShown);
		
		// Once removed, the current values exist only in these fields until storeSettings writes
		// them again; a later restoreProjectSettings on the same configuration then finds no keys
		// and keeps the fields unchanged.
		removeApplicationLevelSettingsForFooterHeader();
		
	}

	public void restoreProjectSettings() {
		Configuration config = Services.getInstance().getConfiguration();
		
		// Each field is its own fallback, so only keys present in the configuration change
		// anything; unlike restoreSettings, no default key is read and nothing is removed.
		_leftHeaderTemplate= config.getString(KEY_PRINT_HEADER_LEFT, _leftHeaderTemplate);
		_centerHeaderTemplate= config.getString(KEY_PRINT_HEADER_CENTER, _centerHeaderTemplate );
		_rightHeaderTemplate= config.getString(KEY_PRINT_HEADER_RIGHT, _rightHeaderTemplate );
		_leftFooterTemplate = config.getString(KEY_PRINT_FOOTER_LEFT, _leftFooterTemplate );
		_centerFooterTemplate = config.getString(KEY_PRINT_FOOTER_CENTER, _centerFooterTemplate );
		_rightFooterTemplate = config.getString(KEY_PRINT_FOOTER_RIGHT, _rightFooterTemplate );
		_footerStyle = config.getInteger(KEY_FOOTER_STYLE, _footerStyle);
		_headerStyle = config.getInteger(KEY_HEADER_STYLE, _headerStyle);
		_footerShown = config.getBoolean(KEY_FOOTER_SHOWN, _footerShown);
		_headerShown = config.getBoolean(KEY_HEADER_SHOWN, _headerShown);

	}
	
	
	private void removeApplicationLevelSettingsForFooterHeader() {
			Configuration config = Services.getInstance().getConfiguration();
			config.removeKey(KEY_PRINT_HEADER_LEFT);
			config.removeKey(KEY_PRINT_HEADER_CENTER);
			config.removeKey(KEY_PRINT_HEADER_RIGHT);
			config.removeKey(KEY_PRINT_FOOTER_LEFT);
			config.removeKey(KEY_PRINT_FOOTER_CENTER);
			config.removeKey(KEY_PRINT_FOOTER_RIGHT);
			config.removeKey(KEY_FOOTER_STYLE);
			config.removeKey(KEY_HEADER_STYLE);
			config.removeKey(KEY_FOOTER_SHOWN);
			config.removeKey(KEY_HEADER_SHOWN);
	}

	public void storeSettings() {
		// Writes only the current keys, the same ten that restoreSettings removes and
		// restoreProjectSettings reads.
		Configuration config = Services.getInstance().getConfiguration();
		
		config.putString(KEY_PRINT_HEADER_LEFT, _leftHeaderTemplate);
		config.putString(KEY_PRINT_HEADER_CENTER, _centerHeaderTemplate);
		config.putString(KEY_PRINT_HEADER_RIGHT, _rightHeaderTemplate);
		config.putString(KEY_PRINT_FOOTER_LEFT, _leftFooterTemplate);
		config.putString(KEY_PRINT_FOOTER_CENTER, _centerFooterTemplate);
		config.putString(KEY_PRINT_FOOTER_RIGHT, _rightFooterTemplate);
		config.putInteger(KEY_FOOTER_STYLE, _footerStyle);
		config.putInteger(KEY_HEADER_STYLE, _headerStyle);
		config.putBoolean(KEY_HEADER_SHOWN, _headerShown);
		config.putBoolean(KEY_FOOTER_SHOWN, _footerShown);

	}

	public void init(DiagramViewFacet diagram) {
		// Uses the diagram's type name as the DIAGRAM_NAME value; the diagram and each object
		// reached through it must be non-null.
		_variableHelper.setProperty(_DIAGRAM_NAME, diagram.getDiagram().getDiagramReference().getDiagramTypeName());
		//TODO: implement
		_variableHelper.setProperty(_PROJECT_NAME, "some_project_name");
		_variableHelper.setProperty(_USER_NAME, System.getProperty("user.name"));
		_variableHelper.setProperty(_DATE, "|||EEE, MMM d, yyyy|||");
		_variableHelper.setProperty(_TIME, "|||hh:mm:ss a zzz|||");
		_variableHelper.setProperty(_PAGE_NUMBER, "###");
		// 0 unless setNumberOfPages was called first.
		_variableHelper.setProperty(_PAGE_COUNT, String.valueOf(_numberOfPages));
		_variableHelper.setProperty(_PAGE_NUMBER_LONG, "### - ###");
		// Renders once with these values so the printer has header and footer text before any
		// print event fires.
		initPage();
	}

	private void initPage() {
		// A hidden section is cleared to "" with style 0 rather than left alone, so text from an
		// earlier shown state does not stay on the printer.
		if (_footerShown) {
			_printer.setLeftFooter(_variableHelper.replaceProperties(_leftFooterTemplate));
			_printer.setRightFooter(_variableHelper.replaceProperties(_rightFooterTemplate));
			_printer.setCenterFooter(_variableHelper.replaceProperties(_centerFooterTemplate));
			_printer.setFooterStyle(_footerStyle);			
		} else {
			_printer.setLeftFooter("");
			_printer.setRightFooter("");
			_printer.setCenterFooter("");
			_printer.setFooterStyle(0);
		}


		// Same handling as the footer; the header and footer flags are independent.
		if (_headerShown) {
			_printer.setLeftHeader(_variableHelper.replaceProperties(_leftHeaderTemplate));
			_printer.setRightHeader(_variableHelper.replaceProperties(_rightHeaderTemplate));
			_printer.setCenterHeader(_variableHelper.replaceProperties(_centerHeaderTemplate));	    	
			_printer.setHeaderStyle(_headerStyle);	
		} else {
			_printer.setLeftHeader("");
			_printer.setRightHeader("");
			_printer.setCenterHeader("");
			_printer.setHeaderStyle(0);
		}

	}

	/**
	 * Maps a page number, counted row by row over a grid papersHorizontal sheets wide, to a
	 * "row-column" label with both parts starting at 1.
	 */
	protected static String getPageNumber(int currentPage, int papersVertical, int papersHorizontal) {
		// Example with papersHorizontal 3: page 4 gives pageDown 1 and pageRight 1, ending as
		// "2-1"; page 6 gives pageDown 2 and pageRight 0. A papersHorizontal of 0 throws
		// ArithmeticException here.
		int pageDown = currentPage / papersHorizontal;    
		int pageRight = currentPage - pageDown * papersHorizontal;
		// A remainder of 0 means the last sheet of a row: page 6 becomes pageDown 1, pageRight 3,
		// then "2-3"; page 3 likewise gives "1-3".
		if (pageRight == 0) {	
			pageDown -= 1;	
			pageRight = papersHorizontal;	
		}	

		pageDown += 1;    

		return "" + pageDown + "-" + pageRight;
	}

	/**
	 * Return the footer
	 * 
	 * @return the footer.
	 */
	protected String getFooter() {
		// Joined with the same pipe setFooter splits on; a template that itself contains "|" would
		// not split back into the same three parts.
		return _leftFooterTemplate + JOIN_DELIMITER + _centerFooterTemplate + JOIN_DELIMITER + _rightFooterTemplate;
	}
	
	/**
	 * Return the header
	 * 
	 * @return the header.
	 */
	
	protected String getHeader() {
		return _leftHeaderTemplate + JOIN_DELIMITER + _centerHeaderTemplate + JOIN_DELIMITER + _rightHeaderTemplate;
	}

	/**
	 * Sets the footer
	 * 
	 * @param footer
	 *            The footer to set.
	 * @return always false
	 */
	protected boolean setFooter(String footer) {  
		// split drops trailing empty parts: "a||c" gives three parts, while "a||" gives only "a",
		// leaving center and right as "". Parts past the third are ignored, and a null footer
		// throws NullPointerException.
		String[] footers = footer.split(SPLIT_PATTERN);
		// Reset first so sections missing from the input end up "" instead of keeping earlier
		// text.
		_rightFooterTemplate = "";
		_centerFooterTemplate = ""; 
		_leftFooterTemplate = "";

		if (footers.length > 0) {
			_leftFooterTemplate = footers[0];
		}
		if (footers.length > 1) {
			_centerFooterTemplate = footers[1];
		}
		if (footers.length > 2) {
			_rightFooterTemplate = footers[2];
		}

		return false;
	}

	/**
	 * Sets the header
	 * 
	 * @param header
	 *            The header to set.
	 * @return always false
	 */
	protected boolean setHeader(String header) {  	
		// Same splitting rules as setFooter; assigning from right to left here gives the same
		// result as left to right.
		String[] headers = header.split(SPLIT_PATTERN);
		_rightHeaderTemplate = "";
		_centerHeaderTemplate = "";
		_leftHeaderTemplate = "";

		if (headers.length > 2) {
			_rightHeaderTemplate = headers[2];
			
		}

		if (headers.length > 1) {
			_centerHeaderTemplate = headers[1];
		}

		if (headers.length > 0) {
			_leftHeaderTemplate = headers[0];
		}

		return false;
	}
	
	//TODO: implement
	public void resetToDefaults() {
	}

	private Configuration getApplicationConfiguration() {
		return (Services.getInstance().getConfiguration());
	}

	public void setAsDefaults() {
		// The values written here are what restoreSettings falls back to whenever the current keys
		// are absent, as they are after its own removal step.
		Configuration config = getApplicationConfiguration();
		config.putString(KEY_PRINT_DEFAULT_HEADER_LEFT, _leftHeaderTemplate);
		config.putString(KEY_PRINT_DEFAULT_HEADER_CENTER, _centerHeaderTemplate);
		config.putString(KEY_PRINT_DEFAULT_HEADER_RIGHT, _rightHeaderTemplate);
		config.putString(KEY_PRINT_DEFAULT_FOOTER_LEFT, _leftFooterTemplate);
		config.putString(KEY_PRINT_DEFAULT_FOOTER_CENTER, _centerFooterTemplate);
		config.putString(KEY_PRINT_DEFAULT_FOOTER_RIGHT, _rightFooterTemplate);
		config.putInteger(KEY_DEFAULT_FOOTER_STYLE,_footerStyle);
		config.putInteger(KEY_DEFAULT_HEADER_STYLE, _headerStyle);
		config.putBoolean(KEY_DEFAULT_HEADER_SHOWN, _headerShown);
		config.putBoolean(KEY_DEFAULT_FOOTER_SHOWN, _footerShown);	
	}

	/**
	 * @return Returns the leftHeaderTemplate.
	 */
	public String getLeftHeaderTemplate() {
		return _leftHeaderTemplate;
	}

	/**
	 * @param leftHeaderTemplate The leftHeaderTemplate to set.
	 */
	public void setLeftHeaderTemplate(String leftHeaderTemplate) {
		_leftHeaderTemplate = leftHeaderTemplate;
	}

	/**
	 * @return Returns the centerHeaderTemplate.
	 */
	public String getCenterHeaderTemplate() {
		return _centerHeaderTemplate;
	}
	/**
	 * @param centerHeaderTemplate The centerHeaderTemplate to set.
	 */
	public void setCenterHeaderTemplate(String centerHeaderTemplate) {
		_centerHeaderTemplate = centerHeaderTemplate;
	}

	/**
	 * @return Returns the rightHeaderTemplate.
	 */
	public String getRightHeaderTemplate() {
		return _rightHeaderTemplate;
	}

	/**
	 * @param rightHeaderTemplate The rightHeaderTemplate to set.
	 */
	public void setRightHeaderTemplate(String rightHeaderTemplate) {
		_rightHeaderTemplate = rightHeaderTemplate;
	}

	/**
	 * @return Returns the leftFooterTemplate.
	 */
	public String getLeftFooterTemplate() {
		return _leftFooterTemplate;
	}

	/**
	 * @param leftFooterTemplate The leftFooterTemplate to set.
	 */
	public void setLeftFooterTemplate(String leftFooterTemplate) {
		_leftFooterTemplate = leftFooterTemplate;
	}

	/**
	 * @return Returns the centerFooterTemplate.
	 */
	public String getCenterFooterTemplate() {
		return _centerFooterTemplate;
	}

	/**
	 * @param centerFooterTemplate The centerFooterTemplate to set.
	 */
	public void setCenterFooterTemplate(String centerFooterTemplate) {
		_centerFooterTemplate = centerFooterTemplate;
	}

	/**
	 * @return Returns the rightFooterTemplate.
	 */
	public String getRightFooterTemplate() {
		return _rightFooterTemplate;
	}

	/**
	 * @param rightFooterTemplate The rightFooterTemplate to set.
	 */
	public void setRightFooterTemplate(String rightFooterTemplate) {
		_rightFooterTemplate = rightFooterTemplate;
	}

	/**
	 * @param papersHorizontal The papersHorizontal to set.
	 */
	public void setPapapersHorizontal(int papersHorizontal) {
		// The grid width used as the divisor in getPageNumber; 0 makes page labelling throw at the
		// next page start.
		_papersHorizontal = papersHorizontal;
	}
	
	/**
	 * @param papersVertival The papersVertical to set.
	 */
	public void setPapersVertical(int papersVertival) {
		// Stored and passed to getPageNumber, but the label arithmetic uses only the horizontal
		// count.
		_papersVertical = papersVertival;
	}
	
	public void setNumberOfPages(int numberOfPages) {
		// Read only by init, for the PAGE_COUNT value shown before printing starts.
		_numberOfPages = numberOfPages;
	}
	
	protected String getPageNumber(int currentPageNumber) {
		// Uses the stored grid, so _papersHorizontal must already be set nonzero.
		return getPageNumber(currentPageNumber, _papersVertical, _papersHorizontal);
	}

	public int getPapersVertical() {
		return _papersVertical;
	}

	public int getPapersHorizontal() {
		return _papersHorizontal;
	}

	public void setFooterShown(boolean selected) {
		// Takes effect at the next initPage, that is the next init call or page start.
		this._footerShown = selected;
	}

	public void setHeaderShown(boolean selected) {
		this._headerShown = selected;

	}

	public void setHeaderStyle(int headerStyle) {
		// Like the shown flags, this reaches the printer only at the next initPage.
		this._headerStyle = headerStyle;
		
	}

	public void setFooterStyle(int footerStyle) {
		this._footerStyle = footerStyle;

	}

	public int getFooterStyle() {
		return _footerStyle;
	}

	public boolean isFooterShown() {
		return _footerShown;
	}

	public boolean isHeaderShown() {
		return _headerShown;
	}

	public int getHeaderStyle() {
		return _headerStyle;
	}
}
