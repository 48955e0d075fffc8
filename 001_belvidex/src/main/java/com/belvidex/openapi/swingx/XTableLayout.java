/*
 * Arranges the components of a single container in a grid, where each component takes a rectangle
 * of cells given by an XTableConstraints or by a constraint string. The rectangle can be given
 * relative to the previously added component. The grid, the column and row weights, the gaps and
 * the minimum and preferred column widths and row heights are cached and recomputed lazily through
 * dirty flags. Every sizing and layout entry point runs doAll first, so these caches are current
 * before they are read. layoutContainer then spreads the available space over columns and rows by
 * weight and places each component inside its cell rectangle according to its alignment.
 */
package com.belvidex.openapi.swingx;

import com.belvidex.poseidon.util.CollectionFactory;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.LayoutManager2;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Holds a sparse grid. Only the top-left cell of a component's rectangle stores its ComponentInfo,
 * and every other cell stays null.
 */
public class XTableLayout implements LayoutManager, LayoutManager2 {

	/**
	 * Per-component cache of constraints, AWT sizes and derived span data. The sizes are read at
	 * construction and read again in doAll whenever component sizes are dirty.
	 */
	private static class ComponentInfo {

		Component _component;

		XTableConstraints _constraints;

		Dimension _minimumSize;

		Dimension _preferredSize;

		Dimension _maximumSize;


		/**
		 * Sum of the computed weights of the columns this component spans (and, below, of the
		 * rows). doAll uses it to split the component's size over those columns in proportion to
		 * each column's weight.
		 */
		double _xWeightTotal;

		double _yWeightTotal;

		/**
		 * Width of the gaps that fall strictly between the spanned columns (and, below, rows). It
		 * is added to the sum of the column widths, so a spanning component also covers the gaps
		 * inside its span.
		 */
		int _includedGapsWidth;

		int _includedGapsHeight;


		public ComponentInfo(Component component, XTableConstraints constraints) {
			_component = component;
			_constraints = constraints;
			_minimumSize = component.getMinimumSize();
			_preferredSize = component.getPreferredSize();
			_maximumSize = component.getMaximumSize();
		}
	}


	/**
	 * Maps each added component to its ComponentInfo, so removal can find the grid cell the
	 * component occupies.
	 */
	private final Map _infosByComponent = CollectionFactory.createHashMap();

	private final int _xGap;

	/**
	 * Sum of the gaps that are actually applied between columns (and, below, rows), as counted in
	 * doWeightsAndGaps. It is 0 when no column has a gap.
	 */
	private int _xGapTotal;

	private final int _yGap;

	private int _yGapTotal;

	/**
	 * When set, preferredLayoutSize answers with the minimum layout size.
	 */
	private boolean _reportMinimumSizeAsPreferred;

	//<List<ComponentInfo>>
	private final List _rows = CollectionFactory.createArrayList();

	/**
	 * Number of columns and rows in the grid. Each list in _rows holds _columnCount entries, and
	 * _rows holds _rowCount lists.
	 */
	private int _rowCount;

	private int _columnCount;

	/**
	 * Effective weight per row and per column, rebuilt by doWeightsAndGaps. It is the largest
	 * weight of any single-cell-span component there, or a share of a spanning component's weight
	 * if that share is larger.
	 */
	private double _yWeights[] = new double[0];

	private double _xWeights[] = new double[0];

	private double _xWeightTotal;

	private double _yWeightTotal;

	private int _minimumColumnWidths[] = new int[0];

	private int _preferredColumnWidths[] = new int[0];

	private int _minimumRowHeights[] = new int[0];

	private int _preferredRowHeights[] = new int[0];

	/**
	 * True when a visible component ends in this column (or row) and it is not the last one, so a
	 * gap follows it.
	 */
	private boolean _columnHasGap[] = new boolean[0];

	private boolean _rowHasGap[] = new boolean[0];

	private int _minimumColumnWidthTotal;

	private int _preferredColumnWidthTotal;

	private int _minimumRowHeightTotal;

	private int _preferredRowHeightTotal;

	/**
	 * Resolved position and span of the most recently added component, used to resolve relative
	 * positions for the next one.
	 */
	private int _lastY;

	private int _lastX;

	private int _lastHeight;

	private int _lastWidth;

	/**
	 * The one container this layout is bound to, set by the first non-null container passed to
	 * checkContainer.
	 */
	private Container _container;

	/**
	 * _dirtyWeightsAndGaps forces a rebuild of the arrays, weights and gaps. _dirtySizesComponents
	 * forces the component sizes to be read again. _dirtySizesRowsColumns makes doAll recompute
	 * anything at all, so both setters raise it.
	 */
	private boolean _dirtyWeightsAndGaps;

	private boolean _dirtySizesComponents;

	private boolean _dirtySizesRowsColumns;


	public XTableLayout() {
		this(0, 0, false);
	}

	public XTableLayout(boolean reportMinimumSizeAsPreferred) {
		this(0, 0, reportMinimumSizeAsPreferred);
	}

	public XTableLayout(int xGap, int yGap) {
		this(xGap, yGap, false);
	}

	public XTableLayout(int xGap, int yGap, boolean reportMinimumSizeAsPreferred) {
		_xGap = xGap;
		_yGap = yGap;
		_reportMinimumSizeAsPreferred = reportMinimumSizeAsPreferred;
	}

	/**
	 * Parses the text into constraints and adds the component through the constraint-object path.
	 */
	public void addLayoutComponent(String constraintText, Component comp) {
		XTableConstraints constraints = new XTableConstraints(constraintText);
		addLayoutComponent(comp, constraints);
	}

	/**
	 * Clears the component's top-left cell and marks weights and gaps dirty. The grid keeps its
	 * current row and column counts. It throws when the component was never added.
	 */
	public void removeLayoutComponent(Component component) {
		ComponentInfo info = (ComponentInfo) _infosByComponent.get(component);
		if (info == null) {
			throw new IllegalArgumentException("component was never added to layout: " + component);
		}

		int x = info._constraints._x;
		int y = info._constraints._y;
		_infosByComponent.remove(component);
		List row = (List) _rows.get(y);
		row.set(x, null);

		setDirtyWeightsAndGaps();
	}

	/**
	 * The total is the preferred column widths plus the applied gaps plus the container insets.
	 * For example, columns 40 and 60 with one 5-pixel gap and insets of 2 on each side give a
	 * width of 109.
	 */
	public Dimension preferredLayoutSize(Container parent) {
		checkContainer(parent);
		if (_reportMinimumSizeAsPreferred) {
			return minimumLayoutSize(parent);
		}
		doAll();
		Insets insets = parent.getInsets();
		int preferredWidth = _preferredColumnWidthTotal + _xGapTotal + insets.left
				+ insets.right;
		int preferredHeight = _preferredRowHeightTotal + _yGapTotal + insets.top
				+ insets.bottom;
		return new Dimension(preferredWidth, preferredHeight);
	}

	public Dimension minimumLayoutSize(Container parent) {
		checkContainer(parent);
		doAll();
		Insets insets = parent.getInsets();
		int minimumWidth = _minimumColumnWidthTotal + _xGapTotal + insets.left
				+ insets.right;
		int minimumHeight = _minimumRowHeightTotal + _yGapTotal + insets.top
				+ insets.bottom;
		return new Dimension(minimumWidth, minimumHeight);
	}

	/**
	 * Always reports Integer.MAX_VALUE in both directions. It still refreshes the caches, as every
	 * other entry point does.
	 */
	public Dimension maximumLayoutSize(Container parent) {
		checkContainer(parent);
		doAll();
		return new Dimension(2147483647, 2147483647);
	}

	/**
	 * Computes the column widths and row heights for the container's inner size, then sets the
	 * bounds of each component in the grid.
	 */
	public void layoutContainer(Container parent) {
		checkContainer(parent);
		doAll();
		Insets insets = parent.getInsets();
		int width = parent.getWidth() - insets.left - insets.right;
		int height = parent.getHeight() - insets.top - insets.bottom;
		int columnWidths[];
		// If even the minimum widths plus gaps don't fit, the cached minimum widths are used as
		// they are and the components extend past the container.
		if (width < _minimumColumnWidthTotal + _xGapTotal) {
			columnWidths = _minimumColumnWidths;
		} else {
			columnWidths = new int[_columnCount];
			Arrays.fill(columnWidths, -1);
			// Can be negative when the width lies between the minimum and the preferred total, so
			// weighted columns shrink in proportion to their weight.
			int extraWidth = width - _preferredColumnWidthTotal - _xGapTotal;
			double xWeightTotalToDo = _xWeightTotal;
			// Columns with weight 0 get their preferred width. A weighted column whose share would
			// drop it below its minimum is pinned at that minimum, and its weight and the width it
			// takes are taken out of the pool; the pass repeats until no column is pinned. For
			// example, preferred widths [100,100], minimums [90,20], weights [1,1] and extraWidth
			// -60 pin column 0 at 90, leaving -50 for column 1, which gets 50.
			do {
				boolean recalcWidths = false;
				for (int columnIndex = 0; columnIndex < _columnCount; columnIndex++) {
					if (columnWidths[columnIndex] == -1) {
						if (_xWeights[columnIndex] == 0.0) {
							columnWidths[columnIndex] = _preferredColumnWidths[columnIndex];
						} else {
							int scaledWidth = (int) Math.round((double) _preferredColumnWidths[columnIndex]
									+ (double) extraWidth
									* (_xWeights[columnIndex] / xWeightTotalToDo));
							int minimumColumnWidth = _minimumColumnWidths[columnIndex];
							if (scaledWidth < minimumColumnWidth) {
								columnWidths[columnIndex] = minimumColumnWidth;
								extraWidth -= minimumColumnWidth
										- _preferredColumnWidths[columnIndex];
								xWeightTotalToDo -= _xWeights[columnIndex];
								recalcWidths = true;
							}
						}
					}
				}

				if (!recalcWidths) {
					break;
				}
			} while (true);
			// Columns still unset share the remaining extra width by weight. The rounding error is
			// carried forward and spread over the remaining columns so the total stays exact. For
			// example, three equal weights with extraWidth 10 give 3, then 3.5 rounded to 4, then
			// 2.83 rounded to 3, for a total of 10.
			double widthSlack = 0.0D;
			for (int columnIndex = 0; columnIndex < _columnCount; columnIndex++) {
				if (columnWidths[columnIndex] == -1) {
					double scaledWidthExact = (double) _preferredColumnWidths[columnIndex]
							+ (double) extraWidth
							* (_xWeights[columnIndex] / xWeightTotalToDo)
							+ widthSlack / (double) (_columnCount - columnIndex);
					int scaledWidth = (int) Math.round(scaledWidthExact);
					widthSlack = scaledWidthExact - (double) scaledWidth;
					columnWidths[columnIndex] = scaledWidth;
				}
			}

		}
		int rowHeights[];
		// The row heights follow the same rules as the columns: minimum heights when space is too
		// short, otherwise extra height by weight with pinning at the minimum and the rounding
		// carried forward.
		if (height < _minimumRowHeightTotal + _yGapTotal) {
			rowHeights = _minimumRowHeights;
		} else {
			rowHeights = new int[_rowCount];
			Arrays.fill(rowHeights, -1);
			int extraHeight = height - _preferredRowHeightTotal - _yGapTotal;
			double yWeightTotalToDo = _yWeightTotal;
			do {
				boolean recalcHeights = false;
				for (int rowIndex = 0; rowIndex < _rowCount; rowIndex++) {
					if (rowHeights[rowIndex] == -1) {
						if (_yWeights[rowIndex] == 0.0) {
							rowHeights[rowIndex] = _preferredRowHeights[rowIndex];
						} else {
							double scaledHeight = (double) _preferredRowHeights[rowIndex]
									+ (double) extraHeight
									* (_yWeights[rowIndex] / yWeightTotalToDo);
							int minimumRowHeight = _minimumRowHeights[rowIndex];
							if (scaledHeight < (double) minimumRowHeight) {
								rowHeights[rowIndex] = minimumRowHeight;
								extraHeight -= minimumRowHeight
										- _preferredRowHeights[rowIndex];
								yWeightTotalToDo -= _yWeights[rowIndex];
								recalcHeights = true;
							}
						}
					}
				}

				if (!recalcHeights) {
					break;
				}
			} while (true);
			double heightSlack = 0.0D;
			for (int rowIndex = 0; rowIndex < _rowCount; rowIndex++) {
				if (rowHeights[rowIndex] == -1) {
					double scaledHeightExact = (double) _preferredRowHeights[rowIndex]
							+ (double) extraHeight
							* (_yWeights[rowIndex] / yWeightTotalToDo)
							+ heightSlack / (double) (_rowCount - rowIndex);
					int scaledHeight = (int) Math.round(scaledHeightExact);
					heightSlack = scaledHeightExact - (double) scaledHeight;
					rowHeights[rowIndex] = scaledHeight;
				}
			}

		}
		// yRow and xColumn walk the top-left corners of the cells, starting at the insets.
		int yRow = insets.top;
		for (int rowIndex = 0; rowIndex < _rowCount; rowIndex++) {
			int rowHeight = rowHeights[rowIndex];
			List row = (List) _rows.get(rowIndex);
			int xColumn = insets.left;
			for (int columnIndex = 0; columnIndex < _columnCount; columnIndex++) {
				int columnWidth = columnWidths[columnIndex];
				ComponentInfo info = (ComponentInfo) row.get(columnIndex);
				if (info != null) {
					// The cell rectangle is the sum of the spanned column widths plus the gaps
					// between them, and likewise for rows.
					int cellWidth = info._includedGapsWidth;
					for (int xCell = columnIndex; xCell < columnIndex
							+ info._constraints._width; xCell++) {
						cellWidth += columnWidths[xCell];
					}

					int cellHeight = info._includedGapsHeight;
					for (int yCell = rowIndex; yCell < rowIndex + info._constraints._height; yCell++) {
						cellHeight += rowHeights[yCell];
					}

					Component component = info._component;
					int x = xColumn;
					int y = yRow;
					int w = cellWidth;
					int h = cellHeight;
					Dimension max = info._maximumSize;
					Dimension pref = info._preferredSize;
					XTableConstraints c = info._constraints;
					// If the cell is wider than the preferred width, cases 1, 3 and 2 shrink to
					// the preferred width, placed at the start, at the end or centered. Case 6
					// only shrinks to the maximum width, offset by getAlignmentX. An unlisted
					// alignment value throws.
					if (pref.width < w) {
						switch (c._xAlign) {
						default:
							throw new IllegalArgumentException("Unknown x alignment: "
									+ c._xAlign);

						case 6:
							if (max.width < w) {
								float af = component.getAlignmentX();
								x = xColumn + (int) (af * (w - max.width));
								w = max.width;
							}
							break;

						case 1:
							w = pref.width;
							break;

						case 3:
							x = xColumn + (w - pref.width);
							w = pref.width;
							break;

						case 2:
							x = xColumn + (w - pref.width) / 2;
							w = pref.width;
							break;
						}
					} else if (max.width < w) {
						switch (c._xAlign) {
						default:
							throw new IllegalArgumentException("Unknown x alignment: "
									+ c._xAlign);

						case 6:
							float af = component.getAlignmentX();
							x = xColumn + (int) (af * (w - max.width));
							break;

						case 3:
							x = xColumn + (w - max.width);
							break;

						case 2:
							x = xColumn + (w - max.width) / 2;
							break;

						case 1:
							break;
						}
						w = max.width;
					}
					// The vertical placement mirrors the horizontal one, with cases 4, 5, 2 and 6
					// and getAlignmentY.
					if (pref.height < h) {
						switch (c._yAlign) {
						default:
							throw new IllegalArgumentException("Unknown y alignment: "
									+ c._yAlign);

						case 6:
							if (max.height < h) {
								float af = component.getAlignmentY();
								y = yRow + (int) (af * (h - max.height));
								h = max.height;
							}
							break;

						case 4:
							h = pref.height;
							break;

						case 5:
							y = yRow + (h - pref.height);
							h = pref.height;
							break;

						case 2:
							y = yRow + (h - pref.height) / 2;
							h = pref.height;
							break;
						}
					} else if (max.height < h) {
						switch (c._yAlign) {
						default:
							throw new IllegalArgumentException("Unknown y alignment: "
									+ c._yAlign);

						case 6:
							float af = component.getAlignmentY();
							y = yRow + (int) (af * (h - max.height));
							break;

						case 5:
							y = yRow + (h - max.height);
							break;

						case 2:
							y = yRow + (h - max.height) / 2;
							break;

						case 4:
							break;
						}
						h = max.height;
					}
					component.setBounds(x, y, w, h);
				}
				// Steps to the next column and adds the gap only where doWeightsAndGaps found a
				// component ending here.
				xColumn += columnWidth + (_columnHasGap[columnIndex] ? _xGap : 0);
			}

			yRow += rowHeight + (_rowHasGap[rowIndex] ? _yGap : 0);
		}

	}

	/**
	 * Accepts either an XTableConstraints or a String. Relative constraints are resolved against
	 * the last added component. The method rejects overlap with an occupied top-left cell, then
	 * grows the grid as needed and stores the info at the top-left cell.
	 */
	public void addLayoutComponent(Component component, Object constraintObject) {
		if (component == null) {
			throw new IllegalArgumentException("component cannot be null.");
		}
		if (constraintObject == null) {
			throw new IllegalArgumentException(
					"Constraints for XTableLayout cannot be null.");
		}

		XTableConstraints constraints = null;

		if (constraintObject instanceof String) {
			constraints = new XTableConstraints((String) constraintObject);
		} else if (constraintObject instanceof XTableConstraints) {
			constraints = (XTableConstraints) constraintObject;
		} else {
			throw new IllegalArgumentException(
					"Constraints for XTableLayout must be of class XTableConstraints, but are "
							+ constraintObject.getClass().getName());
		}

		// Binds the layout to the component's parent, or checks that it is the same one. A null
		// parent leaves the binding unchanged.
		checkContainer(component.getParent());
		constraints = constraints.resolveRelativePositions(_lastX, _lastY,
				_lastWidth, _lastHeight);
		int x = constraints._x;
		int y = constraints._y;
		int width = constraints._width;
		int height = constraints._height;
		_lastX = x;
		_lastY = y;
		_lastWidth = width;
		_lastHeight = constraints._height;
		// The check stops at the current grid bounds, since cells beyond them don't exist yet and
		// are therefore empty.
		for (int xTest = x; xTest < x + width && xTest < _columnCount; xTest++) {
			for (int yTest = y; yTest < y + height && yTest < _rowCount; yTest++) {
				if (((List) _rows.get(yTest)).get(xTest) != null) {
					throw new IllegalArgumentException("There is already a component at x = "
							+ xTest + ", y = " + yTest);
				}
			}

		}

		ComponentInfo info = new ComponentInfo(component, constraints);
		_infosByComponent.put(component, info);

		// Columns are widened before new rows are created, so each new row gets the updated
		// _columnCount.
		if (x + width > _columnCount) {
			Collection newColumns = Collections.nCopies(x + width - _columnCount,
					null);
			for (int rowIndex = 0; rowIndex < _rowCount; rowIndex++) {
				List row = (List) _rows.get(rowIndex);
				row.addAll(newColumns);
			}

			_columnCount = x + width;
		}
		if (y + height > _rowCount) {
			// New rows are first added as null placeholders and then replaced by separate mutable
			// lists, because the nCopies list itself cannot be changed.
			_rows.addAll(Collections.nCopies(y + height - _rowCount, null));
			Collection newRow = Collections.nCopies(_columnCount, null);
			for (int yNew = _rowCount; yNew < y + height; yNew++) {
				_rows.set(yNew, CollectionFactory.createArrayList(newRow));
			}

			_rowCount = y + height;
		}
		List row = (List) _rows.get(y);
		row.set(x, info);
		setDirtyWeightsAndGaps();
	}

	/**
	 * Always 0 in both directions, after the container check.
	 */
	public float getLayoutAlignmentX(Container target) {
		checkContainer(target);
		return 0.0F;
	}

	public float getLayoutAlignmentY(Container target) {
		checkContainer(target);
		return 0.0F;
	}

	/**
	 * The sizes become dirty here, and so do weights and gaps, which depend on visibility.
	 */
	public void invalidateLayout(Container target) {
		checkContainer(target);
		setDirtyWeightsAndGaps();
		setDirtySizes();
	}

	/**
	 * A change in grid membership invalidates the weights and gaps, and so also the row and column
	 * sizes that depend on them.
	 */
	private void setDirtyWeightsAndGaps() {
		_dirtyWeightsAndGaps = true;
		_dirtySizesRowsColumns = true;
	}

	/**
	 * Forces the cached component sizes to be read again on the next doAll.
	 */
	private void setDirtySizes() {
		_dirtySizesComponents = true;
		_dirtySizesRowsColumns = true;
	}

	/**
	 * Reallocates every per-column and per-row array for the current grid size, so it must run
	 * before doAll fills them. Only visible components count.
	 */
	private void doWeightsAndGaps() {
		if (!_dirtyWeightsAndGaps) {
			return;
		}
		_minimumColumnWidths = new int[_columnCount];
		_preferredColumnWidths = new int[_columnCount];
		_minimumRowHeights = new int[_rowCount];
		_preferredRowHeights = new int[_rowCount];
		_xWeightTotal = 0.0D;
		_yWeightTotal = 0.0D;
		_xWeights = new double[_columnCount];
		_yWeights = new double[_rowCount];
		double spanXWeights[] = new double[_columnCount];
		double spanYWeights[] = new double[_rowCount];
		_columnHasGap = new boolean[_columnCount];
		_rowHasGap = new boolean[_rowCount];
		_xGapTotal = 0;
		_yGapTotal = 0;
		int y = 0;
		// First pass: marks the gaps after each component's last column and row, and takes the
		// largest weight of the components that span a single column or row.
		do {
			if (y >= _rowCount) {
				break;
			}
			List row = (List) _rows.get(y);
			for (int x = 0; x < _columnCount; x++) {
				ComponentInfo info = (ComponentInfo) row.get(x);
				if (info != null && info._component.isVisible()) {
					XTableConstraints constraints = info._constraints;
					info._includedGapsWidth = 0;
					info._includedGapsHeight = 0;
					info._xWeightTotal = 0.0D;
					info._yWeightTotal = 0.0D;
					int xEnd = x + constraints._width - 1;
					int yEnd = y + constraints._height - 1;
					if (xEnd < _columnCount - 1) {
						_columnHasGap[xEnd] = true;
					}
					if (yEnd < _rowCount - 1) {
						_rowHasGap[yEnd] = true;
					}
					// Spanning components don't set weights here. Their share is added in the
					// second pass, once the single-cell-span weights are known.
					if (xEnd == x) {
						_xWeights[x] = Math.max(constraints._xWeight, _xWeights[x]);
					}
					if (yEnd == y) {
						_yWeights[y] = Math.max(constraints._yWeight, _yWeights[y]);
					}
				}
			}

			y++;
		} while (true);
		// Second pass: needs the gap flags from the whole first pass to count the gaps inside each
		// span. It splits each spanning component's weight over its columns in proportion to the
		// first-pass weights.
		y = 0;
		do {
			if (y >= _rowCount) {
				break;
			}
			List row = (List) _rows.get(y);
			for (int x = 0; x < _columnCount; x++) {
				ComponentInfo info = (ComponentInfo) row.get(x);
				if (info != null && info._component.isVisible()) {
					XTableConstraints constraints = info._constraints;
					int xEnd = (x + constraints._width) - 1;
					int yEnd = (y + constraints._height) - 1;
					if (x != xEnd) {
						double total = 0.0D;
						for (int xCell = x; xCell <= xEnd; xCell++) {
							total += _xWeights[xCell];
							if (xCell != xEnd && _columnHasGap[xCell]) {
								info._includedGapsWidth += _xGap;
							}
						}

						for (int xc = x; xc <= xEnd; xc++) {
							// For example, xWeight 2 over columns weighted [1,0] gives [2,0]. Over
							// columns weighted [0,0] the total is 0, so the weight is split
							// evenly, giving [1,1].
							spanXWeights[xc] = Math.max(spanXWeights[xc], total != 0.0D ? constraints._xWeight
									* _xWeights[xc] / total
									: constraints._xWeight / (double) constraints._width);
						}

					}
					if (y != yEnd) {
						double total = 0.0D;
						for (int yCell = y; yCell <= yEnd; yCell++) {
							total += _yWeights[yCell];
							if (yCell != yEnd && _rowHasGap[yCell]) {
								info._includedGapsHeight += _yGap;
							}
						}

						for (int yc = y; yc <= yEnd; yc++) {
							spanYWeights[yc] = Math.max(spanYWeights[yc], total != 0.0D ? constraints._yWeight
									* _yWeights[yc] / total
									: constraints._yWeight / (double) constraints._height);
						}

					}
				}
			}

			y++;
		} while (true);
		// The final weight per column is the larger of the single-cell-span weight and the span
		// share. The gap and weight totals are added up here.
		for (int x = 0; x < _columnCount; x++) {
			_xWeights[x] = Math.max(_xWeights[x], spanXWeights[x]);
			_xGapTotal += _columnHasGap[x] ? _xGap : 0;
			_xWeightTotal += _xWeights[x];
		}

		for (y = 0; y < _rowCount; y++) {
			_yWeights[y] = Math.max(_yWeights[y], spanYWeights[y]);
			_yGapTotal += _rowHasGap[y] ? _yGap : 0;
			_yWeightTotal += _yWeights[y];
		}

		// Stores the combined weight of each component's span, which doAll uses as the denominator
		// when splitting sizes.
		for (y = 0; y < _rowCount; y++) {
			List row = (List) _rows.get(y);
			for (int x = 0; x < _columnCount; x++) {
				ComponentInfo info = (ComponentInfo) row.get(x);
				if (info != null && info._component.isVisible()) {
					XTableConstraints constraints = info._constraints;
					double xWeight = 0.0D;
					double yWeight = 0.0D;
					for (int xCell = x; xCell < x + constraints._width; xCell++) {
						xWeight += _xWeights[xCell];
					}

					for (int yCell = y; yCell < y + constraints._height; yCell++) {
						yWeight += _yWeights[yCell];
					}

					info._xWeightTotal = xWeight;
					info._yWeightTotal = yWeight;
				}
			}

		}

		_dirtyWeightsAndGaps = false;
	}

	/**
	 * Recomputes the minimum and preferred widths and heights per column and row, and their
	 * totals. It returns at once when nothing is dirty.
	 */
	private void doAll() {
		if (!_dirtySizesRowsColumns) {
			return;
		}
		doWeightsAndGaps();
		_minimumColumnWidthTotal = 0;
		_preferredColumnWidthTotal = 0;
		_minimumRowHeightTotal = 0;
		_preferredRowHeightTotal = 0;
		Arrays.fill(_minimumColumnWidths, 0);
		Arrays.fill(_minimumRowHeights, 0);
		Arrays.fill(_preferredColumnWidths, 0);
		Arrays.fill(_preferredRowHeights, 0);
		int y = 0;
		do {
			if (y >= _rowCount) {
				break;
			}
			List row = (List) _rows.get(y);
			for (int x = 0; x < _columnCount; x++) {
				ComponentInfo info = (ComponentInfo) row.get(x);
				if (info != null && info._component.isVisible()) {
					XTableConstraints constraints = info._constraints;
					// Sizes are read from the component again only after invalidateLayout.
					// Otherwise the cached values are used.
					if (_dirtySizesComponents) {
						info._minimumSize = info._component.getMinimumSize();
						info._maximumSize = info._component.getMaximumSize();
						info._preferredSize = info._component.getPreferredSize();
					}
					Dimension preferredSize = info._preferredSize;
					Dimension minimumSize = info._minimumSize;
					// An unweighted component cannot shrink, so its preferred width serves as its
					// minimum.
					double minimumComponentWidth = constraints._xWeight == 0.0D ? (double) preferredSize.width
							: (double) minimumSize.width;
					double minimumWidthSlack = 0.0D;
					double preferredComponentWidth = preferredSize.width;
					double preferredWidthSlack = 0.0D;
					// Splits the component's width over its columns by each column's weight share,
					// or evenly if the span has no weight, carrying the rounding slack forward.
					// For example, width 90 over weights [1,2] gives 30 and 60. A column keeps the
					// largest share any component asks of it.
					int xEnd = x + constraints._width;
					for (int xCell = x; xCell < xEnd; xCell++) {
						double xFactor = info._xWeightTotal != 0.0D ? _xWeights[xCell]
								/ info._xWeightTotal
								: 1.0D / (double) constraints._width;
						int columnsToDo = xEnd - xCell;
						double minimumColumnWidthExact = minimumComponentWidth * xFactor
								+ minimumWidthSlack / (double) columnsToDo;
						int minimumColumnWidth = (int) Math.round(minimumColumnWidthExact);
						minimumWidthSlack = minimumColumnWidthExact
								- (double) minimumColumnWidth;
						double preferredColumnWidthExact = preferredComponentWidth
								* xFactor + preferredWidthSlack / (double) columnsToDo;
						int preferredColumnWidth = (int) Math.round(preferredColumnWidthExact);
						preferredWidthSlack = preferredColumnWidthExact
								- (double) preferredColumnWidth;
						_preferredColumnWidths[xCell] = Math.max(_preferredColumnWidths[xCell],
								preferredColumnWidth);
						_minimumColumnWidths[xCell] = Math.max(_minimumColumnWidths[xCell],
								minimumColumnWidth);
					}

					double minimumComponentHeight = constraints._yWeight == 0.0D ? (double) preferredSize.height
							: (double) minimumSize.height;
					double minimumHeightSlack = 0.0D;
					double preferredComponentHeight = preferredSize.height;
					double preferredHeightSlack = 0.0D;
					int yEnd = y + constraints._height;
					for (int yCell = y; yCell < yEnd; yCell++) {
						double yFactor = info._yWeightTotal != 0.0D ? _yWeights[yCell]
								/ info._yWeightTotal
								: 1.0D / (double) constraints._height;
						int rowsToDo = yEnd - yCell;
						double minimumRowHeightExact = minimumComponentHeight * yFactor
								+ minimumHeightSlack / (double) rowsToDo;
						int minimumRowHeight = (int) Math.round(minimumRowHeightExact);
						minimumHeightSlack = minimumRowHeightExact
								- (double) minimumRowHeight;
						double preferredRowHeightExact = preferredComponentHeight
								* yFactor + preferredHeightSlack / (double) rowsToDo;
						int preferredRowHeight = (int) Math.round(preferredRowHeightExact);
						preferredHeightSlack = preferredRowHeightExact
								- (double) preferredRowHeight;
						_preferredRowHeights[yCell] = Math.max(_preferredRowHeights[yCell],
								preferredRowHeight);
						_minimumRowHeights[yCell] = Math.max(_minimumRowHeights[yCell],
								minimumRowHeight);
					}

				}
			}

			y++;
		} while (true);
		for (int columnIndex = 0; columnIndex < _columnCount; columnIndex++) {
			_minimumColumnWidthTotal += _minimumColumnWidths[columnIndex];
			_preferredColumnWidthTotal += _preferredColumnWidths[columnIndex];
		}

		for (int rowIndex = 0; rowIndex < _rowCount; rowIndex++) {
			_minimumRowHeightTotal += _minimumRowHeights[rowIndex];
			_preferredRowHeightTotal += _preferredRowHeights[rowIndex];
		}

		_dirtySizesComponents = false;
		_dirtySizesRowsColumns = false;
	}

	/**
	 * Ignores null. Otherwise it binds the first container it sees and throws if a different one
	 * is passed later.
	 */
	private void checkContainer(Container target) {
		if (target == null) {
			return;
		}
		if (_container == null) {
			_container = target;
			return;
		}
		if (_container != target) {
			throw new IllegalArgumentException(
					"XTableLayout instance cannot be shared by different containers: "
							+ _container + " <--> " + target);
		} else {
			return;
		}
	}
}
