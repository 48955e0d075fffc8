/*
 * A lazily loaded tree root for a FileSystemView. When its children are first needed, it adds one
 * FileTreeNode per file-system root, in sorted order, and passes its file filters down to each.
 * Its label is always "/".
 */
package com.belvidex.swingx;

import java.io.File;
import java.util.Arrays;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileSystemView;

class RootTreeNode extends LazyMutableTreeNode
{
  private final FileSystemView _fileSystemView;
  /**
   * Stays null when the one-argument constructor is used.
   */
  private FileFilter[] _fileFilters;
  
  public RootTreeNode( FileSystemView fileSystemView )
  {
    super( fileSystemView );
    _fileSystemView = fileSystemView;
  }
  
  public RootTreeNode( FileSystemView fileSystemView, 
                       FileFilter[] fileFilter )
  {
    this( fileSystemView );
    _fileFilters = fileFilter;
  }

  /***
   * Load the sorted list of roots.
   */
  protected void loadChildren()
  {
    // The user object is the same view passed to super in the constructor, so it equals
    // _fileSystemView.
    FileSystemView fsv = (FileSystemView) getUserObject();
    File[] roots = fsv.getRoots();
    if( roots != null )
    {
      // Sorts by File's natural pathname order, which depends on the platform's case rules.
      Arrays.sort( roots );
      int c = roots.length;

      for( int i = 0; i < c; i++ )
      {
        add( new FileTreeNode( roots[i], _fileFilters ) );
      }
    }
  }

  public String toString()
  {
    return "/";
  }
  
  public FileSystemView getFileSystemView()
  {
    return _fileSystemView;
  }
}
