/*
 * Builds the wizard page body for exporting a model's RL experiment: a header row showing the
 * experiment, a target row that is either a fixed label or a target combo, and target-specific
 * controls below it. updateTargetControls picks between a file-path row and a token row from
 * getTarget. A combo change first disposes the old controls through disposeControls, then builds
 * the new ones and requests a relayout. Each set of controls validates on every edit and reports
 * messages and page completeness to the WizardPageHandler, while the combo index is saved in the
 * dialog settings and the last token in a static field so both carry over to later instances.
 */
package com.miremex.ui;

import com.miremex.actions.rl.RLExportTarget;
import com.miremex.objectmodel.elements.MiremexWorkspace;
import com.miremex.objectmodel.elements.Model;
import com.miremex.objectmodel.elements.experiment.RLExperiment;
import com.miremex.objectmodel.elements.util.StringUtilities;
import com.miremex.util.ui.IHumanReadable;

import java.io.File;
import java.nio.file.Paths;
import java.util.Objects;
import java.util.stream.Stream;

import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;

/**
 * Composite for choosing the RL export target and its target specific settings.
 */
class RLExportPageComposite extends Composite
{
  /**
   * Shared by all instances; written only in getToken and used to prefill the token field.
   */
  private static String lastToken = "";

  private Text fileText = null;
  private Button browseButton = null;
  private Text tokenText = null;

  private WizardPageHandler page;

  private Model model;

  private RLExperiment experiment;

  private RLExportTarget target;
  private Combo targetCombo = null;

  private IDialogSettings dialogSettings;

  private static final String PLATFORM_SETTING_KEY = "ExportRLWizardPage1BaseComposite.PLATFORM";

  private Label fileLabel;
  private Label tokenLabel;

  

  public RLExportPageComposite(Composite parent, int style, WizardPageHandler page, Model model, RLExportTarget target, 
      IDialogSettings settings )
  {
    super( parent, style );

    this.page = page;
    this.model = model;
    this.target = target;
    this.dialogSettings = settings;
    
    // The experiment is the first one returned by the model's RL experiment collection.
    experiment = (RLExperiment) model.getRLExperiments( ).iterator( ).next( );
    
    configureLayout( );
    buildControls( );
  }

  /**
   * Creates basic layout
   */
  private void configureLayout( )
  {
    // Three columns: label, value, and a third cell filled by a button or an empty label.
    GridLayout layout = new GridLayout( 3, false );
    layout.marginWidth = 15;
    layout.horizontalSpacing = 10;
    this.setLayout( layout );
  }

  /**
   * Creates basic controls
   */
  private void buildControls( )
  {
    GridData gd = new GridData( GridData.END, GridData.CENTER, false, false );
    Label label = new Label( this, SWT.NONE );
    label.setText( UiStrings.db );
    label.setLayoutData( gd );

    label = new Label( this, SWT.NONE );
    label.setText( experiment.getName( ) );

    // Empty filler so the next label starts a new row.
    new Label( this, SWT.NONE );

    gd = new GridData( GridData.END, GridData.CENTER, false, false );
    label = new Label( this, SWT.NONE );
    label.setText( UiStrings.dil );
    label.setLayoutData( gd );

    if( this.target == null )
    {
      // The combo spans the value column and the third column.
      gd = new GridData( GridData.FILL, GridData.CENTER, false, false, 2, 1 );
      gd.verticalIndent = 5;

      targetCombo = new Combo( this, SWT.READ_ONLY );
      targetCombo.setLayoutData( gd );
      Stream.of( RLExportTarget.values( ) ).map( IHumanReadable::getText ).forEach( targetCombo::add );
      targetCombo.select( 0 );
      if( dialogSettings != null )
      {
        try
        {
          // Restores the target used last time; JFace getInt throws NumberFormatException when the
          // key is missing, in which case the first target stays selected.
          targetCombo.select( dialogSettings.getInt( PLATFORM_SETTING_KEY ) );
        }
        catch( NumberFormatException e )
        {
        }
      }
      targetCombo.addSelectionListener( new SelectionAdapter( )
      {
        @Override
        public void widgetSelected( SelectionEvent e )
        {
          // The old target's controls must be removed first, otherwise the new ones would be
          // appended after them in the grid.
          disposeControls( );
          updateTargetControls( );
          RLExportPageComposite.this.requestLayout( );
        }
      } );
    }
    else
    {
      label = new Label( this, SWT.NONE );
      label.setText( this.target.getText( ) );
      // Filler cell completing the row.
      new Label( this, SWT.NONE );
    }
    updateTargetControls( );
  }

  /*
   * Disposes target specific controls before new are created.
   */
  protected void disposeControls( )
  {
    // Disposes whichever of the five widgets exist and nulls the fields, so getFilePath and
    // getToken return null for a target whose controls are gone.
    Stream.of( fileLabel, fileText, browseButton, tokenLabel, tokenText ).filter( Objects::nonNull ).forEach( Widget::dispose );
    fileLabel = null;
    fileText = null;
    browseButton = null;
    tokenLabel = null;
    tokenText = null;
  }

  /*
   * Displays controls specific for the target just selected. Called on
   * construction or selection change.
   */
  protected void updateTargetControls( )
  {
    // getTarget also records the combo index in the dialog settings.
    switch( getTarget( ) )
    {
    case BONSAI:
      buildFileControls( );
      break;
    case PATHMIND:
      buildTokenControls( );
      break;
    }
  }

  protected void buildFileControls( )
  {
    GridData gd = new GridData( GridData.END, GridData.CENTER, false, false );
    fileLabel = new Label( this, SWT.RIGHT );
    fileLabel.setText( UiStrings.de );
    fileLabel.setLayoutData( gd );

    gd = new GridData( GridData.FILL, GridData.CENTER, true, false );
    fileText = new Text( this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.SINGLE );
    
    // Prefers the path last used for this experiment's export; otherwise builds a default next to
    // the model folder.
    String fileName = MiremexWorkspace.getWorkspace().getSettings().getExportHistory( experiment.getId() );
    if ( fileName == null )
    {
        // Example: model folder /w/m and model name M give tmpFolder /w, so /w/M is formatted into
        // UiStrings.hln, then a separator and M.zip are appended.
        String tmpFolder = new File( model.getModelFolder(  ) ).getParent();
        fileName = String.format( UiStrings.hln, tmpFolder + File.separator + model.getName() ) +
            File.separator + model.getName() + ".zip";
    }
    
    fileText.setLayoutData( gd );
    fileText.setText( fileName );
    fileText.addModifyListener( new ModifyListener( )
    {
      @Override
      public void modifyText( ModifyEvent e )
      {
        validateFilePage( );
      }
    } );

    gd = new GridData( );
    browseButton = new Button( this, SWT.PUSH );
    browseButton.setText( UiStrings.hm );
    // Fixes the button width at its preferred size.
    int widthHint = browseButton.computeSize( SWT.DEFAULT, SWT.DEFAULT ).x;
    gd.widthHint = widthHint;
    browseButton.setLayoutData( gd );

    browseButton.addSelectionListener( new SelectionAdapter( )
    {
      @Override
      public void widgetSelected( SelectionEvent e )
      {
        String path = browseFile( );
        // open returns null when the dialog is cancelled, leaving the text unchanged.
        if( path != null )
        {
          fileText.setText( path );
          validateFilePage( );
        }
      }
    } );

    // Validates the prefilled path so page completeness is correct before any edit.
    validateFilePage( );
  }

  protected void buildTokenControls( )
  {
    GridData gd = new GridData( GridData.END, GridData.CENTER, false, false );
    tokenLabel = new Label( this, SWT.RIGHT );
    tokenLabel.setText( UiStrings.ffj );
    tokenLabel.setLayoutData( gd );

    gd = new GridData( GridData.FILL, GridData.CENTER, true, false, 2, 1 );
    tokenText = new Text( this, SWT.BORDER | SWT.V_SCROLL | SWT.WRAP | SWT.SINGLE );
    tokenText.setLayoutData( gd );
    tokenText.setText( lastToken );
    tokenText.addModifyListener( new ModifyListener( )
    {
      @Override
      public void modifyText( ModifyEvent e )
      {
        validateToken( );
      }
    } );

    // Validates the prefilled token so page completeness is correct before any edit.
    validateToken( );
  }

  private String browseFile( )
  {
    FileDialog dialog = new FileDialog( this.getShell( ), SWT.SAVE );
    dialog.setFilterNames( new String[ ] { "ZIP" } );
    dialog.setFilterExtensions( new String[ ] { "*.zip" } );
    // Seeds the dialog's folder and file name from the current text.
    File curFile = new File( fileText.getText( ) );
    dialog.setFilterPath( curFile.getParent( ) );
    dialog.setFileName( curFile.getName( ) );
    return dialog.open( );
  }

  /*
   * Validates the values in the FILE TARGET file page.
   */
  protected void validateFilePage( )
  {
    // getFilePath appends .zip, so typing out checks out.zip; it returns null when no file
    // controls exist.
    String path = getFilePath( );
    boolean isValid = true;
    // An empty path marks the page incomplete without showing an error.
    if( path == null || path.trim( ).length( ) == 0 )
    {
      isValid = false;
      page.setMessage( null );
    }

    if( isValid )
    {
      try
      {
        // Paths.get throws InvalidPathException for strings the file system cannot use as a path;
        // its message becomes the page error.
        Paths.get( path );
      }
      catch( Exception ex )
      {
        isValid = false;
        page.setErrorMessage( ex.getLocalizedMessage( ) );
      }
    }

    if( isValid )
    {
      page.setErrorMessage( null );
      File file = new File( path );
      // An existing file is still valid but shows a warning.
      if( file.exists( ) )
      {
        page.setMessage( UiStrings.bfj, IMessageProvider.WARNING );
      }
      else
      {
        page.setMessage( null );
      }
    }
    page.setPageComplete( isValid );
  }

  protected void validateToken( )
  {
    page.setErrorMessage( null );
    page.setMessage( null );
    // Complete only with a non-blank token; nothing else is checked.
    boolean isFilled = !tokenText.getText( ).trim( ).isEmpty( );
    page.setPageComplete( isFilled );
  }

  public RLExperiment getExperiment( )
  {
    return experiment;
  }

  public RLExportTarget getTarget( )
  {
    if( target != null )
    {
      return target;
    }

    // Each call saves the combo index to the dialog settings for the next wizard; the index maps
    // straight into RLExportTarget.values(), which filled the combo in the same order.
    int index = targetCombo.getSelectionIndex( );
    if( dialogSettings != null )
    {
      dialogSettings.put( PLATFORM_SETTING_KEY, index );
    }
    return RLExportTarget.values( )[ index ];
  }

  public String getFilePath( )
  {
    if( fileText == null )
    {
      return null;
    }
    
    String expectedPath = fileText.getText( );
    // Case-insensitive, so report.ZIP is kept as is and report becomes report.zip.
    if( !StringUtilities.endsWithIgnoreCase( expectedPath, ".zip" ) )
    {
      expectedPath += ".zip";
    }
    return expectedPath;
  }

  public String getToken( )
  {
    // the last entered token is kept in a static field and reused by new
    // instances.
    if( tokenText != null )
    {
      // The static copy is refreshed only when this getter runs, not on each keystroke.
      lastToken = tokenText.getText( );
      return tokenText.getText( );
    }
    return null;
  }
}
