/*
 * Single-page wizard that creates a library: addPages builds the info page seeded with the stored
 * name, and performFinish makes a new Library through the element factory, copies the name and
 * description from the page and always finishes. getLibrary stays null until finish.
 */
package com.miremex.ui;

public class LibraryWizard extends org.eclipse.jface.wizard.Wizard
{
	private com.miremex.ui.NewLibraryWizardPage infoPage;
	private com.miremex.objectmodel.elements.library.Library library;
	private com.miremex.objectmodel.elements.Model model;
	
	/**
	 * Read only when addPages runs; setting it later does not reach the page.
	 */
	private String libraryName = "MyLibrary";
	
	public LibraryWizard(com.miremex.objectmodel.elements.Model model)
	{
		super();
		this.model = model;
	}
	
	public boolean performFinish()
	{
		library = (com.miremex.objectmodel.elements.library.Library) com.miremex.ui.ElementFactory.create(
				com.miremex.objectmodel.elements.library.Library.class);
		library.setName(infoPage.getLibraryName());
		library.setDescription(infoPage.getLibraryDescription());
		return true;
	}
	
	public void addPages()
	{
		super.addPages();
		setWindowTitle(com.miremex.ui.UiStrings.libraryWizardTitle);
		infoPage = new com.miremex.ui.NewLibraryWizardPage(model);
		infoPage.setLibraryName(libraryName);
		addPage(infoPage);
	}
	
	public String getLibraryName()
	{
		return libraryName;
	}
	
	public void setLibraryName(String libraryName)
	{
		this.libraryName = libraryName;
	}
	
	public com.miremex.objectmodel.elements.library.Library getLibrary()
	{
		return library;
	}
}
